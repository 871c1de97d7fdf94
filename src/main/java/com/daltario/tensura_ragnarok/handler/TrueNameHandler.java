package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.effect.HypnosisEffect;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event handlers for the True Name trial: ticks the trial, guards the trial shadow and keeps the
 * trial dimension unchanged.
 */
public class TrueNameHandler {

    /** Ticks the trial for players who are in it. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player && TrueNameTrial.isInTrial(player)) {
            TrueNameTrial.tick(player);
        }
    }

    /**
     * Caps each hit on the shadow at a quarter of its max health, so killing it takes at least
     * four hits. With max health 400 the cap is 100: a 250 hit becomes 100, and an 80 hit is left
     * as it is.
     */
    public static void onShadowIncomingDamage(LivingIncomingDamageEvent event) {
        if (!TrueNameTrial.isTrialShadow(event.getEntity())) return;
        float cap = event.getEntity().getMaxHealth() * TrueNameTrial.MAX_HIT_FRACTION;
        if (event.getAmount() > cap) {
            event.setAmount(cap);
        }
    }

    // Hits from the trial shadow on a player bypass barriers and dodge.
    public static void onShadowDealtDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        if (!TrueNameTrial.isTrialShadow(event.getSource().getEntity())) return;
        // This cast relies on the damage source being a TensuraDamageSource. Only hits on a player
        // whose attacking entity is the trial shadow get this far.
        TensuraDamageSource source = (TensuraDamageSource) event.getSource();
        source.tensura$setBarrierBypassLevel(1.0f);
        source.tensura$setDodgeBypass();
    }

    // The trial shadow cannot be hypnotised.
    public static void onShadowEffect(MobEffectEvent.Applicable event) {
        if (!TrueNameTrial.isTrialShadow(event.getEntity())) return;
        if (event.getEffectInstance().getEffect().value() instanceof HypnosisEffect) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * The trial shadow cannot be possessed, force-tamed or force-moved, and skills cannot grief blocks
     * in the trial dimension.
     */
    public static void registerControlGuards() {
        // interruptFalse cancels the action only when the target is the trial shadow. For every
        // other target, pass leaves the decision to the other listeners.
        TensuraEntityEvents.POSSESSION_EVENT.register((target, source) -> TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());
        TensuraEntityEvents.FORCE_TAME_EVENT.register((target, tamer, tame) -> TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());
        TensuraEntityEvents.FORCE_MOVEMENT_EVENT.register((target, source, skill, changeable) -> TrueNameTrial.isTrialShadow(target) ? EventResult.interruptFalse() : EventResult.pass());

        // No skill griefs blocks in the trial dimension.
        TensuraSkillEvents.SKILL_GRIEF_PRE.register((skill, serverLevel, user, x, y, z) -> serverLevel.dimension() == ModDimensions.TRUE_NAME_TRIAL
                ? EventResult.interruptFalse() : EventResult.pass());
    }

    // Dying in the trial ends it.
    public static void onDeath(LivingDeathEvent event) {
        // Deaths of other entities, and of players not in the trial, are ignored here.
        if (event.getEntity() instanceof ServerPlayer player && TrueNameTrial.isInTrial(player)) {
            TrueNameTrial.onDeath(player);
        }
    }

    // Logging out aborts the trial.
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // abort is called for every player who logs out, in the trial or not, so it has to
            // accept players with no running trial.
            TrueNameTrial.abort(player);
        }
    }

    // On login: a player left in the trial dimension without a running trial is sent back to spawn,
    // and a pending trial is reopened on the client.
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The spawn check runs before the pending check. A booted player whose trial is still
            // pending is sent back to spawn and then gets the open screen.
            if (player.level().dimension() == ModDimensions.TRUE_NAME_TRIAL
                    && !TrueNameTrial.isInTrial(player)) {
                TrueNameTrial.bootToSpawn(player);
            }
            if (TrueNameTrial.isPending(player)) {
                RagnarokNetwork.sendTrueNameOpen(player);
            }
        }
    }

    // Blocks in the trial dimension can't be broken or placed.
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // getLevel returns a LevelAccessor, and only a Level has a dimension to check. Breaks in
        // other accessors are never cancelled.
        if (event.getLevel() instanceof Level level
                && level.dimension() == ModDimensions.TRUE_NAME_TRIAL) {
            event.setCanceled(true);
        }
    }

    /**
     * Only entity placement events are cancelled here.
     */
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level
                && level.dimension() == ModDimensions.TRUE_NAME_TRIAL) {
            event.setCanceled(true);
        }
    }
}
