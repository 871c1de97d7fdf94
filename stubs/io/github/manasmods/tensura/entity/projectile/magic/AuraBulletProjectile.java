// Stand-in for Tensura's AuraBulletProjectile: the aura bullet of battlewill arts, a projectile that hits with aura bullet damage.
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
public class AuraBulletProjectile extends TensuraProjectile {
    public AuraBulletProjectile(EntityType<? extends AuraBulletProjectile> type, Level level) {
        super(type, level);
    }

    public AuraBulletProjectile(Level level, LivingEntity owner) {
        super(MiscEntityTypes.AURA_BULLET.get(), level, owner);
    }

    @Override
    protected ResourceKey<DamageType> getDamageType() {
        return TensuraDamageTypes.AURA_BULLET;
    }
}
