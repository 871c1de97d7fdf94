package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 * Scales heals down by the healing debuffs and, under Blood Debt, passes part of each heal to the
 * debt owner.
 */
public final class WoundHandler {

    private WoundHandler() {}

    public static void onHeal(LivingHealEvent event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) return;
        // Each healing debuff scales the heal down.
        float factor = (1f - 0.10f * stacks(target, ModEffects.GNAWED))
                     * (1f - 0.06f * stacks(target, ModEffects.VENOM));
        if (target.hasEffect(ModEffects.SEARED)) factor *= 0.6f;
        int claims = stacks(target, ModEffects.HELS_CLAIM);
        // One Hel's Claim stack keeps 65% of the heal, and two or more keep 50%.
        if (claims > 0) factor *= claims > 1 ? 0.5f : 0.65f;

        float healed = event.getAmount() * factor;

        MobEffectInstance debt = target.getEffect(ModEffects.BLOOD_DEBT);
        if (debt != null) {
            // Example: 10 scaled healing leaks 3, which leaves 7.
            float leaked = healed * 0.30f;
            healed -= leaked;
            CompoundTag data = target.getPersistentData();
            // The owner is only found in the same level. If the owner is missing, is the target or
            // is dead, the leaked share goes to no one.
            // A share being handed on leaks no further, so two entities in debt to each other
            // don't pass it back and forth without end.
            if (!passing && data.hasUUID(DEBT_OWNER) && level.getEntity(data.getUUID(DEBT_OWNER)) instanceof LivingEntity owner
                    && owner != target && owner.isAlive()) {
                passing = true;
                owner.heal(leaked);
                passing = false;
            }
        }

        // Example: a heal of 10 with factor 0.3 gives 3, which is raised to 5. The owner still
        // receives the full leaked share.
        event.setAmount(Math.max(healed, event.getAmount() * 0.5f)); // never below half the original heal
    }

    private static final String DEBT_OWNER = "RagnarokBloodDebtOwner";

    /** True while a leaked share is being handed to its owner. */
    private static boolean passing;

    private static int stacks(LivingEntity entity, Holder<MobEffect> effect) {
        MobEffectInstance instance = entity.getEffect(effect);
        // Amplifier 0 counts as one stack.
        return instance == null ? 0 : instance.getAmplifier() + 1;
    }

    /** Records who receives the share of heals taken by Blood Debt. */
    public static void owe(LivingEntity source, LivingEntity owner) {
        // This overwrites any earlier owner. The UUID stays in persistent data after the effect
        // ends.
        source.getPersistentData().putUUID(DEBT_OWNER, owner.getUUID());
    }
}
