/*
 * A lightning-themed unique skill with three cast modes, a melee proc, damage hooks and attribute
 * passives. cast dispatches by mode index to javelin, step or wrath, and wrath is also the charge
 * mode, so it receives the charge as its strength. onDamageEntity boosts outgoing lightning damage
 * and, on a server-side melee swing, adds a bonus hit and hands thunderclap to chain as a
 * callback. onTakenDamage cancels incoming lightning while the skill is slotted and scales up
 * poison damage. passives and clearPassives share the ARM modifier key, so whatever passives
 * applies, clearPassives removes.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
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

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * ═════════════════════════════════════════════════════════════════════
 * THUNDER · THUNDERLORD (Thor)
 * ─────────────────────────────────────────────────────────────────────
 * Modes: 0 JAVELIN · 1 WRATH OF THOR · 2 THUNDER STEP
 * Identity: lightning counter-strike thunderclaps, homing chain arcs,
 *           charged storm wrath (mode 1).
 * ═════════════════════════════════════════════════════════════════════
 */
public class ThunderlordSkill extends BaseUniqueSkill {
    /**
     * Mode numbers index the modes, costs and cooldowns arrays together, so mode 1 is
     * wrath_of_thor with cost 3500 and cooldown 24.
     */
    private static final int MODE_JAVELIN = 0, MODE_WRATH = 1, MODE_STEP = 2;
    /**
     * One key for the attack speed modifier, which lets passives replace it and clearPassives
     * remove it by the same id.
     */
    private static final ResourceLocation ARM = rl("thor_arm");

    @Override
    protected String[] modes() {
        // The order here fixes each mode's number; the costs and cooldowns arrays must keep the
        // same order and length.
        return new String[]{"thunder_javelin", "wrath_of_thor", "thunder_step"};
    }

    @Override
    protected double[] costs() {
        // Costs by mode index: javelin 800, wrath 3500, step 400.
        return new double[]{800, 3500, 400};
    }

    @Override
    protected int[] cooldowns() {
        // Cooldowns by mode index: javelin 5, wrath 24, step 3.
        return new int[]{5, 24, 3};
    }

    @Override
    protected int palette() {
        return NorsePalette.THOR;
    }

    @Override
    protected int chargeMode() {
        // The charge gathered for this mode reaches cast as strength and becomes the charge
        // argument of wrath.
        return MODE_WRATH;
    }

    @Override
    protected String chargeAnim() {
        return "thor_charge";
    }

    /**
     * Vanilla lightning bolts are not in this set, so onTakenDamage checks
     * DamageTypes.LIGHTNING_BOLT on its own.
     */
    private static boolean isLightning(DamageSource source) {
        return source.is(TensuraDamageTypes.LIGHTNING_ELEMENTAL)
                || source.is(TensuraDamageTypes.LIGHTNING)
                || source.is(TensuraDamageTypes.THUNDER_BREATH);
    }

    @Override
    protected void passives(ManasSkillInstance skill, LivingEntity user) {
        boolean mastered = skill.isMastered(user);
        // The multiplier is applied to the total, so unmastered attack speed becomes 1.15 times
        // and mastered 1.25 times.
        setAttr(user, Attributes.ATTACK_SPEED, ARM, mastered ? 0.25 : 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // The effect level is 0 when unmastered and 1 when mastered.
        keep(user, MobEffects.DAMAGE_BOOST, mastered ? 1 : 0);
    }

    @Override
    protected void clearPassives(LivingEntity user) {
        removeAttr(user, Attributes.ATTACK_SPEED, ARM);
        drop(user, MobEffects.DAMAGE_BOOST);
    }

    /**
     * Returns true on every path; only the damage value is changed.
     */
    public boolean onDamageEntity(ManasSkillInstance skill, LivingEntity user, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        if (!isInSlot(user)) return true;
        // Any lightning source is boosted before the swing check, for example 8 becomes 10.
        if (isLightning(source)) damage.set(damage.get() * 1.25f);
        // Only melee swings on the server go on to the proc.
        if (!isSwing(source, user) || !(user.level() instanceof ServerLevel level)) return true;
        boolean mastered = skill.isMastered(user);
        // The bonus reads the already boosted value: with 10 damage, a mastered user adds 5 and an
        // unmastered one 3.5.
        hit(skill, user, target, 0, damage.get() * (mastered ? 0.5f : 0.35f), TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0);
        burst(level, target.position().add(0, target.getBbHeight() * 0.6, 0), ParticleTypes.ELECTRIC_SPARK, 6, 0.3, 0.15);
        // thunderclap runs only through chain, which is given 3 and the callback.
        chain(skill, user, target, source, 3, () -> thunderclap(skill, user, target, level));
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance skill, LivingEntity user, DamageSource source, Changeable<Float> damage) {
        // Returning false when slotted cancels the hit, so the poison scaling below never runs for
        // lightning.
        if (isInSlot(user) && (isLightning(source) || source.is(DamageTypes.LIGHTNING_BOLT))) return false;
        // There is no slot check, so poison sources or a poisoned user always take 1.3 times
        // damage, for example 10 becomes 13.
        if (isPoison(source) || isPoisoned(user)) damage.set(damage.get() * 1.3f);
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance skill, LivingEntity user, ServerLevel level, int mode, float strength) {
        // Any mode other than 0 or 2 falls through to wrath, including 1.
        switch (mode) {
            case MODE_JAVELIN -> javelin(skill, user, level);
            case MODE_STEP -> step(skill, user, level);
            default -> wrath(skill, user, level, strength);
        }
    }

    // ───── Thunderclap ─────────────────────────────────────────────────
    private void thunderclap(ManasSkillInstance skill, LivingEntity user, LivingEntity target, ServerLevel level) {
        float dmg = physical(skill, user, 90);
        boolean mastered = skill.isMastered(user);
        anim(user, "thor_thunderclap");
        Vec3 at = target.position();
        circleAt(skill, user, 0, MagicCircleVariant.LIGHTNING, 3.4f, at.add(0, 0.1, 0), 14);
        sigil(level, RuneSigilEntity.HAMMER, at, 1.5f, 9).motion(0, 3, 9).spawn();
        // shock impulse outward + stun
        strikeFx(level, at);
        impact(level, user, at, 5f, 2);
        // Each hit entity is paralysed for 30 and pushed away from the strike point at speed 0.6
        // with 0.3 upward. An entity standing exactly at the point normalizes to a zero vector and
        // gets only the upward push. Setting hurtMarked makes the new velocity reach the client.
        blast(skill, user, at, 5, 0, dmg, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, e -> {
            debuff(e, TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 30, 0);
            e.setDeltaMovement(e.position().subtract(at).normalize().scale(0.6).add(0, 0.3, 0));
            e.hurtMarked = true;
            rend(skill, user, e, 0, 0.02f, dmg);
        });
        if (mastered) {
            // Squared distance above 25 means farther than 5, which is the blast radius, so up to
            // 3 enemies between 5 and 12 away are hit here and not by the blast.
            List<LivingEntity> extra = enemiesIn(user, at, 12.0).stream().filter(e -> e.distanceToSqr(at) > 25).limit(3).toList();
            for (LivingEntity e : extra) {
                sigil(level, RuneSigilEntity.LINE, at.add(0, 1, 0), 1f, 8).end(e.position().add(0, e.getBbHeight() * 0.6, 0)).spawn();
                hit(skill, user, e, 0, dmg * 0.5f, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0);
            }
        }
        playAt(user, TensuraSoundEvents.BREATH_THUNDER.get(), 1.4f, 0.9f);
    }

    // ───── MODE 0 — JAVELIN ────────────────────────────────────────────
    private void javelin(ManasSkillInstance skill, LivingEntity user, ServerLevel level) {
        float dmg = scaled(skill, user, 120);
        boolean mastered = skill.isMastered(user);
        // Mastery raises the number of chain arcs from 2 to 4.
        int chain = mastered ? 4 : 2;
        anim(user, "thor_javelin");
        circleAhead(skill, user, MODE_JAVELIN, MagicCircleVariant.LIGHTNING, 2.4f, 1.0f, 14);
        gather(level, user, user.getEyePosition().add(0, 0.7, 0), 1.5f, 8);
        // Three line sigils run at delays 0, 2 and 4, and each reads the user's position when it
        // runs.
        for (int i = 0; i < 3; i++) later(user, level, i * 2, () ->
                sigil(level, RuneSigilEntity.LINE, user.position().add(0, 0.2, 0), 1f, 4).end(user.getEyePosition().add(0, 0.7, 0)).spawn());
        playAt(user, ModSounds.THOR_ARC.get(), 1.2f, 1f);
        // The target is chosen now, before the 8-tick delay; homing is added only if one was
        // found.
        LivingEntity homeTarget = aimTarget(user, 40);
        later(user, level, 8, () -> {
            NorseBoltEntity bolt = shot(level, user, NorseBoltEntity.BOLT, 2.8, 1.6f, 18).pierce(1).trail(ParticleTypes.ELECTRIC_SPARK);
            if (homeTarget != null) bolt.homing(homeTarget, 0.25);
            bolt.onHit(target -> {
                hit(skill, user, target, MODE_JAVELIN, dmg, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0);
                debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 16, 0);
                strikeFx(level, target.position());
                impact(level, user, target.position(), 3.5f, 2);
                // chain arcs
                Vec3 from = target.position().add(0, target.getBbHeight() * 0.6, 0);
                // The delay is held in a one-element array so the lambda can advance it: arcs fire
                // at 2, 4, 6 and so on, which is 2 through 8 when mastered.
                int[] delay = {2};
                // The struck target is excluded, so the arcs reach only other enemies within 9.
                enemiesIn(user, target.position(), 9.0).stream().filter(e -> e != target).limit(chain).forEach(next -> {
                    later(user, level, delay[0], () -> {
                        sigil(level, RuneSigilEntity.LINE, from, 1f, 8).end(next.position().add(0, next.getBbHeight() * 0.6, 0)).spawn();
                        sigil(level, RuneSigilEntity.STARBURST, next.getEyePosition(), 1.6f, 7).motion(0, 4, 0).spawn();
                        // Each arc deals half the javelin damage, for example 30 when dmg is 60.
                        hit(skill, user, next, MODE_JAVELIN, dmg * 0.5f, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0);
                        playAt(user, next.position(), ModSounds.THOR_ARC.get(), 0.9f, 1.2f);
                    });
                    delay[0] += 2;
                });
            }).onEnd(end -> impact(level, user, end, 3f, 1)).spawn();
            sigil(level, RuneSigilEntity.STARBURST, user.getEyePosition().add(user.getLookAngle()), 2f, 7).motion(0, 4, 0).spawn();
            playAt(user, ModSounds.THOR_BOLT.get(), 1.4f, 1f);
            playAt(user, SoundEvents.TRIDENT_THUNDER.value(), 0.8f, 1.1f);
            shake(user, 9, 0.02f, 5);
        });
    }

    // ───── MODE 2 — THUNDER STEP ───────────────────────────────────────
    private void step(ManasSkillInstance skill, LivingEntity user, ServerLevel level) {
        boolean mastered = skill.isMastered(user);
        anim(user, "thor_step");
        Vec3 from = user.position().add(0, 1, 0);
        rushHit(skill, user, level, mastered ? 20.0 : 14.0, 1.8, MODE_STEP, scaled(skill, user, 50), TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0,
            e -> {
                debuff(e, TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 12, 0);
                sigil(level, RuneSigilEntity.STARBURST, e.getEyePosition(), 1.6f, 7).motion(0, 4, 0).spawn();
            });
        // This is read after rushHit, so the fissure sigil's size and the spark trail span only the
        // distance moved there. With no movement the size is 0.
        Vec3 to = user.position().add(0, 1, 0);
        streak(level, user, from, to, 0.5f);
        // Four overlapping line sigils with lifetimes of 8 to 11.
        for (int i = 0; i < 4; i++) sigil(level, RuneSigilEntity.LINE, from, 1f, 8 + i).end(to).spawn();
        // spark trail along the path
        for (int i = 0; i <= 5; i++) {
            // Fractions 0, 0.2 up to 1.0 give six bursts that include both ends.
            Vec3 p = from.lerp(to, i / 5.0);
            burst(level, p, ParticleTypes.ELECTRIC_SPARK, 10, 0.3, 0.2);
        }
        // Lowered 0.95 because from and to are one block above the feet; the yaw plus 180 turns it
        // toward the start of the dash.
        sigil(level, RuneSigilEntity.FISSURE, to.add(0, -0.95, 0), (float) from.distanceTo(to), 16).facing(user.getYRot() + 180, 0).motion(0, 4, 0).spawn();
        impact(level, user, to.add(0, -1, 0), 3.5f, 1);
        strikeFx(level, to.add(0, -1, 0));
        // Mastery adds a second strike at the starting point.
        if (mastered) strikeFx(level, from.add(0, -1, 0));
        playAt(user, TensuraSoundEvents.INSTANT_MOVE.get(), 1.2f, 0.9f);
        playAt(user, to, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.5f, 1.3f);
    }

    // ───── MODE 1 — WRATH OF THOR (giant storm) ────────────────────────
    private void wrath(ManasSkillInstance skill, LivingEntity user, ServerLevel level, float charge) {
        boolean mastered = skill.isMastered(user);
        float dmg = scaled(skill, user, 130);
        // A charge of 1 gives 11 strikes when mastered and 8 when not; a charge of 0 gives 3.
        int strikes = Math.round(3 + charge * (mastered ? 8 : 5));
        // Four ticks per strike plus a lead of 8: 3 strikes give 20, and 11 strikes give 52.
        int duration = 8 + strikes * 4;
        anim(user, "thor_wrath");
        aura(user, colour(), duration + 20);
        Vec3 origin = user.position();
        // Raise into the storm clouds — a launch skyward plus slow falling for the descent.
        launch(user, level, new Vec3(0, 0.75, 0), duration + 40);
        debuff(user, MobEffects.SLOW_FALLING, duration, 0);
        // sigil circles on the ground and high above
        circleAt(skill, user, MODE_WRATH, MagicCircleVariant.LIGHTNING, 8f, origin.add(0, 0.1, 0), duration + 10);
        circleAt(skill, user, MODE_WRATH, MagicCircleVariant.LIGHTNING, 13f, origin.add(0, 14, 0), duration + 10);
        sigil(level, RuneSigilEntity.RUNE_RING, origin.add(0, 13.5, 0), 12f, duration + 10).motion(0, 14, 0.3f).spawn();
        // storm clouds
        for (int i = 0; i < 6; i++) later(user, level, i * 6, () ->
                RagnarokVfx.stormCloud(level, origin, 14, 9f, 0.16f, 0.2f, 0.34f));
        // scheduled strikes, prioritising enemies
        List<LivingEntity> enemies = enemiesIn(user, origin, 20.0);
        for (int i = 0; i < strikes; i++) {
            final int idx = i;
            // Strike i runs at 8 + 4i, so the last one lands at duration − 4, before the finale.
            later(user, level, 8 + i * 4, () -> {
                // Strikes cycle through the list: with 2 enemies and 5 strikes the order is A, B,
                // A, B, A.
                LivingEntity tgt = enemies.isEmpty() ? null : enemies.get(idx % enemies.size());
                // A dead target or an empty list puts the strike at a Gaussian offset with a
                // spread of 8 around the origin.
                Vec3 at = tgt != null && tgt.isAlive() ? tgt.position()
                        : origin.add(level.random.nextGaussian() * 8, 0, level.random.nextGaussian() * 8);
                strikeFx(level, at);
                impact(level, user, at, 3f, 1);
                blast(skill, user, at, 3, MODE_WRATH, dmg, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0,
                        e -> rend(skill, user, e, MODE_WRATH, 0.01f, dmg));
            });
        }
        // ground warning before the finale
        later(user, level, duration - 10, () -> sigil(level, RuneSigilEntity.HAMMER, origin, 4f, 14).motion(0, 10, 30).spawn());
        later(user, level, duration, () -> {
            for (int i = 0; i < 4; i++) {
                // 1.57 is about a quarter turn, so the four strikes fall on a ring of radius 4
                // around the origin.
                double ang = i * 1.57;
                strikeFx(level, origin.add(Math.cos(ang) * 4, 0, Math.sin(ang) * 4));
            }
            impact(level, user, origin, 9f, 3);
            // The finale blast has radius 9 and pushes entities outward at 0.9 with 0.5 upward.
            blast(skill, user, origin, 9, MODE_WRATH, dmg, TensuraDamageTypes.LIGHTNING_ELEMENTAL, 0, e -> {
                e.setDeltaMovement(e.position().subtract(origin).normalize().scale(0.9).add(0, 0.5, 0));
                e.hurtMarked = true;
            });
            playAt(user, origin, ModSounds.THOR_WRATH.get(), 2f, 1f);
        });
        // These sounds play at cast time; the finale plays its own sound at the origin later.
        playAt(user, ModSounds.THOR_WRATH.get(), 1.4f, 1.1f);
        playAt(user, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.6f, 0.6f);
    }
}
