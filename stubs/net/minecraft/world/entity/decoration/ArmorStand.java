// Stand-in for Minecraft's ArmorStand: a living entity that is not a creature.
package net.minecraft.world.entity.decoration;

import io.github.manasmods.manascore.storage.api.StorageHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity implements StorageHolder {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }
}
