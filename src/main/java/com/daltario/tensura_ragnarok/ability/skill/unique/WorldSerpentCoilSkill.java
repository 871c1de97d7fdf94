/*
 * A unique skill with three cast modes (homing venom bolts, repeated pulling pulses at an aimed
 * point, and a charged radial burst), plus a toggled scale shell and always-on passives. The base
 * class selects the mode by index, reading name, cost and cooldown from the parallel arrays below
 * and sending the charged mode's strength into cast. Venom stacks on other entities are the shared
 * state: hits, retaliation and blasts add them, and onDamageEntity reads them to amplify damage.
 * passives and clearPassives must use the same four modifier ids and the same scales effect.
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
import io.github.manasmods.tensura.entity.projectile.magic.WaterBallProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Jormungandr's domain: venom that self-amplifies, scaly skin, and tidal coils. */
public class WorldSerpentCoilSkill extends BaseUniqueSkill {

    /**
     * Each index is a position in modes(), costs() and cooldowns(); for example, MODE_COIL (1)
     * selects "tidal_coil", which costs 1400 and has a cooldown of 12.
     */
    private static final int MODE_SPIT = 0;
    private static final int MODE_COIL = 1;
    private static final int MODE_WRATH = 2;

    /**
     * Passed as the second threshold to EnergyHelper.isOutOfEnergy; once that check reports empty,
     * passives switches the toggle off.
     */
    private static final double SHELL_UPKEEP = 60.0;
    /**
     * Every venom application calls addStack with this cap and this tick count.
     */
    private static final int VENOM_MAX = 5;
    private static final int VENOM_TICKS = 120;

    /**
     * Each id is written by setAttr in passives and removed by removeAttr in clearPassives, so
     * both methods must keep using the same ids.
     */
    private static final ResourceLocation KNOCK = rl("serpent_knockback");
    private static final ResourceLocation HEALTH = rl("serpent_health");
    private static final ResourceLocation BREATH = rl("serpent_breath");
    private static final ResourceLocation SWIM = rl("serpent_swim");

    @Override protected String[] modes() {
        return new String[]{"venom_spit", "tidal_coil", "serpents_wrath"};
    }

    /**
     * The array lengths must match modes(), because each mode reads its own index.
     */
    @Override protected double[] costs() { return new double[]{900, 1400, 3200}; }
    @Override protected int[] cooldowns() { return new int[]{5, 12, 22}; }
    @Override protected int palette() { return NorsePalette.JORMUNGANDR; }
    @Override protected boolean hasToggle() { return true; }
    /**
     * Only wrath is charged, and its strength reaches cast as the charge that scales wrath's
     * damage and ball size.
     */
    @Override protected int chargeMode() { return MODE_WRATH; }
    @Override protected String chargeAnim() { return "serpent_charge"; }

    private static void venom(LivingEntity target) {
        addStack(target, ModEffects.VENOM, VENOM_MAX, VENOM_TICKS);
    }

    /**
     * The attributes are set before the toggle check, so they apply whether or not the shell is
     * on.
     */
    @Override protected void passives(ManasSkillInstance instance, LivingEntity self) {
        boolean mastered = instance.isMastered(self);
        setAttr(self, Attributes.KNOCKBACK_RESISTANCE, KNOCK, mastered ? 1.0 : 0.6,
                AttributeModifier.Operation.ADD_VALUE);
        // ADD_MULTIPLIED_TOTAL scales the final value: 20 max health becomes 24 at 0.2, or 28 when
        // mastered.
        setAttr(self, Attributes.MAX_HEALTH, HEALTH, mastered ? 0.4 : 0.2,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(self, Attributes.OXYGEN_BONUS, BREATH, 20, AttributeModifier.Operation.ADD_VALUE);
        setAttr(self, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM, 1.0,
                AttributeModifier.Operation.ADD_VALUE);

        // When untoggled, the scales are dropped and the method returns before the upkeep check,
        // so no energy is tested.
        if (!instance.isToggled()) { drop(self, ModEffects.SERPENT_SCALES); return; }
        // Running out of energy turns the toggle off and marks the instance dirty; the scales stay
        // until the next passives call, which takes the untoggled branch and drops them.
        if (EnergyHelper.isOutOfEnergy(self, 0.0, SHELL_UPKEEP)) {
            instance.setToggled(false);
            instance.markDirty();
            return;
        }
        keep(self, ModEffects.SERPENT_SCALES, 0);
        // Mastery heals 1% of max health on each call, e.g. 0.28 for 28 max health.
        if (mastered) self.heal(self.getMaxHealth() * 0.01f);
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity self) {
        // Only visuals and sound follow, so a client-side call returns immediately.
        if (!(self.level() instanceof ServerLevel sl)) return;
        anim(self, "serpent_shed");
        Vec3 at = self.position();
        sigil(sl, RuneSigilEntity.SHIELD, at.add(0, 1.2, 0), 1.3f, 24)
                .facing(self.getYRot(), 0).motion(0, 8, 0)
                .follow(self, 0.6).spawn();
        circleAt(instance, self, 0, MagicCircleVariant.BARRIER, 3.5f,
                at.add(0, 0.1, 0), 22);
        ring(sl, at, 5);
        playAt(self, SoundEvents.ARMOR_EQUIP_TURTLE.value(), 1.5f, 0.6f);
    }

    /**
     * Undoes exactly what passives applies.
     */
    @Override protected void clearPassives(LivingEntity self) {
        removeAttr(self, Attributes.KNOCKBACK_RESISTANCE, KNOCK);
        removeAttr(self, Attributes.MAX_HEALTH, HEALTH);
        removeAttr(self, Attributes.OXYGEN_BONUS, BREATH);
        removeAttr(self, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM);
        drop(self, ModEffects.SERPENT_SCALES);
    }

    /* ---- immunity to poison and venom ---- */

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity,
                                 Entity source, Changeable<MobEffectInstance> effect) {
        // Because && binds tighter than ||, this is true for an empty effect and false only when
        // the effect is poison or venom.
        return effect.isEmpty() || !effect.get().is(MobEffects.POISON)
                && !effect.get().is(ModEffects.VENOM);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity self,
                                  LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Neither the amplification nor the venom application happens unless the skill is in a
        // slot.
        if (!isInSlot(self)) return true;
        // Stacks are read before this hit adds one: 3 stacks give ×1.15, so 20 damage becomes 23.
        amount.set(amount.get() * (1f + 0.05f * stacks(target, ModEffects.VENOM)));
        venom(target);
        if (!(self.level() instanceof ServerLevel sl)) return true;
        chain(instance, self, target, source, 3, () -> {
            // Evaluated inside the callback after venom(target) has run, so this hit's stack is
            // counted; with 4 stacks the damage is physical(55) + 4 × scaled(12).
            float damage = physical(instance, self, 55f) + scaled(instance, self, 12f) * stacks(target, ModEffects.VENOM);
            anim(self, "serpent_spit");
            Vec3 at = target.position();
            circleAt(instance, self, 1, MagicCircleVariant.WATER, 2.6f,
                    at.add(0, 0.1, 0), 12);
            sigil(sl, RuneSigilEntity.SPIKES, at, 3f, 14).motion(0, 3, 2.6f).spawn();
            spray(sl, target.getEyePosition(), ParticleTypes.SPLASH, 40, 0.5, 0.5);
            impact(sl, self, at, 3.5f, 1);
            // Every entity the blast hits also gains a venom stack.
            blast(instance, self, at, 3.5, 0, damage, TensuraDamageTypes.CORROSION, 0f,
                    e -> venom(e));
            playAt(self, at, TensuraSoundEvents.BREATH_WATER.get(), 1f, 1.3f);
        });
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity self,
                                 DamageSource source, Changeable<Float> amount) {
        /* ice damage hurts harder */
        if (source.is(TensuraDamageTypes.ICE_ELEMENTAL) || source.is(TensuraDamageTypes.ICE_BREATH)) {
            // The ice check comes first and returns, so the 1.4× increase applies even out of a
            // slot, and the hit skips both the reduction and the retaliation.
            amount.set(amount.get() * 1.4f);
            return true;
        }
        if (!isInSlot(self)) return true;
        // The multiplier is 0.75, or 0.6 when mastered; the scales take 0.30 off that, giving 0.45
        // or 0.30, so 10 damage with mastery and scales becomes 3.
        float reduction = instance.isMastered(self) ? 0.6f : 0.75f;
        if (self.hasEffect(ModEffects.SERPENT_SCALES)) reduction -= 0.30f;
        amount.set(amount.get() * reduction);
        // Retaliation needs the direct entity to be a living attacker other than self; a
        // projectile as the direct entity gets no venom.
        if (source.getDirectEntity() instanceof LivingEntity attacker && attacker != self) {
            venom(attacker);
            // Active scales add a second stack to the attacker.
            if (self.hasEffect(ModEffects.SERPENT_SCALES)) venom(attacker);
        }
        return true;
    }

    @Override protected void cast(ManasSkillInstance instance, LivingEntity self, ServerLevel level,
                                  int mode, float strength) {
        switch (mode) {
            case MODE_SPIT -> spit(instance, self, level);
            case MODE_COIL -> coil(instance, self, level);
            // Any mode other than 0 or 1 falls through to wrath.
            default -> wrath(instance, self, level, strength);
        }
    }

    /** Venom bolts that home on the aimed target and leave venom where they burst. */
    private void spit(ManasSkillInstance instance, LivingEntity self, ServerLevel level) {
        // Damage and the lock-on target are fixed at cast time, but the bolts fire 6 ticks later
        // along the look angle at that moment.
        float damage = scaled(instance, self, 95f);
        anim(self, "serpent_spit");
        circleAhead(instance, self, MODE_SPIT, MagicCircleVariant.WATER, 2f, 1, 12);
        gather(level, self, self.getEyePosition().add(self.getLookAngle().scale(1.2)), 1.2f, 6);
        playAt(self, TensuraSoundEvents.BREATH_WATER.get(), 1.2f, 0.9f);
        LivingEntity lockOn = aimTarget(self, 40);
        later(self, level, 6, () -> {
            // When mastered, three bolts fan out by ±0.2 radians of yaw; otherwise a single bolt
            // fires straight ahead.
            float[] offsets = instance.isMastered(self) ? new float[]{0f, 0.2f, -0.2f} : new float[]{0f};
            for (float offset : offsets) {
                Vec3 dir = self.getLookAngle().yRot(offset);
                NorseBoltEntity bolt = bolt(level, self, NorseBoltEntity.ORB,
                        self.getEyePosition().add(dir.scale(0.9)), dir.scale(1.5), 1f, 30)
                        .trail(RagnarokVfx.mote(palette(), 1.1f));
                // Without a target, the bolt flies straight.
                if (lockOn != null) bolt.homing(lockOn, 0.12);
                bolt.onHit(t -> {
                    hit(instance, self, t, MODE_SPIT, damage, TensuraDamageTypes.CORROSION, 0f);
                    // A direct hit adds three venom stacks, plus Poison at amplifier 1 for 100
                    // ticks.
                    for (int i = 0; i < 3; i++) venom(t);
                    debuff(t, MobEffects.POISON, 100, 1);
                }).onEnd(end -> {
                    spray(level, end, ParticleTypes.SPLASH, 24, 0.4, 0.4);
                    impact(level, self, end, 2.5f, 1);
                    // Every enemy within 2.5 blocks of the end point gains a stack.
                    for (LivingEntity victim : enemiesIn(self, end, 2.5))
                        venom(victim);
                }).spawn();
            }
            Vec3 mouth = self.getEyePosition().add(self.getLookAngle());
            sigil(level, RuneSigilEntity.STARBURST, mouth, 1.8f, 7).motion(0, 4, 0f).spawn();
            sigil(level, RuneSigilEntity.RUNE_RING, mouth, 1.6f, 9).facing(self.getYRot(), self.getXRot() + 90)
                    .motion(0, 7, 0.3f).spawn();
            burst(level, mouth, ParticleTypes.SPLASH, 20, 0.3, 0.3);
            playAt(self, SoundEvents.LLAMA_SPIT, 1.5f, 0.45f);
            playAt(self, ModSounds.WHOOSH_LOW.get(), 1f, 1.2f);
        });
    }

    /** Repeated water pulses at the aimed point that pull enemies toward its center and slow them. */
    private void coil(ManasSkillInstance instance, LivingEntity self, ServerLevel level) {
        float damage = scaled(instance, self, 40f);
        // Life covers the last pulse plus 10 ticks: 5 rises gives 50 ticks (last pulse at 40), and
        // 8 gives 74 (last at 64).
        int rises = instance.isMastered(self) ? 8 : 5;
        int life = rises * 8 + 10;
        anim(self, "serpent_coil");
        // The point is fixed once, so every pulse centres on it even if the caster turns.
        Vec3 at = aimed(self, 22);
        circleAt(instance, self, MODE_COIL, MagicCircleVariant.WATER, 6f,
                at.add(0, 0.1, 0), life);
        sigil(level, RuneSigilEntity.COIL, at, 3.8f, life).motion(0, 12, 6f).spawn();
        impact(level, self, at, 5f, 1);
        playAt(self, at, ModSounds.SERPENT_SURGE.get(), 1.6f, 1f);
        playAt(self, at, TensuraSoundEvents.SERPENT_HURT.get(), 1.2f, 0.5f);
        // Starting at 1 puts the first pulse at tick 8 rather than straight away.
        for (int tick = 1; tick <= rises; tick++) {
            later(self, level, tick * 8, () -> {
                spray(level, at.add(0, 0.5, 0), ParticleTypes.SPLASH, 30, 0.5, 0.6);
                blast(instance, self, at, 5.5, MODE_COIL, damage, TensuraDamageTypes.WATER_ELEMENTAL, 0f,
                        v -> {
                            // The pull is a velocity of 0.5 toward the centre; an entity exactly
                            // at the centre normalises to zero and stays put, and hurtMarked flags
                            // the velocity change for syncing.
                            v.setDeltaMovement(at.subtract(v.position()).normalize().scale(0.5));
                            v.hurtMarked = true;
                            debuff(v, MobEffects.MOVEMENT_SLOWDOWN, 20, 2);
                        });
                playAt(self, at, SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 0.9f, 0.6f);
            });
        }
    }

    /** A ring of piercing water balls and a wide venomous blast that flings enemies away. */
    private void wrath(ManasSkillInstance instance, LivingEntity self, ServerLevel level, float charge) {
        // The base grows linearly with charge: 90 at 0, 200 at 1, before scaling.
        float damage = scaled(instance, self, 90f + 110f * charge);
        anim(self, "serpent_wrath");
        aura(self, colour(), 60);
        Vec3 at = self.position();
        circleAt(instance, self, MODE_WRATH, MagicCircleVariant.WATER, 10f, at.add(0, 0.1, 0), 34);
        sigil(level, RuneSigilEntity.COIL, at, 6f, 30).motion(0, 12, 9f).spawn();
        gather(level, self, at.add(0, 1.2, 0), 3.5f, 10);
        playAt(self, at, ModSounds.SERPENT_SURGE.get(), 1.3f, 0.95f);
        int rays = instance.isMastered(self) ? 16 : 10;
        later(self, level, 10, () -> {
            for (int i = 0; i < rays; i++) {
                // The rays are spaced evenly around a horizontal circle; with 10 rays, each ray
                // sits 36° from the next.
                Vec3 dir = new Vec3(Math.cos(i * Math.PI * 2 / rays), 0, Math.sin(i * Math.PI * 2 / rays));
                WaterBallProjectile ball = new WaterBallProjectile(level, self);
                ball.setSkill(self, instance, this, MODE_WRATH);
                // Each ball deals a quarter of the blast damage and grows by 0.8 in size per unit
                // of charge.
                ball.setDamage(damage * 0.25f);
                ball.setSize(1.5f + charge * 0.8f);
                ball.setSpeed(1.1f);
                ball.setPiercingEntity(true);
                // Each ball spawns 1.6 blocks out along its ray and 1 block up, so the balls start
                // outside the caster.
                Vec3 spawn = at.add(dir.scale(1.6)).add(0, 1.0, 0);
                ball.setPos(spawn.x, spawn.y, spawn.z);
                ball.shootFromRot(dir);
                level.addFreshEntity(ball);
            }
            for (int i = 0; i < 4; i++) {
                // Four waves face 90° apart, starting from the caster's yaw.
                sigil(level, RuneSigilEntity.SEA_WAVE, at, 6f, 22)
                        .facing(i * 90 + self.getYRot(), 0)
                        .motion(0, 18, 4f).spawn();
            }
            spray(level, at.add(0, 1, 0), ParticleTypes.SPLASH, 110, 0.9, 0.9);
            impact(level, self, at, 11f, 3);
            blast(instance, self, at, 10.0, MODE_WRATH, damage, TensuraDamageTypes.WATER_ELEMENTAL, 0f,
                    e -> {
                        venom(e);
                        venom(e);
                        // Enemies are flung outward at 0.8 with 0.7 of lift; an enemy at the exact
                        // centre gets only the lift.
                        e.setDeltaMovement(e.position().subtract(at).normalize().scale(0.8).add(0, 0.7, 0));
                        e.hurtMarked = true;
                        rend(instance, self, e, MODE_WRATH, 0.02f, damage);
                    });
            playAt(self, ModSounds.SERPENT_WRATH.get(), 2.2f, 1f);
            playAt(self, SoundEvents.ELDER_GUARDIAN_CURSE, 0.8f, 0.5f);
        });
    }
}
