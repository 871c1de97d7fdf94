/*
 * Gives a unique skill two passive damage hooks and three cast modes, built on helpers from
 * BaseUniqueSkill such as hit, sigil, later and scaled. When the holder is struck, onTakenDamage
 * spends magicule to absorb part of the hit and sends a capped share back as REFLECTED damage.
 * When the holder strikes, onDamageEntity hands a follow-up light strike to chain. canCast screens
 * the chosen mode before cast dispatches to the lance, prison or hall routine, each of which
 * spawns visuals at once and queues delayed work through later. The hall feeds back into the guard
 * by keeping the BREIDABLIK effect active, which raises the guard ratio.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public class GleamingAuraSkill extends BaseUniqueSkill {
    /**
     * The three mode constants index the matching positions of modes(), costs() and cooldowns().
     * Mode 0 is solar_lance at cost 900 and cooldown 5, mode 1 is prison_of_light at 3500 and 25,
     * and mode 2 is breidablik at 3500 and 45.
     */
    private static final int MODE_LANCE = 0;
    private static final int MODE_PRISON = 1;
    private static final int MODE_HALL = 2;

    /**
     * Shared by canCast and prison, so the target check before casting and the target lookup while
     * casting use the same reach.
     */
    private static final double PRISON_RANGE = 30.0;
    /**
     * Magicule spent per point of guarded damage. For example, 100 incoming damage at guard ratio
     * 0.15 costs 100 × 0.15 × 6 = 90.
     */
    private static final float GUARD_COST = 6f;

    @Override
    protected String[] modes() {
        return new String[]{"solar_lance", "prison_of_light", "breidablik"};
    }

    @Override
    protected double[] costs() {
        return new double[]{900, 3500, 3500};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{5, 25, 45};
    }

    @Override
    protected int palette() {
        return NorsePalette.BALDUR;
    }

    // ------------------------------------------------------------------
    // Passivos
    // ------------------------------------------------------------------

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity,
                                 DamageSource source, Changeable<Float> damage) {
        // Dark or poison sources, or a holder who is already poisoned, take 30% more damage and
        // return at once, so these hits are never guarded or reflected.
        if (isDark(source) || isPoison(source) || isPoisoned(entity)) {
            damage.set(damage.get() * 1.3f);
            return true;
        }

        // Skipping REFLECTED sources stops two holders of this skill from reflecting each other's
        // reflected damage. Self-inflicted hits and sources without a living attacker are also
        // left unchanged.
        if (!isInSlot(entity) || source.is(TensuraDamageTypes.REFLECTED)
                || !(source.getEntity() instanceof LivingEntity attacker) || attacker == entity) {
            return true;
        }

        boolean master = instance.isMastered(entity);
        float amount = damage.get();
        // The guard is total when the attacker's max EP is below half of the holder's, or below
        // 65% once mastered. For example, an unmastered holder with 10000 max EP treats an
        // attacker at 4999 as overpowered.
        boolean overpowered = EnergyHelper.getMaxEP(attacker)
                < EnergyHelper.getMaxEP(entity) * (master ? 0.65 : 0.5);
        // Otherwise the guard takes 15% of the hit, or 35% while the BREIDABLIK effect applied by
        // the hall mode is active.
        float guardRatio = overpowered ? 1f : (entity.hasEffect(ModEffects.BREIDABLIK) ? 0.35f : 0.15f);

        IExistence ep = TensuraStorages.getExistenceFrom(entity);
        double cost = amount * guardRatio * GUARD_COST;
        // If the pool cannot pay the full cost, nothing is spent, reflected or reduced.
        if (ep.getMagicule() < cost) {
            return true;
        }
        ep.setMagicule(ep.getMagicule() - cost);
        ep.markDirty();

        // Reflected damage is 20% of the hit (35% when mastered), capped by the scaled value of
        // 200. For example, 100 incoming damage on an unmastered holder reflects min(20, cap).
        float back = Math.min(amount * (master ? 0.35f : 0.2f), scaled(instance, entity, 200f));
        hit(instance, entity, attacker, MODE_LANCE, back, TensuraDamageTypes.REFLECTED, 0f);

        if (entity.level() instanceof ServerLevel level) {
            // The unit vector toward the attacker places the shield sigil 0.7 blocks out on that
            // side, at 55% of the holder's height.
            Vec3 to = attacker.position().subtract(entity.position()).normalize();
            sigil(level, RuneSigilEntity.SHIELD, entity.position().add(0, entity.getBbHeight() * 0.55, 0).add(to.scale(0.7)),
                            .5f, 5)
                    .facing(entity.getYRot() + yawTo(entity, attacker), 0)
                    .motion(0, 2, 0)
                    .spawn();
        }
        playAt(entity, SoundEvents.AMETHYST_BLOCK_CHIME, .8f, 1.6f);

        // A fully guarded hit returns false without changing the damage value. A partial guard
        // lets the remainder through, so 100 damage at ratio 0.15 continues as 85.
        if (overpowered) {
            return false;
        }
        damage.set(amount * (1f - guardRatio));
        return true;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity,
                                  LivingEntity target, DamageSource source, Changeable<Float> damage) {
        // Only a holder with the skill in a slot, on a ServerLevel, triggers anything. The
        // outgoing damage value itself is never changed here.
        if (!isInSlot(entity) || !(entity.level() instanceof ServerLevel level)) return true;

        // The callback handed to chain deals scaled 70 light damage and 40 ticks of flashed
        // blindness to the target. It also heals the holder for 5% of max health, or 8% when
        // mastered. The method returns true whether or not the callback runs.
        chain(instance, entity, target, source, 3, () -> {
            float dmg = scaled(instance, entity, 70f);
            anim(entity, "baldur_lance");
            // The point is captured before the hit, so the visuals land where the target stood
            // when it was struck.
            Vec3 point = target.position();
            hit(instance, entity, target, MODE_LANCE, dmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0f);
            debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.FLASHED_BLINDNESS), 40, 0);
            entity.heal(entity.getMaxHealth() * (instance.isMastered(entity) ? 0.08f : 0.05f));
            sigil(level, RuneSigilEntity.PILLAR, point, 1.1f, 14).motion(0, 4, 16f).spawn();
            sigil(level, RuneSigilEntity.RUNE_RING, point.add(0, .1, 0), 3f, 14).motion(0, 6, .3f).spawn();
            impact(level, entity, point, 3.5f, 1);
            playAt(entity, point, ModSounds.BALDUR_LANCE.get(), 1.3f, 1.1f);
        });
        return true;
    }

    private static float yawTo(LivingEntity from, LivingEntity to) {
        Vec3 v = to.position().subtract(from.position());
        // Negated atan2(dx, dz) in degrees is Minecraft's absolute yaw toward the target; a target
        // along +x gives -90. Subtracting the holder's yaw makes the result relative, and
        // onTakenDamage adds getYRot back so the shield sigil faces the attacker in world terms.
        return (float) -Math.toDegrees(Math.atan2(v.x, v.z)) - from.getYRot();
    }

    // ------------------------------------------------------------------
    // Ativas
    // ------------------------------------------------------------------

    @Override
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Only the prison needs a target in view within 30 blocks; every other mode passes.
        if (mode == MODE_PRISON && lookedAt(entity, PRISON_RANGE) == null) {
            notify(entity, "tensura_ragnarok.no_target");
            return false;
        }
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level,
                        int mode, float strength) {
        switch (mode) {
            case MODE_LANCE -> lance(instance, entity, level);
            case MODE_PRISON -> prison(instance, entity, level);
            // The default branch covers MODE_HALL and any other mode value.
            default -> hall(instance, entity, level);
        }
    }

    // 1. Lança Solar
    private void lance(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float dmg = scaled(instance, entity, 130f);
        boolean master = instance.isMastered(entity);

        anim(entity, "baldur_lance");
        circleAhead(instance, entity, MODE_LANCE, MagicCircleVariant.LIGHT, 2.8f, 1f, 16);
        sigil(level, RuneSigilEntity.SUN, entity.getEyePosition().add(entity.getLookAngle().scale(1.6)), 1.9f, 15)
                .facing(entity.getYRot(), entity.getXRot())
                .motion(0, 7, 0)
                .spawn();
        playAt(entity, ModSounds.RISER.get(), .7f, 1.6f);

        // The homing target is chosen at cast time, but the bolts read the look direction only
        // when they fire 7 ticks later, so the caster can still turn during the wind-up.
        LivingEntity guided = aimTarget(entity, 40);
        later(entity, level, 7, () -> {
            // Mastery adds two side bolts rotated ±0.16 radians around the vertical axis. They
            // deal half damage, chosen by the off == 0f test inside onHit.
            float[] spread = master ? new float[]{0f, .16f, -.16f} : new float[]{0f};
            for (float off : spread) {
                Vec3 dir = entity.getLookAngle().yRot(off);
                NorseBoltEntity bolt = bolt(level, entity, NorseBoltEntity.SPEAR,
                        entity.getEyePosition().add(dir.scale(.8)), dir.scale(2.6), 1.9f, 20)
                        .pierce(2)
                        .trail(ParticleTypes.END_ROD);
                if (guided != null) {
                    bolt.homing(guided, .3);
                }
                bolt.onHit(victim -> {
                            hit(instance, entity, victim, MODE_LANCE, off == 0f ? dmg : dmg * .5f,
                                    TensuraDamageTypes.LIGHT_ELEMENTAL, 0f);
                            debuff(victim, TensuraMobEffects.getReference(TensuraMobEffects.FLASHED_BLINDNESS), 40, 0);
                            sigil(level, RuneSigilEntity.STARBURST, victim.getEyePosition(), 2.4f, 8).motion(0, 4, 0).spawn();
                        })
                        .onEnd(end -> {
                            impact(level, entity, end, 3.5f, 2);
                            sigil(level, RuneSigilEntity.PILLAR, end, 1.2f, 16).motion(0, 4, 22f).spawn();
                            playAt(entity, end, ModSounds.BALDUR_NOON.get(), 1.3f, 1.2f);
                        })
                        .spawn();
            }
            playAt(entity, ModSounds.BALDUR_LANCE.get(), 1.6f, 1f);
        });
    }

    // 2. Prisão da Luz
    private void prison(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        // The target is looked up again because the one seen in canCast may have left view or
        // range before cast runs. A null result then ends the cast without a message.
        LivingEntity target = lookedAt(entity, PRISON_RANGE);
        if (target == null) return;

        // Mastered holds last 140 ticks and unmastered holds 80. Bosses get half, for example 70
        // ticks against a boss when mastered.
        int durTicks = instance.isMastered(entity) ? 140 : 80;
        if (target.getType().is(Tags.EntityTypes.BOSSES)) {
            durTicks /= 2;
        }
        final int duration = durTicks;

        anim(entity, "baldur_prison");
        Vec3 base = target.position();
        float tickDmg = scaled(instance, entity, 25f);
        float finalDmg = scaled(instance, entity, 150f);
        // The radius scales with target width but never drops below 3. A 0.6-wide target gives
        // 1.8, so 3 is used.
        float radius = Math.max(3f, target.getBbWidth() * 3f);

        circleAt(instance, entity, MODE_PRISON, MagicCircleVariant.BARRIER, radius, base.add(0, .1, 0), duration);
        circleAt(instance, entity, MODE_PRISON, MagicCircleVariant.LIGHT, radius, base.add(0, target.getBbHeight() + 1.2, 0), duration);
        sigil(level, RuneSigilEntity.CAGE, base, Math.max(1.1f, target.getBbWidth()), duration)
                .motion(0, 6, target.getBbHeight() + .8f)
                .follow(target, 0)
                .spawn();
        sigil(level, RuneSigilEntity.SUN, base.add(0, target.getBbHeight() + 2.6, 0), 1.3f, duration)
                .facing(entity.getYRot(), -90f)
                .motion(0, 10, 0)
                .spawn();
        sigil(level, RuneSigilEntity.BEAM, entity.getEyePosition(), .3f, 8).end(target.getEyePosition()).spawn();

        // The pin and ANTI_SKILL get the same duration as the circles and the cage sigil.
        pin(level, target, duration);
        debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), duration, 0);
        hit(instance, entity, target, MODE_PRISON, scaled(instance, entity, 60f), TensuraDamageTypes.LIGHT_ELEMENTAL, 0f);
        impact(level, entity, base, 3.5f, 1);

        // Periodic hits land every 20 ticks strictly before the duration ends. An 80-tick hold
        // hits at 20, 40 and 60; a 40-tick boss hold hits only at 20. The final burst at the full
        // duration takes the place of a last tick.
        for (int t = 20; t < duration; t += 20) {
            later(entity, level, t, () -> {
                // Each delayed step checks that the captured target is still alive, since it may
                // run after the target has died.
                if (!target.isAlive()) return;
                hit(instance, entity, target, MODE_PRISON, tickDmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0f);
                sigil(level, RuneSigilEntity.PILLAR, target.position(), .5f, 10)
                        .motion(0, 3, target.getBbHeight() + 3f)
                        .spawn();
                motes(level, target.getEyePosition(), 10, .4);
                playAt(entity, target.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, .8f, .7f);
            });
        }

        later(entity, level, duration, () -> {
            if (!target.isAlive()) return;
            Vec3 spot = target.position();
            sigil(level, RuneSigilEntity.PILLAR, spot, 2f, 18).motion(0, 4, 32f).spawn();
            impact(level, entity, spot, 7f, 3);
            // The closing blast hits everything within 6 blocks of where the target stands now.
            // Each victim also receives rend with 0.02 and the same final damage.
            blast(instance, entity, spot, 6, MODE_PRISON, finalDmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0f,
                    victim -> rend(instance, entity, victim, MODE_PRISON, .02f, finalDmg));
            playAt(entity, spot, ModSounds.BALDUR_NOON.get(), 1.8f, 1f);
        });

        playAt(entity, base, ModSounds.BALDUR_LANCE.get(), 1.3f, .8f);
        playAt(entity, base, SoundEvents.IRON_DOOR_CLOSE, 1.5f, .5f);
        playAt(entity, base, SoundEvents.BEACON_ACTIVATE, 1.1f, 1.2f);
    }

    // 3. Breidablik
    private void hall(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        boolean master = instance.isMastered(entity);
        // Duration in ticks is seconds × 20: 200 unmastered, 300 mastered.
        int seconds = master ? 15 : 10;
        int duration = seconds * 20;
        double radius = 12;
        float healPct = master ? .05f : .03f;
        float tickDmg = scaled(instance, entity, 55f);

        anim(entity, "baldur_breidablik");
        aura(entity, colour(), duration);
        Vec3 centre = entity.position();
        circleAt(instance, entity, MODE_HALL, MagicCircleVariant.BARRIER, (float) radius, centre.add(0, .1, 0), duration);

        // Eight pillars at π/4 (45°) steps around the 12-block rim. The index k is also passed as
        // the first motion argument.
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4;
            sigil(level, RuneSigilEntity.PILLAR, centre.add(Math.cos(a) * radius, 0, Math.sin(a) * radius), .7f, 40)
                    .motion(k, 8, 16f)
                    .spawn();
        }
        // The dome, sun and rain start 8 ticks after the pillars. They use the centre captured at
        // cast and last the full duration.
        later(entity, level, 8, () -> {
            sigil(level, RuneSigilEntity.DOME, centre, (float) radius, duration).motion(0, 12, 0).spawn();
            sigil(level, RuneSigilEntity.SUN, centre.add(0, 10, 0), 2.6f, duration)
                    .facing(0f, -90f)
                    .motion(0, 16, 0)
                    .spawn();
            sigil(level, RuneSigilEntity.RAIN, centre, (float) radius * .85f, duration).motion(0, 6, 10f).spawn();
            impact(level, entity, centre, (float) radius, 3);
            playAt(entity, ModSounds.BALDUR_NOON.get(), 2f, .9f);
        });

        // Cleansing runs once, at cast, for allies already inside. It removes up to one harmful
        // effect (three when mastered), in the order the copied list holds them.
        for (LivingEntity ally : alliesIn(entity, centre, radius)) {
            // Copy first: removing effects while streaming the live collection would fail
            List.copyOf(ally.getActiveEffects()).stream()
                    .filter(m -> m.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                    .limit(master ? 3 : 1)
                    .forEach(m -> ally.removeEffect(m.getEffect()));
        }
        playAt(entity, ModSounds.BALDUR_HYMN.get(), 1.6f, 1f);
        playAt(entity, TensuraSoundEvents.GENERIC_HEAL.get(), 1.2f, 1f);

        // Pulses fire at 20, 40 … seconds*20 ticks around the cast position centre, which does not
        // follow the caster.
        for (int s = 1; s <= seconds; s++) {
            later(entity, level, s * 20, () -> {
                for (LivingEntity ally : alliesIn(entity, centre, radius)) {
                    // BREIDABLIK lasts 30 ticks and is reapplied every 20, so it stays active
                    // through the hall and lapses 10 ticks after the last pulse. While it lasts,
                    // onTakenDamage raises the guard ratio to 0.35.
                    debuff(ally, ModEffects.BREIDABLIK, 30, 0);
                    ally.heal(ally.getMaxHealth() * healPct);
                }
                blast(instance, entity, centre, radius, MODE_HALL, tickDmg, TensuraDamageTypes.LIGHT_ELEMENTAL, 0f, victim -> {
                    // Each victim is pushed straight away from the centre at 0.7 speed with 0.15
                    // upward. Setting hurtMarked makes the server send the new velocity to the
                    // client.
                    victim.setDeltaMovement(victim.position().subtract(centre).normalize().scale(.7).add(0, .15, 0));
                    victim.hurtMarked = true;
                    debuff(victim, MobEffects.GLOWING, 30, 0);
                });
                // Each pulse ends with 24 END_ROD particles one block above the fixed centre.
                burst(level, centre.add(0, 1, 0), ParticleTypes.END_ROD, 24, 5, .02);
            });
        }
    }
}
