// Stand-in for Tensura's SpearProjectile: a thrown spear, a plain projectile keeping what is set on it.
package io.github.manasmods.tensura.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SpearProjectile extends TensuraProjectile {
    public SpearProjectile(EntityType<? extends SpearProjectile> type, Level level) {
        super(type, level);
    }
}
