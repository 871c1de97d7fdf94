// Stand-in for Tensura's TensuraDamageHelper: spiritual damage is dealt as an ordinary hurt with the given source.
package io.github.manasmods.tensura.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class TensuraDamageHelper {
    private TensuraDamageHelper() {
    }

    public static boolean directSpiritualHurt(LivingEntity target, @Nullable LivingEntity attacker, DamageSource source, float amount) {
        return target.hurt(source, amount);
    }
}
