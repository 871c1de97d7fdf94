/*
 * Defines one mob effect class whose only behaviour is optional periodic magic damage. The
 * constructor without a damage value gives 0, and then the tick hook never fires. With a damage
 * value, the tick check lets applyEffectTick run every 20 ticks of remaining duration, and the
 * damage scales with the amplifier.
 */
package com.daltario.tensura_ragnarok.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * The mod's mob effect. Most are markers whose behaviour lives in the skills and handlers that
 * read them; one given a damage value (gnawed, venom) hurts its holder once a second for that
 * damage per stack, a stack being amplifier + 1.
 */
public class NorseEffect extends MobEffect {
    private final float damage;

    public NorseEffect(MobEffectCategory category, int color) {
        this(category, color, 0.0F);
    }

    public NorseEffect(MobEffectCategory category, int color, float damage) {
        super(category, color);
        this.damage = damage;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Fires only when the remaining duration is a multiple of 20: at 40 and 20 it fires, at 39
        // it does not.
        return damage > 0 && duration % 20 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide) {
            // Server side only. For example, damage 2.0 with amplifier 1 deals 2.0 × 2 = 4.0 magic
            // damage each time.
            entity.hurt(entity.damageSources().magic(), damage * (amplifier + 1));
        }
        // Returning true keeps the effect active after the tick.
        return true;
    }
}
