/*
 * Implements a three-mode skill: a charged horn blast that marks enemies as Seen and buffs allies,
 * a teleport step, and a volley of homing light bolts. cast receives a mode index that also
 * indexes the parallel modes, costs and cooldowns arrays, so those arrays must stay in the order
 * of the MODE_ constants. passives applies the standing effects and clearPassives undoes them,
 * sharing the NEGATE id and the SENSE key. Seen links the modes: the horn and the chained strike
 * apply it, Step lands behind a Seen target, melee on a Seen target shortens Step's cooldown, and
 * Rainbow Shot homes on Seen enemies when no live aimed target exists.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.phys.Vec3;

/**
 * Heimdall — Gjallarhorn Call.
 */
public class GjallarhornCallSkill extends BaseUniqueSkill {
    /**
     * Indices into modes, costs and cooldowns, e.g. MODE_STEP = 1 selects "bifrost_step", cost
     * 700, cooldown 3.
     */
    private static final int MODE_HORN = 0, MODE_STEP = 1, MODE_SHOT = 2;
    /**
     * 400 ticks is 20 seconds at the standard 20 ticks per second, used for both Seen and Glowing.
     */
    private static final int SEEN_TICKS = 400;

    /**
     * The same id must reach removeAttr so clearPassives takes off the modifier that passives
     * added.
     */
    private static final ResourceLocation NEGATE = rl("heimdall_negate");
    private static final String SENSE = "RagnarokHeimdallSense";

    @Override protected String[] modes() { return new String[]{"gjallarhorn", "bifrost_step", "rainbow_shot"}; }
    @Override protected double[] costs() { return new double[]{2200, 700, 1000}; }
    @Override protected int[] cooldowns() { return new int[]{25, 3, 5}; }
    @Override protected int palette() { return NorsePalette.HEIMDALL; }
    @Override protected int chargeMode() { return MODE_HORN; }
    @Override protected String chargeAnim() { return "heimdall_charge"; }
    @Override protected boolean hasToggle() { return true; }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity user) {
        // Night vision and Revelation follow the toggle each time passives runs, so switching the
        // toggle off drops them without waiting for clearPassives.
        if (instance.isToggled()) { keep(user, MobEffects.NIGHT_VISION, 0);
            keepExact(user, ModEffects.REVELATION, 0); }
        else { drop(user, MobEffects.NIGHT_VISION);
            drop(user, ModEffects.REVELATION); }
        // Sense and dodge negation apply whether or not the skill is toggled.
        senseOn(user, SENSE, 3.0);
        setAttr(user, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE,
                instance.isMastered(user) ? 60.0 : 30.0, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    protected void clearPassives(LivingEntity user) {
        drop(user, MobEffects.NIGHT_VISION);
        drop(user, ModEffects.REVELATION);
        // The 3.0 must match the amount given to senseOn in passives.
        senseOff(user, SENSE, 3.0);
        removeAttr(user, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity user, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Every path returns true; when the skill is not slotted the damage is left unchanged.
        if (!isInSlot(user)) return true;
        float bonus = 0F;
        // swinging at a Seen target shortens the Bifrost Step cooldown by a third of its length
        if (target.hasEffect(ModEffects.SEEN) && isSwing(source, user)) {
            // With a Step cooldown of 3, 3 / 3 = 1, so each swing takes 1 off the remaining Step
            // cooldown, never going below 0.
            instance.setCoolDown(Math.max(0, instance.getCoolDown(MODE_STEP)
                    - Math.max(1, cooldowns()[MODE_STEP] / 3)), MODE_STEP);
        }
        // 64 is a squared distance, so the bonus needs more than 8 blocks; 10 damage becomes 11.5.
        if (target.distanceToSqr(user) > 64D) bonus += 0.15F; // bonus at long range
        damage.set(damage.get() * (1F + bonus));

        // The chained strike spawns entities and effects, so it only runs on the server.
        if (!(user.level() instanceof ServerLevel level)) return true;
        chain(instance, user, target, source, 3, () -> {
            anim(user, "heimdall_shot");
            debuff(target, ModEffects.SEEN, SEEN_TICKS, 0);
            // The chained hit is its own 70-based scaled damage, dealt through MODE_SHOT after the
            // target is marked Seen.
            float dmg = scaled(instance, user, 70);
            hit(instance, user, target, MODE_SHOT, dmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0);
            // The bridge sigil starts above and beside the target and ends at its eyes.
            sigil(level, RuneSigilEntity.BRIDGE, target.position().add(-3, 7, -3), 0.7F, 12)
                    .motion(0, 4, 0).end(target.getEyePosition()).spawn();
            impact(level, user, target.position(), 3, 1);
            playAt(user, target.position(), ModSounds.HEIMDALL_BRIDGE.get(), 1.1F, 1.2F);
        });
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity user,
                                 DamageSource source, Changeable<Float> damage) {
        // Hits from behind are raised by a quarter, so 8 becomes 10.
        if (fromBehind(user, source.getSourcePosition())) damage.set(damage.get() * 1.25F);
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity user, ServerLevel level,
                        int mode, float strength) {
        // Any mode other than 0 or 1 falls through to Rainbow Shot.
        switch (mode) {
            case MODE_HORN -> horn(instance, user, level, strength);
            case MODE_STEP -> step(instance, user, level);
            default -> rainbowShot(instance, user, level);
        }
    }

    /** Gjallarhorn Call: marks enemies as Seen and grants allies Bifrost Blessing. */
    private void horn(ManasSkillInstance instance, LivingEntity user, ServerLevel level, float power) {
        // Charge strength widens the blast; a strength of 0.5 gives 24 + 18 = 42 blocks.
        double radius = 24 + 36 * power;
        int dur = instance.isMastered(user) ? 500 : 300;
        anim(user, "heimdall_horn");
        aura(user, colour(), 70);
        // The centre is fixed at cast time, so the delayed blast searches around where the user
        // stood, while the rings spawn at the user's later position.
        Vec3 center = user.position();
        circleAt(instance, user, MODE_HORN, MagicCircleVariant.HOLY, 7, center.add(0, 0.1, 0), 34);
        gather(level, user, user.getEyePosition().add(user.getLookAngle()), 1.6F, 8);
        // The blast fires 8 ticks after the cast, after the gather effect.
        later(user, level, 8, () -> {
            flash(level, center, radius, 40, 10);
            // Waves of sound roll outward from the user
            for (int i = 0; i < 3; i++) {
                // ring is a final copy for the lambda; rings spawn at 0, 4 and 8 ticks with speeds
                // 0.1, 0.22 and 0.34.
                final int ring = i;
                later(user, level, i * 4, () ->
                        sigil(level, RuneSigilEntity.RUNE_RING, user.position().add(0, 1.4, 0),
                                (float) radius * 0.5F, 18).motion(0, 16, 0.1F + ring * 0.12F).spawn());
            }
            sigil(level, RuneSigilEntity.PILLAR, user.position(), 1.2F, 26).motion(0, 6, 34).spawn();
            // Enemies get Seen plus Glowing for the same 400 ticks.
            for (LivingEntity enemy : enemiesIn(user, center, radius)) {
                debuff(enemy, ModEffects.SEEN, SEEN_TICKS, 0);
                debuff(enemy, MobEffects.GLOWING, SEEN_TICKS, 0);
                mark(level, enemy, palette(), 12, 30);
            }
            for (LivingEntity ally : alliesIn(user, center, radius)) {
                // Mastery raises the blessing amplifier from 0 to 1 and absorption from 4 to 7,
                // and lengthens both from 300 to 500 ticks.
                debuff(ally, ModEffects.BIFROST_BLESSING, dur,
                        instance.isMastered(user) ? 1 : 0);
                debuff(ally, MobEffects.ABSORPTION, dur,
                        instance.isMastered(user) ? 7 : 4);
                sigil(level, RuneSigilEntity.SHIELD, ally.position().add(0, ally.getBbHeight() * 0.6, 0),
                        1.3F, 26).facing(ally.getYRot(), 0).motion(0, 6, 0).follow(ally, 0.6).spawn();
            }
            playAt(user, ModSounds.HEIMDALL_HORN.get(), 2.4F, 1.0F);
            playAt(user, SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(2).value(), 3.0F, 0.6F);
            playAt(user, ModSounds.IMPACT_LOW.get(), 1.6F, 0.8F);
        });
    }

    /** Bifrost Step*/
    private void step(ManasSkillInstance instance, LivingEntity user, ServerLevel level) {
        double range = instance.isMastered(user) ? 50 : 30;
        anim(user, "heimdall_step");
        Vec3 from = user.position();
        Vec3 goal = aimed(user, range);
        LivingEntity target = lookedAt(user, range);
        Vec3 destination;
        // Step only lands behind a target that is already Seen; otherwise it goes to the aimed
        // point.
        if (target != null && target.hasEffect(ModEffects.SEEN)) {
            // Arrive behind a Seen target
            destination = target.position().subtract(target.getLookAngle().multiply(1, 0, 1)
                    .normalize().scale(1.5));
        } else {
            // Stops up to 0.8 blocks short of the aimed point along the user's horizontal look.
            destination = goal.subtract(user.getLookAngle().multiply(0.8, 0, 0.8));
        }
        // standAt adjusts the point before any effect uses it, so departure and arrival visuals
        // agree with the real landing spot.
        destination = standAt(user, destination);
        // Effects at the origin run before the teleport and effects at the destination after it.
        implode(level, from.add(0, 1, 0), 3.2F);
        circleAt(instance, user, MODE_STEP, MagicCircleVariant.SPACE, 2.2F, from.add(0, 0.1, 0), 12);
        sigil(level, RuneSigilEntity.BRIDGE, from.add(0, 0.4, 0), 1.0F, 20).motion(0, 6, 0).end(destination.add(0, 0.4, 0)).spawn();
        playAt(user, from, ModSounds.HEIMDALL_BRIDGE.get(), 1.4F, 1.0F);
        user.teleportTo(destination.x, destination.y, destination.z);
        // Clears fall distance gathered before the jump so landing does not count it.
        user.resetFallDistance();
        explode(level, destination.add(0, 1, 0), 3.2F);
        circleAt(instance, user, MODE_STEP, MagicCircleVariant.SPACE, 2.2F, destination.add(0, 0.1, 0), 12);
        impact(level, user, destination, 3, 1);
        playAt(user, destination, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.2F, 0.6F);
    }

    /** Rainbow Shot — a volley of light bolts that home in on the aimed or Seen targets*/
    private void rainbowShot(ManasSkillInstance instance, LivingEntity user, ServerLevel level) {
        // Damage is computed once at cast and shared by every bolt.
        float dmg = scaled(instance, user, 60);
        int shots = instance.isMastered(user) ? 5 : 3;
        anim(user, "heimdall_shot");
        circleAhead(instance, user, MODE_SHOT, MagicCircleVariant.LIGHT, 2.2F, 1.0F, 20);
        // The primary target and the Seen list are captured at cast; enemies marked later are not
        // added.
        LivingEntity primary = aimTarget(user, 48);
        List<LivingEntity> marked = enemiesIn(user, user.position(), 48).stream()
                .filter(l -> l.hasEffect(ModEffects.SEEN)).toList();
        playAt(user, ModSounds.HEIMDALL_BRIDGE.get(), 1.1F, 1.15F);
        for (int i = 0; i < shots; i++) {
            final int index = i;
            // Bolts launch at ticks 5, 8, 11, and with mastery also 14 and 17.
            later(user, level, 5 + i * 3, () -> {
                // A live primary takes every bolt; otherwise bolts cycle through Seen enemies,
                // e.g. two marked and five shots give 0, 1, 0, 1, 0.
                LivingEntity chase = primary != null && primary.isAlive() ? primary
                        : marked.isEmpty() ? null : marked.get(index % marked.size());
                // Spread fans homing bolts around the look direction: three shots give -0.25, 0
                // and 0.25; unguided bolts fly straight.
                float spread = chase == null ? 0 : (index - (shots - 1) / 2F) * 0.25F;
                Vec3 aim = user.getLookAngle().yRot(spread);
                NorseBoltEntity bolt = bolt(level, user, NorseBoltEntity.ORB,
                        user.getEyePosition().add(user.getLookAngle().scale(0.8)),
                        aim.scale(1.8), 0.8F, 60).trail(RagnarokVfx.mote(palette(), 1F));
                if (chase != null) bolt.homing(chase, 0.35);
                // Each entity the bolt hits takes the shared damage through MODE_SHOT.
                bolt.onHit(e -> {
                    hit(instance, user, e, MODE_SHOT, dmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0);
                    sigil(level, RuneSigilEntity.STARBURST, e.getEyePosition(), 2.0F, 8).motion(0, 4, 0).spawn();
                    motes(level, e.getEyePosition(), 14, 0.4);
                    playAt(user, e.position(), ModSounds.IMPACT_CRACK.get(), 1, 1.3F);
                }).spawn();
                // Pitch rises 0.12 per bolt, from 0.9 upward.
                playAt(user, SoundEvents.AMETHYST_BLOCK_RESONATE, 1F, 0.9F + index * 0.12F);
            });
        }
    }
}
