// Stand-in for Tensura's WaterBallProjectile: the water ball magic projectile, a projectile that hits with water elemental damage.
package io.github.manasmods.tensura.entity.projectile.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.TensuraProjectile;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Behaves as the shared projectile except for the damage type, which tick looks up at each strike.
 */
public class WaterBallProjectile extends TensuraProjectile {
    public WaterBallProjectile(EntityType<? extends WaterBallProjectile> type, Level level) {
        super(type, level);
    }

    public WaterBallProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.WATER_BALL.get(), level, owner);
    }

    @Override
    protected ResourceKey<DamageType> getDamageType() {
        return TensuraDamageTypes.WATER_ELEMENTAL;
    }
}
