/*
 * Implements a unique skill with four modes, each indexed into the parallel mode, cost and
 * cooldown arrays: a held blood lance beam, a delayed area bloom, a single-target toll that may
 * steal a skill, and an offering that gifts a skill to a player or ally. Passive upkeep adjusts
 * attribute modifiers every application and adds regeneration at night, while onDamageEntity
 * multiplies outgoing damage and chains a bleed strike onto hits. Most damaging paths call take to
 * add Stolen Might stacks, which feed back into the damage multiplier. The offering is split
 * across two calls: offer stores the receiver's UUID in the instance tag and opens the creation
 * menu, and onCreateAbility later consumes that tag to deliver the chosen skill.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.WoundHandler;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Also acts as an ability creator, so the offering can reuse the skill creation menu and its
 * callbacks to deliver a gift.
 */
public class MotherOfMonstersSkill extends BaseUniqueSkill implements IAbilityCreator {
    /**
     * Mode indices select entries from modes(), costs() and cooldowns(); for example MODE_OFFER is
     * 3, which picks "offer_blood", cost 5000 and cooldown 60.
     */
    private static final int MODE_LANCE = 0;
    private static final int MODE_BLOOM = 1;
    private static final int MODE_TOLL = 2;
    private static final int MODE_OFFER = 3;

    /**
     * Stolen Might is capped at 5 stacks, and each added stack uses a 200-tick duration.
     */
    private static final int MIGHT_MAX = 5;
    private static final int MIGHT_TICKS = 200;
    /** Magicule upkeep checked once a second while the lance is held. */
    private static final double LANCE_UPKEEP = 300;

    /**
     * Ranges in blocks for the lance beam, the toll target lookup and the offering receiver
     * lookup.
     */
    private static final double LANCE_RANGE = 32;
    private static final double TOLL_RANGE = 12;
    private static final double OFFER_RANGE = 6;
    /** Ticks the lance wind-up visibly charges before the beam can begin to strike. */
    private static final int LANCE_WINDUP = 20;
    /** Hard ceiling on how long a lance can be held after the wind-up. */
    private static final int LANCE_MAX = 6 * 20;

    /** Tag key for the entity a pending gift is bound to, between opening the menu and the creation callback. */
    private static final String GIFT_TARGET = "AngrbodaGiftTarget";

    /**
     * Fixed modifier ids, so each re-application replaces the same modifier and removal can find
     * it again.
     */
    private static final ResourceLocation MP_REGEN = rl("angrboda_regen");
    private static final ResourceLocation LEARN = rl("angrboda_learning");
    private static final ResourceLocation MASTERY = rl("angrboda_mastery");

    /**
     * The four arrays that follow are read by mode index, so their order must match the MODE_
     * constants.
     */
    @Override protected String[] modes() { return new String[]{"blood_lance", "crimson_bloom", "ironwood_toll", "offer_blood"}; }

    @Override protected double[] costs() { return new double[]{2000, 2500, 2000, 5000}; }

    @Override protected int[] cooldowns() { return new int[]{10, 18, 16, 60}; }

    @Override protected int palette() { return NorsePalette.ANGRBODA; }

    @Override protected boolean hasToggle() { return true; }

    @Override protected int channelMode() { return MODE_LANCE; }

    /** Whether it is night (day time 13000 to 23000). */
    private static boolean night(LivingEntity entity) {
        long day = entity.level().getDayTime() % 24000L;
        return day >= 13000L && day <= 23000L;
    }

    /**
     * Runs repeatedly while the skill is active; the magicule regeneration bonus is added as a
     * flat 4, or 7 once mastered.
     */
    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {
        // Magicule regeneration bonus, higher once mastered.
        setAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN,
                instance.isMastered(entity) ? 7 : 4, AttributeModifier.Operation.ADD_VALUE);
        // While toggled on, learning and mastery gain are raised.
        if (instance.isToggled()) {
            setAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARN, 9, AttributeModifier.Operation.ADD_VALUE);
            setAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY, 9, AttributeModifier.Operation.ADD_VALUE);
        } else {
            removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARN);
            removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY);
        }

        if (night(entity)) {
            // The effect lasts 60 ticks, so it lapses within three seconds once night ends or
            // passives stop being applied. Level I heals when its remaining time is a multiple of
            // 50, which a 60-tick effect renewed each second passes once a second.
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true));
            if (entity.level() instanceof ServerLevel level) {
                // On the server, a small mote burst near chest height marks each night-time
                // application.
                burst(level, entity.position().add(0, 1.2, 0), RagnarokVfx.mote(palette(), 1.0f), 3, 0.4, 0);
            }
        }
    }

    /**
     * Removes all three modifiers by id; night regeneration is not removed here.
     */
    @Override
    protected void clearPassives(LivingEntity entity) {
        removeAttr(entity, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MP_REGEN);
        removeAttr(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARN);
        removeAttr(entity, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTERY);
    }

    /**
     * Always returns true; when the skill is not in a slot, the damage is unchanged and no bleed
     * is chained.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(entity)) return true;
        float mul = 1f;
        // Bonus from Stolen Might stacks, darkness damage and night.
        mul += (instance.isMastered(entity) ? 0.08f : 0.05f) * stacks(entity, ModEffects.STOLEN_MIGHT);
        if (source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL)) mul += instance.isMastered(entity) ? 0.80f : 0.60f;
        if (night(entity)) mul += 0.25f;
        damage.set(damage.get() * mul);

        if (entity.level() instanceof ServerLevel level) {
            // The bleed is handed to chain as a callback and runs only on the server.
            chain(instance, entity, target, source, 3, () -> bleed(instance, entity, target, level));
        }
        return true;
    }

    /** Holy light deals 75% more damage to the holder. */
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> damage) {
        if (isHolyLight(source)) damage.set(damage.get() * 1.75f);
        return true;
    }

    /** Follow-up strike chained onto the holder's hits. */
    private void bleed(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, ServerLevel level) {
        // Uses a scaled base of 70 and deals darkness damage, then applies Corrosion for 60 ticks
        // and Blood Debt for 120.
        float dmg = scaled(instance, entity, 70);
        anim(entity, "angr_toll");
        Vec3 foot = target.position();
        circleAt(instance, entity, 1, MagicCircleVariant.DARK, 3.2f, foot.add(0, 0.1, 0), 14);
        sigil(level, RuneSigilEntity.SPIKES, foot, 2.8f, 16).motion(0, 3, 3).spawn();
        hit(instance, entity, target, 1, dmg, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 60, 0);
        debt(entity, target, 120);
        // With 90 damage and 200 max health, a third is 30 but the cap is 20, so the holder heals
        // 20.
        entity.heal(Math.min(dmg / 3f, entity.getMaxHealth() * 0.10f)); // a third of the damage, capped at 10% max health
        take(entity);
        rend(instance, entity, target, 1, 0.02f, dmg);
        sigil(level, RuneSigilEntity.LINE, target.getEyePosition(), 1.0f, 8).end(entity.position().add(0, 1, 0)).spawn();
        impact(level, entity, foot, 3, 1);
        playAt(entity, target.position(), TensuraSoundEvents.BLOOD_RAY.get(), 1.0f, 0.9f);
    }

    /** Applies Blood Debt to the other entity and records it as owing the caster. */
    private static void debt(LivingEntity caster, LivingEntity other, int ticks) {
        // The effect comes first and the debt link second, so the victim carries Blood Debt and
        // WoundHandler also records the caster as owed.
        debuff(other, ModEffects.BLOOD_DEBT, ticks, 0);
        WoundHandler.owe(other, caster);
    }

    /** Adds a Stolen Might stack, up to five. */
    private void take(LivingEntity entity) {
        // Extra stacks past MIGHT_MAX are refused by addStack.
        addStack(entity, ModEffects.STOLEN_MIGHT, MIGHT_MAX, MIGHT_TICKS);
    }

    @Override
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Toll needs a looked-at entity within 12 blocks before any cost is paid; toll itself
        // checks again, since the view may change.
        if (mode == MODE_TOLL && lookedAt(entity, TOLL_RANGE) == null) {
            notify(entity, "tensura_ragnarok.no_target"); return false;
        }
        if (mode == MODE_OFFER) {
            LivingEntity receiver = lookedAt(entity, OFFER_RANGE);
            // A player is always accepted; any other receiver must be a non-null ally. A null
            // receiver fails both tests and gets the no-receiver notice.
            if (!(receiver instanceof Player) && (receiver == null || !SubordinateHelper.isAlly(entity, receiver))) {
                notify(entity, "tensura_ragnarok.angrboda.no_receiver"); return false;
            }
            // Reaching this point guarantees a non-null receiver, and the cast is refused when the
            // caster owns no giftable skill the receiver lacks.
            if (giftsFor(entity, receiver).isEmpty()) {
                notify(entity, "tensura_ragnarok.angrboda.nothing_to_give"); return false;
            }
        }
        return true;
    }

    // ---- Mode 0: blood lance (channelled) ---------------------------------------------------------------------------
    @Override
    protected void channelStart(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        anim(entity, "angr_lance");
        Vec3 mouth = entity.getEyePosition().add(entity.getLookAngle().scale(1.3));
        circleStanding(instance, entity, MODE_LANCE, MagicCircleVariant.DARK, 3.0f, 28, mouth, entity.getLookAngle());
        gather(level, entity, mouth, 1.8f, 20);
        playAt(entity, TensuraSoundEvents.CAST_DARK.get(), 1.2f, 0.6f);
    }

    @Override
    protected boolean channelTick(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int tick) {
        // During the first 20 ticks nothing is hit; motes appear on ticks 0, 3, ..., 18, and
        // returning true keeps the channel running.
        if (tick < LANCE_WINDUP) {
            if (tick % 3 == 0) {
                motes(level, entity.getEyePosition().add(entity.getLookAngle().scale(1.3)), 4, 0.25);
            }
            return true;
        }
        // t counts ticks since the wind-up ended; the channel stops at t = 120, so a lance lasts
        // at most 140 ticks in total.
        int t = tick - LANCE_WINDUP;
        if (t >= LANCE_MAX) return false;
        // Once a second, stop if the caster cannot pay the upkeep.
        if (t % 20 == LANCE_WINDUP - 1 && EnergyHelper.isOutOfEnergy(entity, 0, LANCE_UPKEEP)) return false;
        // The meter runs from 1.0 at t = 0 down to 1/120 at t = 119.
        meter(entity, "tensura_ragnarok.meter.blood_lance", 1.0f - t / (float) LANCE_MAX);

        Vec3 eye = entity.getEyePosition().add(0, -0.15, 0);
        Vec3 line = aimed(entity, LANCE_RANGE);
        // Redraws the beam every third tick from just below the eyes to the aimed point up to 32
        // blocks away.
        if (t % 3 == 0) sigil(level, RuneSigilEntity.BEAM, eye, 0.6f, 4).end(line).spawn();
        // Flash, impact and loud sound play only on the first striking tick.
        if (t == 0) {
            flash(level, eye, 16.0, 56, 8);
            impact(level, entity, line, 3.5f, 2);
            playAt(entity, TensuraSoundEvents.BLOOD_RAY.get(), 1.6f, 0.7f);
        }
        // Damage ticks at t = 0, 5, ..., 115, so a full hold lands up to 24 line hits of scaled
        // base 25, each along a 1.1-wide line.
        if (t % 5 == 0) {
            debris(level, line, 1.5, 4);
            burst(level, line, RagnarokVfx.mote(palette(), 1.8f), 12, 0.5, 0.08);
            float dmg = scaled(instance, entity, 25);
            lineHit(instance, entity, LANCE_RANGE, 1.1, MODE_LANCE, dmg, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0,
                    victim -> burst(level, victim.getEyePosition(), ParticleTypes.DAMAGE_INDICATOR, 3, 0.25, 0.05));
        }
        // At t = 0, 20, ..., 100 the caster gains a Stolen Might stack and a mastery point, up to
        // six times per lance.
        if (t % 20 == 0) {
            take(entity);
            instance.addMasteryPoint(entity);
            playAt(entity, TensuraSoundEvents.BLOOD_RAY.get(), 0.7f, 1.0f);
        }
        return true;
    }

    @Override
    protected void channelEnd(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // Runs on every channel stop, whether from the time limit, unpaid upkeep or release.
        impact(level, entity, entity.position(), 3, 1);
    }

    // ---- One-shots --------------------------------------------------------------------------------------------------
    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_BLOOM -> bloom(instance, entity, level);
            case MODE_TOLL -> toll(instance, entity, level);
            // Any mode other than bloom or toll reaches offer here.
            default -> offer(instance, entity);
        }
    }

    // ---- Mode 1: crimson bloom --------------------------------------------------------------------------------------
    private void bloom(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // Plays the wind-up at once and delivers the damaging blast 10 ticks later.
        float dmg = scaled(instance, entity, 185);
        final double radius = 8.0;
        anim(entity, "angr_toll");
        aura(entity, colour(), 50);
        // The position is captured at cast time, so the delayed blast lands where the caster
        // stood, even if they move.
        Vec3 at = entity.position();
        circleAt(instance, entity, MODE_BLOOM, MagicCircleVariant.DARK, 10.0f, at.add(0, 0.1, 0), 34);
        sigil(level, RuneSigilEntity.TENDRILS, at, 6.0f, 22).motion(0, 12, 4).spawn();
        playAt(entity, ModSounds.MOTHER_RISE.get(), 1.5f, 1.0f);

        later(entity, level, 10, () -> {
            sigil(level, RuneSigilEntity.SPIKES, at, 8.0f, 26).motion(0, 3, 4).spawn();
            sigil(level, RuneSigilEntity.RAIN, at, 10.0f, 26).motion(0, 6, 12).spawn();
            for (int k = 0; k < 3; k++) {
                // k changes during the loop, so a final copy is captured for the delayed lambda;
                // the rings appear 0, 3 and 6 ticks apart with sizes 4, 7 and 10.
                final int kk = k;
                later(entity, level, k * 3,
                        () -> sigil(level, RuneSigilEntity.RUNE_RING, at.add(0, 0.2, 0), 4.0f + kk * 3.0f, 12).motion(0, 8, 0.3f).spawn());
            }
            spray(level, at.add(0, 1, 0), ParticleTypes.DAMAGE_INDICATOR, 70, 0.8, 0.5);
            // The impact radius is 10, two blocks wider than the 8-block damage radius.
            impact(level, entity, at, (float) radius + 2, 3);
            // Runs once for each victim, so several victims add several Stolen Might stacks, still
            // capped at 5.
            blast(instance, entity, at, radius, MODE_BLOOM, dmg, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, victim -> {
                debuff(victim, TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 120, 1);
                debt(entity, victim, 160);
                take(entity);
                rend(instance, entity, victim, MODE_BLOOM, 0.03f, dmg);
            });
            playAt(entity, ModSounds.ANGRBODA_BLOOM.get(), 1.8f, 1.0f);
        });
    }

    // ---- Mode 2: ironwood toll --------------------------------------------------------------------------------------
    private void toll(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        LivingEntity target = lookedAt(entity, TOLL_RANGE);
        // Returns quietly if the target left view between canCast and the cast.
        if (target == null) return;
        float dmg = scaled(instance, entity, 100);
        anim(entity, "angr_toll");
        circleAt(instance, entity, MODE_TOLL, MagicCircleVariant.DARK, 4.0f, target.position().add(0, 0.1, 0), 20);
        // Tendrils are at least 2 wide and scale with the target's width, rising past its height
        // by 0.8.
        sigil(level, RuneSigilEntity.TENDRILS, target.position(), Math.max(2, target.getBbWidth() * 2), 18).motion(0, 5, target.getBbHeight() + 0.8f).spawn();
        sigil(level, RuneSigilEntity.BEAM, target.position().add(0, target.getBbHeight() * 0.5, 0), 0.35f, 12).end(entity.position().add(0, 1.1, 0)).spawn();
        impact(level, entity, target.position(), 3.5f, 2);
        hit(instance, entity, target, MODE_TOLL, dmg, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        // Unlike the bleed strike, this heal has no max-health cap: 100 damage heals 33.3.
        entity.heal(dmg / 3f);
        debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.CORROSION), 100, 1);
        debt(entity, target, 200);
        // Two calls add two Stolen Might stacks per toll.
        take(entity);
        take(entity);
        sigil(level, RuneSigilEntity.LINE, target.position().add(0, target.getBbHeight() * 0.5, 0), 1.0f, 12).end(entity.position().add(0, 1.1, 0)).spawn();
        mark(level, target, palette(), 5, 26);
        playAt(entity, target.position(), TensuraSoundEvents.ENERGY_DRAIN.get(), 1.0f, 0.7f);
        playAt(entity, ModSounds.ANGRBODA_TOLL.get(), 1.4f, 1.0f);

        // Players may also steal one of the target's skills
        if (entity instanceof Player player && entity.getRandom().nextFloat() < (instance.isMastered(entity) ? 0.35f : 0.25f)) {
            steal(player, target);
        }
    }

    /** Teaches the thief one random giftable skill of the victim's that the thief does not have yet. */
    private void steal(Player thief, LivingEntity victim) {
        // This list holds the victim's giftable skills that the thief lacks.
        List<ManasSkill> stealable = new ArrayList<>();
        for (ManasSkillInstance learned : SkillAPI.getSkillsFrom(victim).getLearnedSkills()) {
            ManasSkill skill = learned.getSkill();
            if (!isGiftable(skill)) continue;
            // Skills the thief already has are skipped, so a steal never duplicates one.
            if (SkillAPI.getSkillsFrom(thief).getSkill(skill).isEmpty()) stealable.add(skill);
        }
        if (stealable.isEmpty()) return;
        // The pick is uniform among candidates; size is above zero because of the empty check just
        // above.
        ManasSkill taken = stealable.get(thief.getRandom().nextInt(stealable.size()));
        // The learned copy is a fresh default instance, so the victim's progress on that skill is
        // not carried over; the message appears only when learning succeeds.
        if (SkillAPI.getSkillsFrom(thief).learnSkill(taken.createDefaultInstance(), null)) {
            thief.displayClientMessage(Component.translatable("tensura_ragnarok.angrboda.stolen", taken.getName()).withStyle(ChatFormatting.DARK_RED), false);
        }
    }

    // ---- Mode 3: the blood offering ---------------------------------------------------------------------------------
    /** Opens the skill creation menu with the gifts the target can receive; onCreateAbility completes the gift. */
    private void offer(ManasSkillInstance instance, LivingEntity entity) {
        LivingEntity target = lookedAt(entity, OFFER_RANGE);
        // Non-player casters and missing targets stop here before the tag is written, so no
        // pending gift is left behind.
        if (!(entity instanceof ServerPlayer player) || target == null) return;
        anim(entity, "angr_rain");
        // Overwrites any earlier pending receiver; only the latest offer is honoured.
        instance.getOrCreateTag().putUUID(GIFT_TARGET, target.getUUID());
        // Marks the instance as changed so the new tag value is kept.
        instance.markDirty();
        openSkillCreationMenu(instance, player, MODE_OFFER, giftsFor(entity, target));
    }

    /** Registry names of the caster's giftable skills that the receiver does not have yet. */
    private static List<ResourceLocation> giftsFor(LivingEntity caster, LivingEntity receiver) {
        List<ResourceLocation> out = new ArrayList<>();
        for (ManasSkillInstance owned : SkillAPI.getSkillsFrom(caster).getLearnedSkills()) {
            ManasSkill skill = owned.getSkill();
            if (!isGiftable(skill)) continue;
            // Skills the receiver already has are left out, and skills with no registry name are
            // skipped below.
            if (SkillAPI.getSkillsFrom(receiver).getSkill(skill).isPresent()) continue;
            ResourceLocation key = skill.getRegistryName();
            if (key != null) out.add(key);
        }
        return out;
    }

    /** Whether a skill may be given or stolen: a Skill that is neither Unique nor Ultimate. */
    private static boolean isGiftable(ManasSkill skill) {
        // ManasSkills that are not Skill instances are never giftable.
        return skill instanceof Skill s && s.getType() != Skill.SkillType.UNIQUE && s.getType() != Skill.SkillType.ULTIMATE;
    }

    /** The offering skips the usual finish; it completes in onCreateAbility. */
    @Override
    protected void finish(ManasSkillInstance instance, LivingEntity entity, int mode, int ticks) {
        // Only the offer mode skips the parent finish; it completes in onCreateAbility instead.
        if (mode != MODE_OFFER) super.finish(instance, entity, mode, ticks);
    }

    // ---- IAbilityCreator --------------------------------------------------------------------------------------------
    public int getCreationCooldown(ManasSkillInstance instance, Player player) {
        // Reads the offering's cooldown, 60, from the shared cooldown array.
        return cooldowns()[MODE_OFFER];
    }

    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) {
        return 0;
    }

    /** Every gift adds a mastery point. */
    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        instance.addMasteryPoint(player);
    }

    public boolean allowToCreateDuplicateAbility(ManasSkillInstance instance, Player player, ManasSkill skill) {
        return true;
    }

    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance gift) {
        CompoundTag tag = instance.getOrCreateTag();
        // Without a stored receiver, the chosen skill is not delivered to anyone.
        if (!tag.hasUUID(GIFT_TARGET)) return; // No pending gift.
        UUID targetId = tag.getUUID(GIFT_TARGET);
        // The binding is cleared before checks, so a failed delivery needs a new offering.
        tag.remove(GIFT_TARGET);

        // Players are matched by UUID anywhere in the level; other entities are only searched in a
        // box inflated 12 blocks around the giver, keeping the last match.
        LivingEntity target = player.level().getPlayerByUUID(targetId);
        if (target == null) { // Not a player: search nearby living entities.
            for (LivingEntity near : player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(12.0), e -> e.getUUID().equals(targetId))) {
                target = near;
            }
        }
        // A player found far away is still rejected by the 12-block distance check.
        if (target == null || !target.isAlive() || target.distanceTo(player) > 12.0f) {
            // Failure notices use the action bar, while the success messages below go to chat.
            player.displayClientMessage(Component.translatable("tensura_ragnarok.angrboda.receiver_gone").withStyle(ChatFormatting.DARK_RED), true);
            return;
        }
        // The receiver learns a fresh default instance of the chosen skill, not the gift instance
        // itself.
        boolean learned = SkillAPI.getSkillsFrom(target).learnSkill(gift.getSkill().createDefaultInstance(), null);
        if (!learned) {
            player.displayClientMessage(Component.translatable("tensura_ragnarok.angrboda.gift_refused").withStyle(ChatFormatting.DARK_RED), true);
            return;
        }

        player.displayClientMessage(Component.translatable("tensura_ragnarok.angrboda.gave", gift.getSkill().getName(), target.getDisplayName())
                .withStyle(ChatFormatting.DARK_RED), false);
        // Only a player receiver gets its own message.
        if (target instanceof Player recipient) {
            recipient.displayClientMessage(Component.translatable("tensura_ragnarok.angrboda.received", gift.getSkill().getName()).withStyle(ChatFormatting.DARK_RED), false);
        }
        playAt(player, target.position(), ModSounds.ANGRBODA_GIFT.get(), 1.0f, 1.0f);
        // Gift visuals spawn only on the server level, around the receiver, with a line drawn back
        // to the giver.
        if (player.level() instanceof ServerLevel level) {
            circleAt(instance, player, MODE_OFFER, MagicCircleVariant.DARK, 4.0f, target.position().add(0, 0.1, 0), 28);
            sigil(level, RuneSigilEntity.HELIX, target.position(), 1.4f, 24).motion(0, 12, 3).follow(target, 0).spawn();
            sigil(level, RuneSigilEntity.LINE, player.position().add(0, 1.1, 0), 1.0f, 16).motion(0, 2, 1).end(target.position().add(0, 1.1, 0)).spawn();
            impact(level, player, target.position(), 3, 1);
            burst(level, target.position().add(0, 1, 0), RagnarokVfx.mote(palette(), 1.6f), 36, 0.7, 0.04);
        }
    }
}
