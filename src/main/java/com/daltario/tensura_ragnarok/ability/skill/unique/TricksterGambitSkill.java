/*
 * Implements a three-mode unique skill with a toggle and passives. cast sends the chosen mode to
 * swap, knives or laevateinn once canCast has found a target, and a Changeling recast ends an
 * active disguise instead. The toggle hides the player from chosen other players' lists and
 * records them in the instance tag so that toggle-off can reveal Loki to exactly those players.
 * The same tag stores the time of the last Stealth swing. Damage hooks scale outgoing and incoming
 * hits and can fool attackers, using the same fool helper as the modes.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.LokiDisguise;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Trickster's Gambit</b> — Loki's unique skill with three modes.
 * <ul>
 *   <li><b>Changeling</b> — teleport beside the target, strike and fool them, then take on their
 *       disguise; casting again while disguised ends it.</li>
 *   <li><b>Serpent Knives</b> — a fan of venomous knives (five, seven mastered).</li>
 *   <li><b>Laevateinn</b> — teleport behind the target, pin them and lance them after a short delay.</li>
 * </ul>
 * The toggle turns on <b>Stealth Mode</b>: presence concealment and removal from other players' player
 * list. Passively Loki is faster, and may fool attackers and evade their hits.
 */
public class TricksterGambitSkill extends BaseUniqueSkill {
    /**
     * Indices 0 to 2 match, in order, the entries returned by modes(), costs() and cooldowns().
     */
    private static final int MODE_SWAP = 0;
    private static final int MODE_KNIVES = 1;
    private static final int MODE_FLAME = 2;

    /** How long a fooled enemy carries {@code FOOLED} (ticks). */
    private static final int FOOLED_TICKS = 160;
    /** Tag key holding the game time of the last Stealth Mode swing. */
    private static final String LAST_HIT = "RagnarokLokiLastHit";
    /** Tag key holding the players Stealth Mode took Loki away from. */
    private static final String STEALTH_FOOLED = "RagnarokLokiFooled";

    /**
     * Aim range for Changeling, used by both canCast and swap so that the checked target and the
     * struck one are found within the same distance.
     */
    private static final int DISGUISE_RANGE = 16;

    @Override
    protected String[] modes() { return new String[]{"changeling", "serpent_knives", "laevateinn"}; }
    /**
     * Costs follow the mode order: Laevateinn at 2200 is the most expensive and the knives at 800
     * the cheapest.
     */
    @Override
    protected double[] costs() { return new double[]{1000.0, 800.0, 2200.0}; }
    @Override
    protected int[] cooldowns() { return new int[]{9, 5, 16}; }
    @Override
    protected int palette() { return NorsePalette.LOKI; }
    @Override
    protected boolean hasToggle() { return true; }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {
        // The speed amplifier is 2 when mastered, otherwise 1. With the toggle on, each call also
        // renews concealment for 40 ticks at amplifier 2.
        keep(entity, MobEffects.MOVEMENT_SPEED, instance.isMastered(entity) ? 2 : 1);
        if (instance.isToggled()) conceal(entity, 40, 2);
    }

    // Loki's Changeling disguise lasts for a set time; this readout shows how much of it remains.
    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity entity) {
        super.onRealTick(instance, entity);
        // Every 10 ticks of the entity's life, a disguised server player gets a green action-bar
        // message (the true argument) with the seconds left.
        if (entity.tickCount % 10 == 0 && entity instanceof ServerPlayer player && LokiDisguise.isDisguised(player)) {
            player.displayClientMessage(Component.translatable(
                    "tensura_ragnarok.changeling.left", LokiDisguise.secondsLeft(player))
                    .withStyle(ChatFormatting.GREEN), true);
        }
    }

    /**
     * The three false flags make the effect non-ambient, with no particles and no icon.
     */
    private static void conceal(LivingEntity entity, int duration, int amplifier) {
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                duration, amplifier, false, false, false));
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Runs only on the server and only for players, so a mob that toggles gets no Stealth
        // Mode.
        if (entity.level().isClientSide || !(entity instanceof ServerPlayer player)) return;
        conceal(entity, 40, 2);
        playAt(entity, TensuraSoundEvents.PRESENCE_CONCEALMENT.get(), 1.0f, 0.7f);
        // Stealth Mode: remove the player from the others' player list and fake a leave message.
        ClientboundPlayerInfoRemovePacket remove = new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID()));
        // The same leave message is also sent to Loki, so Loki sees what the others see.
        MutableComponent left = Component.translatable("multiplayer.player.left", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW);
        player.sendSystemMessage(left);
        // Those fooled are remembered, so toggle-off brings Loki back to exactly them.
        CompoundTag fooled = new CompoundTag();
        // Each online player other than Loki who can be fooled gets the remove packet and the fake
        // message; all others keep Loki in their list.
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player || !canBeFooled(player, other)) continue;
            fooled.putBoolean(other.getUUID().toString(), true);
            other.connection.send(remove);
            other.sendSystemMessage(left);
        }
        // Overwrites any earlier record, so only players fooled at this toggle-on are tracked.
        instance.getOrCreateTag().put(STEALTH_FOOLED, fooled);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !(entity instanceof ServerPlayer player)) return;
        playAt(entity, TensuraSoundEvents.GENERIC_UNCAST.get(), 1.0f, 0.7f);
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        // createPlayerInitializing builds Loki's full list entry so that it can be added back to a
        // client's list.
        ClientboundPlayerInfoUpdatePacket add = ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player));
        MutableComponent joined = Component.translatable("multiplayer.player.joined", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW);
        player.sendSystemMessage(joined);
        // getCompound yields an empty tag when nothing was stored, and then no other player is
        // sent the packet.
        CompoundTag fooled = instance.getOrCreateTag().getCompound(STEALTH_FOOLED);
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            // Players who were not fooled, or who joined after toggle-on, are skipped because this
            // skill never removed Loki from their list.
            if (other == player || !fooled.contains(other.getUUID().toString())) continue;
            other.connection.send(add);
            other.sendSystemMessage(joined);
        }
    }

    /** Players without op permissions (level 2) are unconditionally hidden; with permissions a player sees through it only with the Presence Sense effect at an amplifier above 1. */
    private static boolean canBeFooled(ServerPlayer player, ServerPlayer other) {
        if (player.server.getProfilePermissions(other.getGameProfile()) < 2) return true;
        MobEffectInstance sense = other.getEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_SENSE));
        // Example: an operator with Presence Sense at amplifier 2 gets false and keeps seeing
        // Loki; amplifier 0 or 1, or no effect at all, still fools them.
        return sense == null || sense.getAmplifier() <= 1;
    }

    @Override
    protected void clearPassives(LivingEntity entity) {
        drop(entity, MobEffects.MOVEMENT_SPEED);
    }

    /**
     * Multiplies the outgoing damage by a summed bonus, adds venom on swings and queues a chained
     * follow-up hit. It returns true on every path.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                                  DamageSource source, Changeable<Float> baseDamage) {
        // When the skill is not in slot, the damage is left unchanged.
        if (!isInSlot(entity)) return true;
        boolean mastered = instance.isMastered(entity);
        float bonus = 1.0f;
        if (fromBehind(target, entity.position())) {
            // Worked example: an unmastered hit from behind that is also a Stealth swing after a
            // long pause gives 1.0 + 0.4 + 1.0 = 2.4 times the base damage.
            bonus += mastered ? 0.7f : 0.4f;
            if (entity.level() instanceof ServerLevel sl) burst(sl, target.getEyePosition(),
                    RagnarokVfx.mote(palette(), 1.6f), 12, 0.3, 0.05);
        }
        // Stealth Mode: a swing more than 200 ticks after the previous one deals bonus damage.
        long now = entity.level().getGameTime();
        if (instance.isToggled() && isSwing(source, entity)) {
            // getLong gives 0 when the key is unset, so the first Stealth swing always clears the
            // 200-tick gap.
            long last = instance.getOrCreateTag().getLong(LAST_HIT);
            if (now - last > 200L) {
                bonus += 1.0f;
                playAt(entity, SoundEvents.PLAYER_ATTACK_CRIT, 1.4f, 0.6f);
            }
            // Every Stealth swing resets the timer, including swings without the bonus, so
            // attacking without pause never earns it.
            instance.getOrCreateTag().putLong(LAST_HIT, now);
        }
        // This single multiply is the only change to the damage. With neither bonus, the factor
        // stays 1.0 and the value is unchanged.
        baseDamage.set(baseDamage.get() * bonus);
        if (isSwing(source, entity)) {
            addStack(target, ModEffects.VENOM, 5, 100);
            debuff(target, MobEffects.POISON, 60, 0);
        }
        if (entity.level() instanceof ServerLevel level) {
            // chain is called with 2 around the follow-up. Its damage adds 6 scaled per VENOM
            // stack on the target to a 45 physical base, so more stacks make a stronger follow-up.
            chain(instance, entity, target, source, 2, () -> {
                hit(instance, entity, target, 1, physical(instance, entity, 45.0f)
                        + scaled(instance, entity, 6.0f) * stacks(target, ModEffects.VENOM),
                        TensuraDamageTypes.FATAL_POISON, 0);
                Vec3 core = target.position().add(0, target.getBbHeight() * 0.6, 0);
                sigil(level, RuneSigilEntity.SLASH, core, 2.2f, 8).facing(entity.getYRot(), entity.getXRot()).motion(0, 3, -35).spawn();
                sigil(level, RuneSigilEntity.SLASH, core, 2.2f, 8).facing(entity.getYRot(), entity.getXRot()).motion(1, 3, 35).spawn();
                burst(level, core, RagnarokVfx.mote(palette(), 1.5f), 16, 0.4, 0.08);
                playAt(entity, core, ModSounds.LOKI_STRIKE.get(), 1.0f, 1.3f);
            });
        }
        return true;
    }

    /**
     * Scales incoming damage for Loki's status and for fooled attackers, then may evade. It
     * returns false only when the evade roll succeeds.
     */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source,
                                 Changeable<Float> baseDamage) {
        if (entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS))
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.WEBBED))) {
            baseDamage.set(baseDamage.get() * 1.3f);
        }
        if (!(source.getEntity() instanceof LivingEntity attacker)) return true;
        // The multipliers stack: a paralysed Loki hit by a fooled attacker takes 1.3 × 0.75 =
        // 0.975 times the damage.
        if (attacker.hasEffect(ModEffects.FOOLED)) baseDamage.set(baseDamage.get() * 0.75f);
        // Both multipliers above apply even when the skill is not in slot; the fool roll needs the
        // slot and a server level.
        if (!isInSlot(entity) || !(entity.level() instanceof ServerLevel level)) return true;
        float chance = instance.isMastered(entity) ? 0.25f : 0.15f;
        // nextFloat lies in [0,1), so the roll succeeds with probability 0.15, or 0.25 when
        // mastered.
        if (entity.getRandom().nextFloat() >= chance) return true;
        fool(level, attacker, instance.isMastered(entity));
        burst(level, entity.getEyePosition(), ParticleTypes.WITCH, 20, 0.5, 0.05);
        playAt(entity, TensuraSoundEvents.GENERIC_SPLIT.get(), 1.0f, 1.3f);
        // The evade path is the only one in this method that returns false.
        return false;
    }

    /** Marks the target {@code FOOLED} and, mastered, makes a fooled mob target the nearest non-player creature. */
    private void fool(ServerLevel level, LivingEntity target, boolean mastered) {
        // For these 160 ticks, the target's hits on Loki are cut to 0.75 in onTakenDamage.
        debuff(target, ModEffects.FOOLED, FOOLED_TICKS, 0);
        mark(level, target, palette(), 6, 30);
        if (mastered && target instanceof Mob mob) {
            LivingEntity friend = level.getNearestEntity(LivingEntity.class,
                    TargetingConditions.forCombat().range(10.0), mob, mob.getX(), mob.getY(), mob.getZ(),
                    mob.getBoundingBox().inflate(10.0));
            // Players are never chosen. If the nearest match is a player, or none is found, the
            // mob keeps its current target.
            if (friend != null && !(friend instanceof Player)) mob.setTarget(friend);
        }
    }

    @Override
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // A Changeling cast while disguised ends the disguise, shows motes and returns false for
        // that press.
        if (mode == MODE_SWAP && entity instanceof ServerPlayer sp && LokiDisguise.isDisguised(sp)) {
            LokiDisguise.end(sp);
            motes((ServerLevel) entity.level(), entity.position().add(0, 1, 0), 20, 0.5);
            return false;
        }
        // The knives check the caster itself, which is never null, so only Changeling (range 16)
        // and Laevateinn (range 24) can fail here.
        LivingEntity target = mode == MODE_SWAP ? aimTarget(entity, DISGUISE_RANGE)
                : mode == MODE_FLAME ? aimTarget(entity, 24.0) : entity;
        if (target == null) { notify(entity, "tensura_ragnarok.no_target"); return false; }
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_SWAP -> swap(instance, entity, level);
            case MODE_KNIVES -> knives(instance, entity, level);
            // default covers MODE_FLAME and any other index.
            default -> laevateinn(instance, entity, level);
        }
    }

    private void swap(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // The target is aimed again because canCast does not pass it on; a null target returns
        // without effect.
        LivingEntity target = aimTarget(entity, DISGUISE_RANGE);
        if (target == null) return;
        boolean mastered = instance.isMastered(entity);
        float strike = physical(instance, entity, 90.0f);
        anim(entity, "loki_swap");
        Vec3 smokeFrom = entity.position().add(0, 1, 0);
        // Horizontal unit vector from the target toward the caster, so Loki lands on the side they
        // came from.
        Vec3 away = entity.position().subtract(target.position()).multiply(1, 0, 1).normalize();
        // Example: a target 0.6 wide puts the spot 0.3 + 0.9 = 1.2 blocks from its centre.
        Vec3 spot = target.position().add(away.scale(target.getBbWidth() / 2.0f + 0.9));
        implode(level, smokeFrom, 2.2f);
        // The spot is taken at the target's Y and passed through standAt before the teleport.
        Vec3 safe = standAt(entity, new Vec3(spot.x, target.getY(), spot.z));
        entity.teleportTo(safe.x, safe.y, safe.z);
        entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // smokeFrom was captured before the teleport, so the streak runs from the old position to
        // the new one.
        streak(level, entity, smokeFrom, entity.position().add(0, 1, 0), 0.25f);
        hit(instance, entity, target, MODE_SWAP, strike, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        fool(level, target, mastered);
        Vec3 feet = target.position();
        Vec3 chest = feet.add(0, target.getBbHeight() * 0.55, 0);
        // Slash arcs across the victim, a core flash, and a trailing wake on the caster.
        sigil(level, RuneSigilEntity.SLASH, chest, 2.4f, 9).facing(entity.getYRot(), 0).motion(0, 3, 40).spawn();
        sigil(level, RuneSigilEntity.STARBURST, chest, 2.2f, 8).motion(0, 4, 0).spawn();
        circleAt(instance, entity, MODE_SWAP, MagicCircleVariant.ILLUSION, 4.0f,
                entity.position().add(0, 0.1, 0), 22);
        sigil(level, RuneSigilEntity.HELIX, entity.position(), 1.3f, 18).motion(0, 10, 3.2f).follow(entity, 0).spawn();
        sigil(level, RuneSigilEntity.LINE, chest, 1.0f, 12).end(entity.position().add(0, 1, 0)).spawn();
        burst(level, entity.position().add(0, 1, 0), ParticleTypes.WITCH, 40, 0.6, 0.08);
        // The disguise starts 8 ticks after the hit and the fool. It lasts 1200 ticks when
        // mastered, otherwise 600, which is 60 or 30 seconds at 20 ticks a second.
        later(entity, level, 8, () -> {
            explode(level, entity.position().add(0, 1, 0), 2.6f);
            if (entity instanceof ServerPlayer sp) LokiDisguise.start(sp, target, mastered ? 1200 : 600);
            playAt(entity, ModSounds.LOKI_VANISH.get(), 1.2f, 1.1f);
        });
        playAt(entity, ModSounds.LOKI_STRIKE.get(), 1.2f, 1.0f);
        playAt(entity, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.4f, 0.8f);
        shake(entity, 9.0, 0.02f, 5);
    }

    private void knives(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // Damage per knife is fixed once at cast time, while mastery is read again at each hit for
        // fooling.
        float each = scaled(instance, entity, 50.0f);
        int count = instance.isMastered(entity) ? 7 : 5;
        anim(entity, "loki_throw");
        sigil(level, RuneSigilEntity.ORBIT, entity.position().add(0, 1.2, 0), 1.6f, 9).motion(0, 3, count).follow(entity, 0.6).spawn();
        playAt(entity, TensuraSoundEvents.SWIPE.get(), 1.3f, 0.9f);
        playAt(entity, ModSounds.WHOOSH_LOW.get(), 0.9f, 1.4f);
        for (int i = 0; i < count; i++) {
            final int idx = i;
            // The knives leave one tick apart, starting 4 ticks after the cast. Each uses the
            // caster's look direction at its own release time.
            later(entity, level, 4 + i, () -> {
                // The yaw offset, in radians, centres the fan. With 5 knives, idx 0 to 4 gives
                // offsets of -2 to 2 times 0.13, a spread of ±0.26; with 7 knives the spread is
                // ±0.39.
                Vec3 dir = entity.getLookAngle().yRot((idx - (count - 1) / 2.0f) * 0.13f);
                bolt(level, entity, NorseBoltEntity.DAGGER,
                                entity.getEyePosition().add(dir.scale(0.8)), dir.scale(1.9), 1.3f, 20)
                        .trail(RagnarokVfx.mote(palette(), 0.9f))
                        .onHit(target -> {
                            hit(instance, entity, target, MODE_KNIVES, each, TensuraDamageTypes.FATAL_POISON, 0);
                            addStack(target, ModEffects.VENOM, 5, 100);
                            fool(level, target, instance.isMastered(entity));
                            sigil(level, RuneSigilEntity.STARBURST, target.getEyePosition(), 1.5f, 6).motion(0, 3, 0).spawn();
                            burst(level, target.getEyePosition(), ParticleTypes.WITCH, 8, 0.3, 0.05);
                            playAt(entity, target.position(), ModSounds.IMPACT_CRACK.get(), 0.8f, 1.4f);
                        })
                        .spawn();
                // Pitch rises by 0.06 per knife, from 0.9 for the first to 1.14 for the fifth.
                playAt(entity, SoundEvents.ARROW_SHOOT, 1.1f, 0.9f + idx * 0.06f);
            });
        }
    }

    /** Laevateinn: teleport behind the target, pin them, and lance them after a short delay. */
    private void laevateinn(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // Range 24 matches the check canCast makes for this mode.
        LivingEntity target = aimTarget(entity, 24.0);
        if (target == null) return;
        float strike = physical(instance, entity, 170.0f);
        anim(entity, "loki_laevateinn");
        aura(entity, colour(), 40);
        Vec3 start = entity.position();
        // The point lies 1.4 blocks opposite the target's horizontal facing, which puts Loki
        // behind the target.
        Vec3 point = target.position().subtract(target.getLookAngle().multiply(1, 0, 1).normalize().scale(1.4));
        Vec3 land = standAt(entity, new Vec3(point.x, target.getY(), point.z));
        entity.teleportTo(land.x, land.y, land.z);
        entity.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        implode(level, start.add(0, 1, 0), 2.2f);
        sigil(level, RuneSigilEntity.TENDRILS, target.position(), 2.4f, 16).motion(0, 6, 3.0f).spawn();
        RagnarokNetwork.sendFlash(level, target.position(), 18.0, 0x60000000, 6);
        // The pin lasts 7 ticks, matching the delay before the lance below.
        pin(level, target, 7);
        playAt(entity, ModSounds.LOKI_VANISH.get(), 1.5f, 1.0f);
        later(entity, level, 7, () -> {
            // If the target died during the delay, none of the lance's hits or effects apply.
            if (!target.isAlive()) return;
            Vec3 feet = target.position();
            Vec3 chest = feet.add(0, target.getBbHeight() * 0.55, 0);
            sigil(level, RuneSigilEntity.SPIKES, feet, 1.8f, 14).motion(0, 3, 3.4f).spawn();
            sigil(level, RuneSigilEntity.SLASH, chest, 3.2f, 10).facing(entity.getYRot(), -80).motion(0, 3, 20).spawn();
            sigil(level, RuneSigilEntity.SLASH, chest, 3.2f, 10).facing(entity.getYRot(), -80).motion(2, 3, -50).spawn();
            sigil(level, RuneSigilEntity.PILLAR, feet, 0.9f, 14).motion(0, 3, 12).spawn();
            // The strike is computed once at cast time from a base of 170, then multiplied here by
            // 1.4, or by 1.7 when mastered.
            hit(instance, entity, target, MODE_FLAME, strike * (instance.isMastered(entity) ? 1.7f : 1.4f),
                    TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
            // addStack is called three times here, whereas swings and knife hits call it once.
            for (int s = 0; s < 3; s++) addStack(target, ModEffects.VENOM, 5, 140);
            debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 80, 0);
            // rend receives the strike before the mastery multiplier, along with 0.03.
            rend(instance, entity, target, MODE_FLAME, 0.03f, strike);
            impact(level, entity, target.position(), 4.5f, 2);
            playAt(entity, ModSounds.LOKI_STRIKE.get(), 1.8f, 0.9f);
            playAt(entity, SoundEvents.TRIDENT_HIT, 1.4f, 0.5f);
        });
    }

}
