// Stand-in for Tensura's WaterBallProjectile: the water ball magic projectile, a plain projectile keeping what is set on it.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.entity.projectile.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WaterBallProjectile extends TensuraProjectile {
    public WaterBallProjectile(EntityType<? extends WaterBallProjectile> type, Level level) {
        super(type, level);
    }

    public WaterBallProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.WATER_BALL.get(), level, owner);
    }
}
