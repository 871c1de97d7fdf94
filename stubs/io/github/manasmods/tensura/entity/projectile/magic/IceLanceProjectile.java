// Stand-in for Tensura's IceLanceProjectile: the ice lance magic projectile, a projectile that hits with ice elemental damage.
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
public class IceLanceProjectile extends TensuraProjectile {
    public IceLanceProjectile(EntityType<? extends IceLanceProjectile> type, Level level) {
        super(type, level);
    }

    public IceLanceProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.ICE_LANCE.get(), level, owner);
    }

    @Override
    protected ResourceKey<DamageType> getDamageType() {
        return TensuraDamageTypes.ICE_ELEMENTAL;
    }
}
