/*
 * Implements a three-mode unique skill: a gap-closing lunge, a delayed area howl, and a timed
 * "Fenris Form" that strengthens everything else while it lasts. The form is not stored in a
 * field; it is the presence of the FENRIS_FORM effect, which unbind applies and which unbound()
 * reads in passives, finish, the damage hooks and onRealTick. Offensive state also lives on
 * entities as effects: FRENZY stacks on the caster raise damage and unlock speed, and GNAWED
 * stacks plus slowness go on targets. The SCALE modifier keyed by FORM_SIZE is added at the chain
 * snap and stripped by onRealTick or clearPassives once the effect is gone.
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
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class UnchainedFurySkill extends BaseUniqueSkill {

    /**
     * Mode indices double as positions in the parallel modes(), costs() and cooldowns() arrays, so
     * reordering one array requires reordering the others and these constants.
     */
    private static final int MODE_LUNGE = 0;
    private static final int MODE_HOWL = 1;
    private static final int MODE_UNBOUND = 2;

    /**
     * Frenzy cap; at the full 10 stacks the 0.04-per-stack damage term in onDamageEntity adds 40%,
     * and passives grants speed from 5 stacks on.
     */
    private static final int FRENZY_MAX = 10;
    private static final int FRENZY_TICKS = 160;
    private static final int GNAW_MAX = 3;
    /**
     * Colour argument handed to aura, both for the form's full duration in unbind and again on
     * every passive call while unbound.
     */
    private static final int FORM_DARK_RED = 0xD06A0008;
    /** Attribute modifier id for the Fenris Form size. */
    private static final ResourceLocation FORM_SIZE = rl("fenrir_form_size");

    @Override
    protected String[] modes() {
        return new String[]{"hunting_lunge", "world_enders_howl", "fenris_unbound"};
    }

    @Override
    protected double[] costs() {
        // Costs indexed by mode: lunge 800, howl 1400, unbound 3000.
        return new double[]{800, 1400, 3000};
    }

    @Override
    protected int[] cooldowns() {
        // Base cooldowns by mode; finish halves the first two while the form is active.
        return new int[]{5, 16, 70};
    }

    @Override
    protected int palette() {
        return NorsePalette.FENRIR;
    }

    // ---------- state helpers ----------

    private static boolean unbound(LivingEntity caster) {
        // Single source of truth for the form, so when the effect expires every form bonus stops
        // at once with no cleanup beyond the scale attribute.
        return caster.hasEffect(ModEffects.FENRIS_FORM);
    }

    private static void gnaw(LivingEntity target, int stacks) {
        // addStack is called once per stack rather than with a count, so three stacks from zero
        // reach the GNAW_MAX cap of 3 and further stacks only meet that cap.
        for (int i = 0; i < stacks; i++) {
            addStack(target, ModEffects.GNAWED, GNAW_MAX, 100);
        }
        // Slowness is applied once per gnaw call regardless of how many stacks were added.
        debuff(target, MobEffects.MOVEMENT_SLOWDOWN, 60, 0);
    }

    // ---------- passives ----------

    @Override
    protected boolean hasToggle() {
        return true;
    }

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity caster) {
        // Frenzy: speed at 5+ stacks or while in Fenris Form
        if (stacks(caster, ModEffects.FRENZY) < 5 && !unbound(caster)) {
            // Speed is removed unless frenzy is at least 5 or the form is active; otherwise it is
            // kept at amplifier 1.
            drop(caster, MobEffects.MOVEMENT_SPEED);
        } else {
            keep(caster, MobEffects.MOVEMENT_SPEED, 1);
        }
        // The toggle drains 1% of max health per passive call, but only while above 10%. With max
        // 100 it drains 1 per call until health is at or below 10, so the drain alone stops near
        // 9–10 and cannot kill.
        if (instance.isToggled() && caster.getHealth() > caster.getMaxHealth() * 0.1F) {
            caster.setHealth(caster.getHealth() - caster.getMaxHealth() * 0.01F);
        }
        if (unbound(caster)) {
            aura(caster, FORM_DARK_RED, 30);
            if (caster.level() instanceof ServerLevel sl) {
                burst(sl, caster.position().add(0, 1.0, 0), RagnarokVfx.mote(palette(), 1.4F), 12, 0.5, 0.03);
            }
            // Mastered form re-applies a 30-tick fear to every enemy within 7 blocks on each
            // passive call, so fear persists only while enemies stay in range.
            if (instance.isMastered(caster)) {
                for (LivingEntity e : enemiesIn(caster, caster.position(), 7.0)) {
                    debuff(e, TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 30, 0);
                }
            }
        }
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity caster) {
        super.onRealTick(instance, caster);
        // Drop the Fenris Form scale once it's no longer active.
        if (caster.tickCount % 10 == 0 && !unbound(caster)) {
            removeAttr(caster, Attributes.SCALE, FORM_SIZE);
        }
    }

    @Override
    protected void finish(ManasSkillInstance instance, LivingEntity caster, int mode, int cooldown) {
        // Fenris Form halves this for Lunge and Howl
        super.finish(instance, caster, mode, (unbound(caster) && mode != MODE_UNBOUND) ? cooldown / 2 : cooldown);
    }

    @Override
    protected void clearPassives(LivingEntity caster) {
        // Clears both form-related leftovers so nothing persists once the skill's passives stop.
        drop(caster, MobEffects.MOVEMENT_SPEED);
        removeAttr(caster, Attributes.SCALE, FORM_SIZE);
    }

    // ---------- combat hooks ----------

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Outside its slot the skill leaves damage untouched and still lets the hit proceed.
        if (!isInSlot(attacker)) {
            return true;
        }
        boolean mastered = instance.isMastered(attacker);
        boolean unbound = unbound(attacker);
        boolean toggled = instance.isToggled();
        // Multipliers add rather than stack: with 5 frenzy, unmastered form and toggle on, mult =
        // 1 + 0.20 + 0.40 + 0.15 = 1.75, so 20 damage becomes 35.
        float mult = 1.0F + 0.04F * stacks(attacker, ModEffects.FRENZY);
        if (unbound) mult += mastered ? 0.60F : 0.40F;
        if (toggled) mult += 0.15F;
        damage.set(damage.get() * mult);

        // Lifesteal uses the already multiplied damage: form plus toggle gives 0.14 × 1.3 = 0.182,
        // so 35 damage would heal 6.37, but the 6% cap limits it to 2.4 at 40 max health.
        float healPct = (unbound ? 0.14F : (mastered ? 0.08F : 0.05F)) * (toggled ? 1.3F : 1.0F);
        attacker.heal(Math.min(damage.get() * healPct, attacker.getMaxHealth() * 0.06F));

        // Only direct swings on the server gain frenzy, gnaw the target, splash and advance the
        // rake chain; other damage just gets the multiplier and heal.
        if (isSwing(source, attacker) && attacker.level() instanceof ServerLevel sl) {
            addStack(attacker, ModEffects.FRENZY, FRENZY_MAX, FRENZY_TICKS);
            gnaw(target, 1);
            if (unbound) {
                sigil(sl, RuneSigilEntity.SLASH, target.position().add(0, target.getBbHeight() * 0.6, 0), 2.6F, 7)
                        .facing(attacker.getYRot(), attacker.getXRot())
                        .motion(0, 4, attacker.getRandom().nextBoolean() ? 30 : -30).spawn();
                // Splash is 40% of the boosted damage, dealt to other enemies within 3.5 blocks of
                // the target, never the target itself.
                float splash = damage.get() * 0.4F;
                for (LivingEntity e : enemiesIn(attacker, target.position(), 3.5)) {
                    if (e != target) {
                        hit(instance, attacker, e, MODE_LUNGE, splash, TensuraDamageTypes.AURA_SLASH, 0);
                    }
                }
            }
            // Chain every 3rd swing into the Feral Rake
            chain(instance, attacker, target, source, 3,
                    () -> feralRake(instance, attacker, target, sl));
            return true;
        }
        return true;
    }

    /** Follow-up rake combo triggered by the swing chain. */
    private void feralRake(ManasSkillInstance instance, LivingEntity caster, LivingEntity target, ServerLevel sl) {
        // Rake damage starts from a base of 85 passed through physical, then drives both the hit
        // and the capped heal below.
        float damage = physical(instance, caster, 85F);
        anim(caster, "fenrir_rake");
        // Two spinning crescent strikes tied to the target.
        rake(sl, caster, target, 1.8F);
        // The second, larger crescent is deferred by 3 through later so the two strikes read as
        // separate swipes.
        later(caster, sl, 3, () -> rake(sl, caster, target, 2.2F));
        impact(sl, caster, target.position(), 3.0F, 1);
        hit(instance, caster, target, MODE_LUNGE, damage, TensuraDamageTypes.AURA_SLASH, 0);
        gnaw(target, 2);
        // Heals 10% of rake damage, capped at 8% of max health.
        caster.heal(Math.min(damage * 0.10F, caster.getMaxHealth() * 0.08F));
        rend(instance, caster, target, MODE_LUNGE, 0.02F, damage);
    }

    private void rake(ServerLevel sl, LivingEntity caster, LivingEntity target, float size) {
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.6, 0);
        // Random spin sign makes successive claw sigils rotate in either direction.
        float spin = caster.getRandom().nextBoolean() ? -24F : 24F;
        // Claw size grows with target width but never shrinks below size: width 2.0 at size 1.8
        // gives 3.6, width 0.6 stays 1.8.
        sigil(sl, RuneSigilEntity.CLAWS, at, size * Math.max(1.0F, target.getBbWidth()), 10)
                .facing(caster.getYRot(), 0).motion(0, 3, spin).spawn();
        sigil(sl, RuneSigilEntity.STARBURST, at, size, 6).motion(0, 3, 0).spawn();
        burst(sl, at, ParticleTypes.DAMAGE_INDICATOR, 8, 0.3, 0.12);
        burst(sl, at, RagnarokVfx.mote(palette(), 1.7F), 14, 0.5, 0.08);
        playAt(target, ModSounds.FENRIR_LUNGE.get(), 1.1F, 1.1F);
        playAt(target, SoundEvents.PLAYER_ATTACK_CRIT, 0.9F, 0.55F);
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity caster, DamageSource source,
                                 Changeable<Float> damage) {
        // Holy light is checked first, so it always takes 30% more and never gets the form's 20%
        // reduction.
        if (isHolyLight(source)) {
            damage.set(damage.get() * 1.3F);
        } else if (unbound(caster)) {
            damage.set(damage.get() * 0.80F); // wolf instincts hold the line
        }
        return true;
    }

    // ---------- abilities ----------

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, ServerLevel sl, int mode, float strength) {
        switch (mode) {
            case MODE_LUNGE -> lunge(instance, caster, sl);
            case MODE_HOWL -> howl(instance, caster, sl);
            // Default routes MODE_UNBOUND and any unexpected index to unbind.
            default -> unbind(instance, caster, sl);
        }
    }

    // ---- Hunting Lunge ----
    private void lunge(ManasSkillInstance instance, LivingEntity caster, ServerLevel sl) {
        float power = physical(instance, caster, 150F);
        anim(caster, "fenrir_lunge");
        // A single wolf blur from where the lunge started to wherever it lands.
        LivingEntity lungeTarget = aimTarget(caster, 24.0);
        Vec3 launchPos = caster.position().add(0, 1.0, 0);
        debris(sl, caster.position(), 1.5, 14);
        if (lungeTarget != null) {
            // ---- TARGET: close on the target and rake it ----
            Vec3 away = caster.position().subtract(lungeTarget.position()).multiply(1, 0, 1).normalize();
            // Lands just outside the target's hitbox: width 0.6 puts the spot 0.3 + 0.8 = 1.1
            // blocks from its centre.
            Vec3 spot = lungeTarget.position().add(away.scale(lungeTarget.getBbWidth() / 2.0F + 0.8));
            Vec3 stand = standAt(caster, new Vec3(spot.x, lungeTarget.getY(), spot.z));
            caster.teleportTo(stand.x, stand.y, stand.z);
            // The teleport would otherwise keep any fall distance built up before the lunge.
            caster.resetFallDistance();

            // one swipe along the path in
            segmentHit(instance, caster, launchPos, spot.add(0, 1.0, 0), 1.6, MODE_LUNGE,
                    power * 0.4F, TensuraDamageTypes.AURA_SLASH, 0, t -> gnaw(t, 1));

            // the rake and rend on the target
            rake(sl, caster, lungeTarget, 2.4F);
            // Same delayed double-rake pattern as feralRake, with larger sizes.
            later(caster, sl, 3, () -> rake(sl, caster, lungeTarget, 2.8F));
            hit(instance, caster, lungeTarget, MODE_LUNGE, power, TensuraDamageTypes.AURA_SLASH, 0);
            gnaw(lungeTarget, 3);
            debuff(lungeTarget, MobEffects.WEAKNESS, 80, 0);
            lungeTarget.setDeltaMovement(lungeTarget.getDeltaMovement().add(0, 0.35, 0));
            // Marks the target so the upward velocity is sent to clients.
            lungeTarget.hurtMarked = true;
            rend(instance, caster, lungeTarget, MODE_LUNGE, 0.02F, power);
            impact(sl, caster, lungeTarget.position(), 3.5F, 1);
        } else {
            // ---- NO TARGET: rush forward and hit everything in the line ----
            rushHit(instance, caster, sl, 14, 1.8, MODE_LUNGE, power, TensuraDamageTypes.AURA_SLASH, 0,
                    t -> gnaw(t, 2));
            // In this branch caster.position() is wherever rushHit left the caster, so the impact
            // and streak end there.
            impact(sl, caster, caster.position(), 3.0F, 1);
        }
        // Drawn after either branch so it spans from the launch point to the final position.
        streak(sl, caster, launchPos, caster.position().add(0, 1.0, 0), 0.8F);
        playAt(caster, ModSounds.FENRIR_LUNGE.get(), 1.5F, 0.9F);
        playAt(caster, SoundEvents.WOLF_GROWL, 1.3F, 0.5F);
    }

    // ---- World-Ender's Howl ----
    private void howl(ManasSkillInstance instance, LivingEntity caster, ServerLevel sl) {
        // Base 95 through scaled; the blast deals it in full and each crescent half of it.
        float per = scaled(instance, caster, 95F);
        boolean mastered = instance.isMastered(caster);
        anim(caster, "fenrir_howl");
        // The detonation point is fixed at cast time, but the shockwave rings and debris read
        // caster.position() when they fire and so follow the caster.
        Vec3 at = caster.position();
        // A dark magic circle gathers power before the howl detonates
        circleAt(instance, caster, MODE_HOWL, MagicCircleVariant.DARK, 8.0F,
                                at.add(0, 0.1, 0), 30);
        gather(sl, caster, at.add(0, 1.6, 0), 3.0F, 9);
        // Detonation waits 9, matching the 9 passed to gather, so the charge-up finishes first.
        later(caster, sl, 9, () -> {
            flash(sl, at, 30.0, 72, 9);
            // two shockwave rings ripple outward
            for (int w = 0; w < 2; w++) {
                // Copies the loop index into a final variable so the delayed lambda can use it.
                final int wave = w;
                // Ring 0 fires immediately and ring 1 after 4, with sizes 9 and 13 and debris
                // radii 6 and 8.
                later(caster, sl, w * 4, () -> {
                    sigil(sl, RuneSigilEntity.SHOCK, caster.position().add(0, 0.1, 0),
                            9.0F + wave * 4.0F, 18).motion(0, 14, 2.6F).spawn();
                    debris(sl, caster.position(), 6 + wave * 2, 16);
                    shake(caster, 20.0, 0.03F, 6);
                });
            }
            sigil(sl, RuneSigilEntity.CRACKS, at, 12.0F, 50).motion(0, 8, 9.0F).spawn();
            int pellets = mastered ? 12 : 8;
            for (int i = 0; i < pellets; i++) {
                // Crescents are evenly spread around a circle: 8 give 45° steps, 12 give 30°; each
                // starts one block out at chest height and flies outward.
                Vec3 dir = new Vec3(Math.cos(i * Math.PI * 2 / pellets), 0, Math.sin(i * Math.PI * 2 / pellets));
                bolt(sl, caster, NorseBoltEntity.CRESCENT, at.add(0, 1.0, 0).add(dir), dir.scale(1.2), 2.2F, 12)
                        .roll(90).pierce(6).trail(RagnarokVfx.mote(palette(), 1.3F))
                        .onHit(t -> hit(instance, caster, t, MODE_HOWL, per * 0.5F,
                                TensuraDamageTypes.DARKNESS_ELEMENTAL, 0)).spawn();
            }
            // Radius 14 blast; mastery lengthens fear from 80 to 120 and raises weakness to
            // amplifier 1.
            blast(instance, caster, at, 14.0, MODE_HOWL, per, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, t -> {
                debuff(t, TensuraMobEffects.getReference(TensuraMobEffects.FEAR), mastered ? 120 : 80, 0);
                debuff(t, MobEffects.DARKNESS, 100, 0);
                debuff(t, MobEffects.WEAKNESS, 100, mastered ? 1 : 0);
            });
            // Allies in the same radius get speed at amplifier 1 for 160.
            for (LivingEntity ally : alliesIn(caster, at, 14.0)) {
                debuff(ally, MobEffects.MOVEMENT_SPEED, 160, 1);
            }
            playAt(caster, ModSounds.FENRIR_HOWL.get(), 2.2F, 1.0F);
            playAt(caster, ModSounds.IMPACT_LOW.get(), 1.8F, 0.8F);
            playAt(caster, SoundEvents.WARDEN_ROAR, 0.8F, 0.7F);
        });
    }

    // ---- Fenris Unbound Form ----
    private void unbind(ManasSkillInstance instance, LivingEntity caster, ServerLevel sl) {
        boolean mastered = instance.isMastered(caster);
        // Form length: 600 mastered, 400 otherwise.
        int duration = mastered ? 600 : 400;
        anim(caster, "fenrir_unbound");
        Vec3 at = caster.position();
        // debuff is used on the caster itself here; the effect's presence is what unbound() tests.
        debuff(caster, ModEffects.FENRIS_FORM, duration, mastered ? 1 : 0);
        aura(caster, FORM_DARK_RED, duration);
        caster.heal(caster.getMaxHealth() * 0.25F);

        // eight chains bind in, then snap into a single pull
        circleAt(instance, caster, MODE_UNBOUND, MagicCircleVariant.DEMON, 9.0F,
                                at.add(0, 0.1, 0), 40);

        sigil(sl, RuneSigilEntity.VORTEX, at, 4.0F, 26).motion(0, 16, 7.0F).spawn();
        // Eight chain lines at π/4 steps on a 6-block circle, each ending at the caster's chest
        // height.
        for (int i = 0; i < 8; i++) {
            double ang = Math.PI * i / 4.0;
            Vec3 tip = at.add(Math.cos(ang) * 6.0, 0.1, Math.sin(ang) * 6.0);
            sigil(sl, RuneSigilEntity.LINE, tip, 1.0F, 18)
                    .motion(0, 2, 1.0F).end(at.add(0, 1.1, 0)).spawn();
        }
        playAt(caster, ModSounds.RISER.get(), 1.4F, 0.8F);
        // Six bursts at delays 0, 3, ... 15, all before the snap at 18.
        for (int i = 0; i < 6; i++) {
            later(caster, sl, i * 3, () -> {
                burst(sl, caster.position().add(0, 1.0, 0), ParticleTypes.SQUID_INK, 14, 0.7, 0.1);
                playAt(caster, SoundEvents.CHAIN_HIT, 1.2F, 0.6F);
            });
        }
        // SNAP
        later(caster, sl, 18, () -> {
            // Fenris Form grows the caster by 25% (mastered 50%) through an
            // Attributes.SCALE modifier; onRealTick removes it once the form ends.
            setAttr(caster, Attributes.SCALE, FORM_SIZE, mastered ? 0.5 : 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            sigil(sl, RuneSigilEntity.HELIX, caster.position(), 3.0F, 24).motion(0, 10, 9.0F).spawn();
            impact(sl, caster, caster.position(), 10.0F, 3);
            // Radius 8 snap with base 120. The knockback replaces the target's velocity with 0.9
            // away from the caster plus 0.35 up; a target exactly at the caster's position gets
            // only the upward part.
            blast(instance, caster, caster.position(), 8.0, MODE_UNBOUND,
                    scaled(instance, caster, 120F), TensuraDamageTypes.DARKNESS_ELEMENTAL, 0, t -> {
                        t.setDeltaMovement(t.position().subtract(caster.position()).normalize().scale(0.9).add(0, 0.35, 0));
                        t.hurtMarked = true;
                    });
            playAt(caster, ModSounds.FENRIR_CHAIN.get(), 1.8F, 1.0F);
            playAt(caster, TensuraSoundEvents.TRANSFORM_BERSERKER.get(), 1.5F, 0.7F);
            playAt(caster, ModSounds.FENRIR_HOWL.get(), 2.0F, 1.05F);
        });
    }
}
