/*
 * Defines a unique skill with three modes: a channelled rune bullet, Future Sight and Mimir's
 * Verdict. passives() reapplies a set of attribute modifiers whose sizes depend on mastery, and
 * clearPassives() removes the same modifiers by id. Rune strikes, both the chained ones from the
 * bearer's own hits and the channelled bolts, deal damage and add Known stacks to the target.
 * Verdict later reads those stacks, adds damage for each one and removes them. Future Sight adds
 * temporary 100-point modifiers under separate ids and schedules their removal.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

public class MimirsCounselSkill extends BaseUniqueSkill {
    /**
     * Mode indices line up with the order of the arrays from modes(), costs() and cooldowns(). For
     * example, index 2 is mimirs_verdict, with cost 2500 and cooldown 14.
     */
    private static final int MODE_BULLET = 0;
    private static final int MODE_SIGHT = 1;
    private static final int MODE_VERDICT = 2;
    /**
     * Known stacks are capped at 10 by addStack. This limits Verdict's bonus to ten times
     * scaled(40).
     */
    private static final int KNOWN_MAX = 10;
    private static final int KNOWN_TICKS = 300;

    /**
     * Each id names one modifier, so setAttr and removeAttr act on the same entry. The SIGHT_* ids
     * differ from the passive ones, so the Future Sight boosts stack on top of the passives and
     * endSight can remove them without touching the passives.
     */
    private static final ResourceLocation LEARN = rl("mimir_learning");
    private static final ResourceLocation MASTER = rl("mimir_mastery");
    private static final ResourceLocation MP = rl("mimir_magicule");
    private static final ResourceLocation REGEN = rl("mimir_regen");
    private static final ResourceLocation CHEAP = rl("mimir_cost");
    private static final ResourceLocation CRIT = rl("mimir_crit");
    private static final ResourceLocation DODGE_M = rl("mimir_dodge_melee");
    private static final ResourceLocation DODGE_P = rl("mimir_dodge_projectile");
    private static final ResourceLocation NEGATE = rl("mimir_negate");
    private static final ResourceLocation CHANT = rl("mimir_chant");
    private static final ResourceLocation SIGHT_M = rl("mimir_sight_melee");
    private static final ResourceLocation SIGHT_P = rl("mimir_sight_projectile");
    private static final ResourceLocation SIGHT_N = rl("mimir_sight_negate");
    private static final ResourceLocation SIGHT_C = rl("mimir_sight_crit");
    /**
     * The same key and value of 3.0 are passed to senseOn and senseOff, so both calls refer to the
     * same sense entry.
     */
    private static final String SENSE = "RagnarokMimirSense";

    @Override
    protected String[] modes() {
        return new String[]{"rune_bullet", "future_sight", "mimirs_verdict"};
    }

    @Override
    protected double[] costs() {
        return new double[]{500.0D, 1500.0D, 2500.0D};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{4, 30, 14};
    }

    @Override
    protected int palette() {
        return NorsePalette.MIMIR;
    }

    /**
     * The bullet mode is the channelled one. Its bolts come from channelStart and channelTick, not
     * from cast.
     */
    @Override
    protected int channelMode() {
        return MODE_BULLET;
    }

    @Override
    protected boolean hasToggle() {
        return true;
    }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity bearer) {
        // When mastered, each paired value takes its larger figure. The learning gain, the mastery
        // gain and the projectile dodge stay the same either way.
        boolean mastered = instance.isMastered(bearer);
        // ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount. With 0.25, a max
        // magicule of 1000 becomes 1250, and with 0.50 it becomes 1500.
        setAttr(bearer, TensuraAttributes.MAX_MAGICULE, MP, mastered ? 0.50D : 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(bearer, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, REGEN, mastered ? 9.0D : 4.0D, AttributeModifier.Operation.ADD_VALUE);
        // This is a negative flat addition to the cost multiplier, so a multiplier of 1.0 drops to
        // 0.7, or to 0.5 when mastered.
        setAttr(bearer, TensuraAttributes.MAGIC_COST_MULTIPLIER, CHEAP, mastered ? -0.5D : -0.3D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.CHANT_SPEED, CHANT, mastered ? 3.0D : 1.0D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARN, 9.0D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTER, 9.0D, AttributeModifier.Operation.ADD_VALUE);
        double dodge = mastered ? 40.0D : 25.0D;
        setAttr(bearer, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M, dodge, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P, 100.0D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE, mastered ? 60.0D : 30.0D, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, CRIT, mastered ? 50.0D : 33.0D, AttributeModifier.Operation.ADD_VALUE);
        senseOn(bearer, SENSE, 3.0D);

        // Revelation is held only while the skill is toggled on. The first passives() call after
        // toggling off drops it.
        if (instance.isToggled()) {
            keepExact(bearer, ModEffects.REVELATION, 0);
        } else {
            drop(bearer, ModEffects.REVELATION);
        }
    }

    @Override
    protected void clearPassives(LivingEntity bearer) {
        // Every modifier added in passives() is removed here by its matching id. endSight also
        // cancels an active Future Sight early, so its 100-point boosts do not outlast the skill.
        removeAttr(bearer, TensuraAttributes.MAX_MAGICULE, MP);
        removeAttr(bearer, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, REGEN);
        removeAttr(bearer, TensuraAttributes.MAGIC_COST_MULTIPLIER, CHEAP);
        removeAttr(bearer, TensuraAttributes.CHANT_SPEED, CHANT);
        removeAttr(bearer, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARN);
        removeAttr(bearer, TensuraAttributes.ABILITY_MASTERY_GAIN, MASTER);
        removeAttr(bearer, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, DODGE_M);
        removeAttr(bearer, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, DODGE_P);
        removeAttr(bearer, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE);
        removeAttr(bearer, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, CRIT);
        senseOff(bearer, SENSE, 3.0D);
        drop(bearer, ModEffects.REVELATION);
        endSight(bearer);
    }

    /**
     * Removes only the four SIGHT_* modifiers, which leaves the passive values in place. It is
     * called both by the timer set in sight() and by clearPassives().
     */
    private void endSight(LivingEntity bearer) {
        removeAttr(bearer, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, SIGHT_M);
        removeAttr(bearer, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, SIGHT_P);
        removeAttr(bearer, TensuraAttributes.DODGE_NEGATE_CHANCE, SIGHT_N);
        removeAttr(bearer, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, SIGHT_C);
    }

    // --- Hits dealt while slotted chain a rune strike ----------------------------

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity bearer, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Returns true on every path. The rune strike is only considered while the skill is
        // slotted and on a server level, which the lambda below needs for spawning.
        if (!isInSlot(bearer) || !(bearer.level() instanceof ServerLevel level)) {
            return true;
        }
        // Whether the lambda runs is decided by chain. When it runs, it strikes the hit target
        // with power scaled from 45 and turns the sigil to face the bearer by adding 180 degrees
        // to the bearer's yaw.
        chain(instance, bearer, target, source, 2, () -> {
            float power = scaled(instance, bearer, 45.0F);
            anim(bearer, "mimir_bullet");
            rune(instance, bearer, level, target, power);
            sigil(level, RuneSigilEntity.RUNE, target.getEyePosition(), 1.6F, 14).facing(bearer.getYRot() + 180.0F, 0.0F).motion(0, 4, level.random.nextInt(16)).spawn();
            playAt(bearer, target.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 1.1F, 0.8F);
        });
        return true;
    }

    // Rune Bullet payload: damage plus a Known stack (capped at KNOWN_MAX), shown by a mark.
    private void rune(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level, LivingEntity target, float power) {
        // The damage comes before the stack. The stack count returned by addStack, at most 10,
        // sets the size of the mark.
        hit(instance, bearer, target, MODE_BULLET, power, TensuraDamageTypes.MAGIC_GENERIC, 0.0F);
        int stacks = addStack(target, ModEffects.KNOWN, KNOWN_MAX, KNOWN_TICKS);
        mark(level, target, palette(), stacks, 24);
        motes(level, target.getEyePosition(), 6, 0.25D);
    }

    // --- Melee attacks taken deal extra damage ----------------------------------

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity bearer, DamageSource source, Changeable<Float> amount) {
        // Only player and mob attack damage types are raised by 20%, so 10 damage becomes 12.
        // Every other source passes through unchanged.
        if (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK)) {
            amount.set(amount.get() * 1.2F);
        }
        return true;
    }

    // --- Casting -----------------------------------------------------------------

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level, int mode, float strength) {
        // Every mode other than MODE_SIGHT is treated as the verdict here.
        if (mode == MODE_SIGHT) {
            sight(instance, bearer, level);
        } else {
            verdict(instance, bearer, level);
        }
    }

    @Override
    protected void channelStart(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level) {
        anim(bearer, "mimir_bullet");
        // These durations of 50 or 40 must match the ones in channelTick, or the standing circle
        // would outlast or end before the volley.
        int duration = instance.isMastered(bearer) ? 50 : 40;
        Vec3 look = bearer.getLookAngle();
        Vec3 origin = bearer.getEyePosition().add(look.scale(1.3D));
        circleStanding(instance, bearer, MODE_BULLET, MagicCircleVariant.MENTAL, 3.0F, duration, origin, look);
        playAt(bearer, TensuraSoundEvents.GENERIC_CAST.get(), 1.1F, 1.0F);
        playAt(bearer, ModSounds.RISER.get(), 0.7F, 1.5F);
    }

    @Override
    protected boolean channelTick(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level, int ticks) {
        boolean mastered = instance.isMastered(bearer);
        int interval = mastered ? 3 : 4;
        int duration = mastered ? 50 : 40;
        // Returns false once ticks reaches the duration and true on every earlier tick.
        if (ticks >= duration) {
            return false;
        }
        // The meter falls from full toward zero. For example, tick 10 of 40 shows 0.75.
        meter(bearer, "tensura_ragnarok.meter.rune_bullet", 1.0F - ((float) ticks / duration));
        // Bolts fire only on multiples of the interval. If ticks starts at 0, an unmastered caster
        // fires at 0, 4, … 36, which is ten bolts, and a mastered one fires at 0, 3, … 48, which
        // is seventeen.
        if (ticks % interval != 0) {
            return true;
        }
        float power = scaled(instance, bearer, 24.0F);
        // If no target is found within 48 blocks, the result is null and the bolt flies straight
        // along the look vector.
        LivingEntity target = aimTarget(bearer, 48.0D);
        Vec3 look = bearer.getLookAngle();
        // Alternate the spawn side every four ticks.
        Vec3 side = look.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize().scale((ticks % 8 < 4 ? 1 : -1) * 0.7D);
        Vec3 spawn = bearer.getEyePosition().add(look).add(side).add(0.0D, 0.2D, 0.0D);
        NorseBoltEntity bullet = bolt(level, bearer, NorseBoltEntity.RUNE, spawn, look.scale(1.9D), 0.42F, 28).trail(RagnarokVfx.mote(palette(), 0.8F));
        if (target != null) {
            bullet.homing(target, 0.30D);
        }
        // Power is computed at fire time and captured, so a bolt that lands later uses the value
        // from when it was fired.
        bullet.onHit(struck -> {
            rune(instance, bearer, level, struck, power);
            sigil(level, RuneSigilEntity.STARBURST, struck.getEyePosition(), 1.2F, 6).motion(0, 3, 0.0F).spawn();
            playAt(bearer, struck.position(), ModSounds.IMPACT_CRACK.get(), 0.6F, 1.5F);
        }).spawn();
        // Pitch climbs by 0.03 per tick within each 12-tick cycle. At tick 8 it is 0.9 + 0.24,
        // which is 1.14, before it resets at tick 12.
        playAt(bearer, SoundEvents.AMETHYST_BLOCK_HIT, 0.9F, 0.9F + ((ticks % 12) * 0.03F));
        return true;
    }

    // --- Future Sight: guaranteed dodges and crits, slowing nearby enemies -------

    private void sight(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level) {
        // Lasts 300 ticks when mastered and 200 otherwise. The same value times the boosts, the
        // visuals and the slow pulses.
        int duration = instance.isMastered(bearer) ? 300 : 200;
        anim(bearer, "mimir_sight");
        Vec3 origin = bearer.position();

        // The 100 is added on top of the passive values. For example, a passive melee dodge of 25
        // rises to 125 while Future Sight is active.
        double cap = 100.0D;
        setAttr(bearer, TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, SIGHT_M, cap, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, SIGHT_P, cap, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, TensuraAttributes.DODGE_NEGATE_CHANCE, SIGHT_N, cap, AttributeModifier.Operation.ADD_VALUE);
        setAttr(bearer, ManasCoreAttributes.CRITICAL_ATTACK_CHANCE, SIGHT_C, cap, AttributeModifier.Operation.ADD_VALUE);
        // The boosts stay until this scheduled removal runs, or until clearPassives removes them
        // first.
        later(bearer, level, duration, () -> endSight(bearer));
        // One pulse runs every 20 ticks. A duration of 200 gives ten pulses, from tick 0 to tick
        // 180, and each applies 30 ticks of Slowness at amplifier 2, so the slows overlap. Each
        // pulse reads the bearer's position when it runs, so the area moves with the bearer.
        for (int tick = 0; tick < duration; tick += 20) {
            later(bearer, level, tick, () -> {
                for (LivingEntity entity : enemiesIn(bearer, bearer.position(), 8.0D)) {
                    debuff(entity, MobEffects.MOVEMENT_SLOWDOWN, 30, 2);
                }
            });
        }
        // Origin is fixed at cast time, but the eye and ring sigils follow the bearer for the
        // whole duration.
        sigil(level, RuneSigilEntity.EYE, origin.add(0.0D, bearer.getBbHeight() + 0.9D, 0.0D), 1.2F, duration).facing(bearer.getYRot(), 0.0F).motion(0, 8, 0.0F).follow(bearer, 1.3D).spawn();
        sigil(level, RuneSigilEntity.RUNE_RING, origin.add(0.0D, 0.1D, 0.0D), 8.0F, duration).motion(0, 12, 0.2F).follow(bearer, 0.0D).spawn();
        circleAt(instance, bearer, MODE_SIGHT, MagicCircleVariant.MENTAL, 6.0F, origin.add(0.0D, 0.1D, 0.0D), 30);
        aura(bearer, colour(), duration);

        flash(level, origin, 16.0D, 48, 12);
        sigil(level, RuneSigilEntity.SHOCK, origin.add(0.0D, 0.1D, 0.0D), 9.0F, 22).motion(0, 18, 2.0F).spawn();
        playAt(bearer, ModSounds.MIMIR_SIGHT.get(), 1.7F, 1.0F);
        playAt(bearer, TensuraSoundEvents.COERCION.get(), 1.1F, 1.1F);
    }

    // --- Mimir's Verdict: strike enemies around the aimed point, consuming Known stacks

    private void verdict(ManasSkillInstance instance, LivingEntity bearer, ServerLevel level) {
        float power = scaled(instance, bearer, 150.0F);
        anim(bearer, "mimir_verdict");
        aura(bearer, colour(), 50);
        Vec3 origin = bearer.getEyePosition().add(bearer.getLookAngle().scale(2.0D));
        circleStanding(instance, bearer, MODE_VERDICT, MagicCircleVariant.MENTAL, 4.2F, 26, origin, bearer.getLookAngle());
        sigil(level, RuneSigilEntity.GYRO, bearer.position().add(0.0D, 1.2D, 0.0D), 2.2F, 24).motion(0, 6, 0.0F).follow(bearer, 0.6D).spawn();
        playAt(bearer, ModSounds.RISER.get(), 1.1F, 1.2F);
        playAt(bearer, TensuraSoundEvents.COERCION.get(), 1.4F, 0.7F);

        // The point and the list of enemies within 7 blocks of it are fixed now. Enemies that
        // arrive during the delay are not struck, and listed ones that walk away are still hit.
        Vec3 point = aimed(bearer, 34.0D);
        List<LivingEntity> marked = enemiesIn(bearer, point, 7.0D);
        for (LivingEntity entity : marked) {
            sigil(level, RuneSigilEntity.EYE, entity.position().add(0.0D, entity.getBbHeight() + 3.4D, 0.0D), 2.2F, 30).facing(bearer.getYRot() + 180.0F, 0.0F).motion(0, 6, 0.0F).spawn();
            circleAt(instance, bearer, MODE_VERDICT, MagicCircleVariant.MENTAL, 3.4F, entity.position().add(0.0D, 0.1D, 0.0D), 30);
            // The 14-tick pin matches the 14-tick delay before the strike below.
            pin(level, entity, 14);
        }

        later(bearer, level, 14, () -> {
            flash(level, point, 28.0D, 52, 8);
            for (LivingEntity entity : marked) {
                // Targets that died during the delay are skipped, so they get no visuals and no
                // damage.
                if (!entity.isAlive()) {
                    continue;
                }
                int known = stacks(entity, ModEffects.KNOWN);
                // Known is read before it is removed. With 3 stacks, damage is scaled(150) + 3 ×
                // scaled(40), and with no stacks it is just scaled(150).
                float damage = power + scaled(instance, bearer, 40.0F) * known;
                // Removing the effect uses up all the stacks, so a second verdict gets no bonus
                // until new runes land.
                entity.removeEffect(ModEffects.KNOWN);
                // Visuals scale with the number of Known stacks consumed.
                sigil(level, RuneSigilEntity.BEAM, entity.position().add(0.0D, entity.getBbHeight() + 3.4D, 0.0D), 0.5F + known * 0.08F, 12).end(entity.position()).spawn();
                sigil(level, RuneSigilEntity.RUNE_RING, entity.position().add(0.0D, 0.1D, 0.0D), 3.0F + known * 0.4F, 18).motion(0, 6, 0.3F).spawn();
                burst(level, entity.getEyePosition(), ParticleTypes.ENCHANT, 50, 0.7D, 0.4D);
                // The impact radius grows by 0.2 per stack, from 3.5 with no stacks to 5.5 at the
                // cap of 10.
                impact(level, bearer, entity.position(), 3.5F + known * 0.2F, 2);
                hit(instance, bearer, entity, MODE_VERDICT, damage, TensuraDamageTypes.MIND_CRUSH, 1.0F);
                // Uses the same stack-boosted damage value as the hit just before it.
                rend(instance, bearer, entity, MODE_VERDICT, 0.03F, damage);
            }
            playAt(bearer, point, ModSounds.MIMIR_VERDICT.get(), 2.0F, 1.0F);
            playAt(bearer, point, SoundEvents.ELDER_GUARDIAN_CURSE, 0.9F, 1.0F);
        });
    }
}
