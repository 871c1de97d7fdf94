/*
 * Drives a skill with a kill-fed hoard: onKill adds to a counter in the skill tag, add clamps it
 * to the mastery-dependent cap, onDeath halves it, and passives turns the current count into the
 * Hoard effect plus health and armour modifiers that clearPassives removes again. onDamageEntity
 * reads the same count to scale outgoing damage and may chain into the talon strike. Active use
 * splits three ways: channelStart and channelTick run the breath cone, cast sends gilded scales to
 * scales and everything else to wyrmfire, which waits six ticks before launching its orb and then
 * schedules five delayed damage pulses from the impact point.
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
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Dragon Hoard: kills of worthy foes grow a hoard that boosts health, armour and damage.
 * Modes: a channelled fire breath, gilded scales (self buff) and a charged wyrmfire shot.
 */
public class DragonHoardSkill extends BaseUniqueSkill {
    /**
     * Mode indices double as positions in the parallel modes, costs and cooldowns arrays, so
     * breath costs 1500 with cooldown 8, scales 1400 with 25, and wyrmfire 3200 with 20.
     */
    private static final int MODE_BREATH = 0;
    private static final int MODE_SCALES = 1;
    private static final int MODE_METEOR = 2;

    /** Max EP from which any kill counts towards the hoard. */
    private static final double WORTHY_EP = 100_000;

    /**
     * Tag key shared by pile, add and onDeath; renaming it orphans any hoard already stored under
     * the old key.
     */
    private static final String HOARD = "Hoard";
    /**
     * Modifier ids passed to both setAttr and removeAttr, so passives and clearPassives address
     * the same modifier on each attribute.
     */
    private static final ResourceLocation HEALTH = rl("hoard_health");
    private static final ResourceLocation ARMOUR = rl("hoard_armour");

    @Override
    protected String[] modes() {
        return new String[]{"dragon_breath", "gilded_scales", "wyrmfire"};
    }

    @Override
    protected double[] costs() {
        return new double[]{1500, 1400, 3200};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{8, 25, 20};
    }

    @Override
    protected int palette() {
        return NorsePalette.FAFNIR;
    }

    @Override
    protected int chargeMode() {
        return MODE_METEOR;
    }

    @Override
    protected String chargeAnim() {
        return "fafnir_charge";
    }

    @Override
    protected int channelMode() {
        return MODE_BREATH;
    }

    /** Current hoard size, stored in the skill tag. */
    private static int pile(ManasSkillInstance sk) {
        return sk.getOrCreateTag().getInt(HOARD);
    }

    /** Hoard cap: doubled once the skill is mastered. */
    private static int cap(ManasSkillInstance sk, LivingEntity caster) {
        return sk.isMastered(caster) ? 100 : 50;
    }

    /**
     * Math.min only bounds from above; if the cap falls from 100 to 50 after mastery is lost, a
     * pile of 80 plus 1 is stored as 50.
     */
    private void add(ManasSkillInstance sk, LivingEntity caster, int amount) {
        CompoundTag tag = sk.getOrCreateTag();
        int after = Math.min(cap(sk, caster), tag.getInt(HOARD) + amount);
        tag.putInt(HOARD, after);
        sk.markDirty();
    }

    /**
     * Mirrors the hoard as the Hoard effect (amplifier = pile - 1) and scales
     * max health and armour with the pile.
     */
    @Override
    protected void passives(ManasSkillInstance sk, LivingEntity caster) {
        int pile = pile(sk);
        // The amplifier is zero-based, so a pile of 1 shows as the effect's first level and 50 as
        // its fiftieth.
        if (pile > 0) keepExact(caster, ModEffects.HOARD, pile - 1);
        else drop(caster, ModEffects.HOARD);

        // ADD_MULTIPLIED_TOTAL makes this a percentage of final max health: 50 hoard adds 25
        // percent, 100 hoard adds 50 percent.
        setAttr(caster, Attributes.MAX_HEALTH, HEALTH, pile * 0.005,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Flat armour points: 50 hoard gives 10, 100 gives 20.
        setAttr(caster, Attributes.ARMOR, ARMOUR, pile * 0.2, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    protected void clearPassives(LivingEntity caster) {
        drop(caster, ModEffects.HOARD);
        removeAttr(caster, Attributes.MAX_HEALTH, HEALTH);
        removeAttr(caster, Attributes.ARMOR, ARMOUR);
    }

    /**
     * Grows the hoard on a worthy kill: 5 for a player, 3 for a boss, 1 for a foe with
     * at least WORTHY_EP or at least the caster's max EP. Capped by {@link #cap}.
     */
    @Override
    public void onKill(ManasSkillInstance sk, LivingEntity caster, LivingEntity killed) {
        boolean boss = killed.getType().is(Tags.EntityTypes.BOSSES);
        double ep = EnergyHelper.getMaxEP(killed);
        // The checks run in order, so a player that is also a boss still yields 5; a mob with
        // 120000 max EP yields 1 even against a stronger caster, and one weaker on both counts
        // yields nothing.
        int claimed = killed instanceof Player ? 5
                : boss ? 3
                : (ep >= WORTHY_EP || ep >= EnergyHelper.getMaxEP(caster)) ? 1
                : 0;
        if (claimed == 0) return;
        add(sk, caster, claimed);
        // Effects need a ServerLevel, so on other levels the hoard still grows but only the sound
        // plays.
        if (caster.level() instanceof ServerLevel sl) {
            burst(sl, killed.getEyePosition(), RagnarokVfx.mote(palette(), 1.4F), 16, 0.5, 0.1);
            // A homing bolt drifts from the victim back to the caster.
            Vec3 from = killed.getEyePosition();
            // The wisp's initial velocity is the unit vector toward the caster's eyes scaled to
            // 0.7; homing then keeps steering it in.
            Vec3 drift = caster.getEyePosition().subtract(from).normalize().scale(0.7);
            bolt(sl, caster, NorseBoltEntity.WISP, from, drift, 0.4F, 40).homing(caster, 0.3).spawn();
        }
        playAt(caster, SoundEvents.ARMOR_EQUIP_GOLD.value(), 1f, 1.2f);
    }

    /**
     * While slotted: damage dealt grows with the pile, melee swings ignite the target,
     * and a chained talon strike may follow.
     */
    public boolean onDamageEntity(ManasSkillInstance sk, LivingEntity caster, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        if (!isInSlot(caster)) return true;
        // Outgoing damage grows 0.6 percent per hoard point: 50 hoard multiplies by 1.3, 100 by
        // 1.6.
        amount.set(amount.get() * (1f + 0.006f * pile(sk)));
        if (isSwing(source, caster)) target.igniteForSeconds(2f);
        // talon needs a ServerLevel, so chain is only reached server-side; the ignition above
        // still applies on any level.
        if (!(caster.level() instanceof ServerLevel sl)) return true;
        // The talon strike is handed to chain as a deferred action together with 3, rather than
        // being called here directly.
        chain(sk, caster, target, source, 3, () -> talon(sk, caster, target, sl));
        return true;
    }

    /** While slotted, fire elemental and flame breath damage taken is halved. */
    public boolean onTakenDamage(ManasSkillInstance sk, LivingEntity caster, DamageSource source,
                                 Changeable<Float> amount) {
        if (isInSlot(caster)
                && (source.is(TensuraDamageTypes.FIRE_ELEMENTAL) || source.is(TensuraDamageTypes.FLAME_BREATH)))
            amount.set(amount.get() * 0.5f);
        return true;
    }

    /** Dying halves the hoard. */
    public boolean onDeath(ManasSkillInstance sk, LivingEntity caster, DamageSource source) {
        CompoundTag tag = sk.getOrCreateTag();
        // Integer division rounds down: 7 becomes 3 and 1 becomes 0, at which point the next
        // passives pass drops the Hoard effect and zeroes the modifiers.
        tag.putInt(HOARD, tag.getInt(HOARD) / 2);
        sk.markDirty();
        return true;
    }

    @Override
    protected void cast(ManasSkillInstance sk, LivingEntity caster, ServerLevel sl, int mode, float strength) {
        // Any mode other than MODE_SCALES lands in wyrmfire, including MODE_METEOR with the charge
        // strength passed through.
        if (mode == MODE_SCALES) scales(sk, caster, sl);
        else wyrmfire(sk, caster, sl, strength);
    }

    /**
     * Chained talon strike: physical slash on the target, ignition and venom,
     * and heals the caster for part of the damage.
     */
    private void talon(ManasSkillInstance sk, LivingEntity caster, LivingEntity t, ServerLevel sl) {
        float strike = physical(sk, caster, 90f);
        anim(caster, "fafnir_talon");
        // Aims effects at 60 percent of the target's height rather than its feet.
        Vec3 exactSpot = t.position().add(0, t.getBbHeight() * 0.6, 0);

        // The claw sigil grows with target width but never below 2.6: a 0.6-wide target gets 2.6,
        // a 3-wide one gets 7.8.
        sigil(sl, RuneSigilEntity.CLAWS, exactSpot, 2.6F * Math.max(1f, t.getBbWidth()), 11)
                .facing(caster.getYRot(), 0f).motion(0, 3, 24f).spawn();
        spray(sl, exactSpot, ParticleTypes.FLAME, 30, 0.3, 0.3);
        burst(sl, exactSpot, RagnarokVfx.mote(palette(), 1.6F), 16, 0.5, 0.08);
        impact(sl, caster, t.position(), 3f, 1);
        hit(sk, caster, t, 0, strike, TensuraDamageTypes.AURA_SLASH, 0f);
        t.igniteForSeconds(3f);
        addStack(t, ModEffects.VENOM, 3, 80);
        // Heal 12% of the strike, at most 10% of max health.
        caster.heal(Math.min(strike * 0.12f, caster.getMaxHealth() * 0.1f));
        playAt(caster, exactSpot, ModSounds.FAFNIR_FIRE.get(), 1f, 1.3f);
        playAt(caster, exactSpot, SoundEvents.ENDER_DRAGON_GROWL, 0.5f, 1.1f);
    }

    // ---- Dragon Breath: channelled fire cone ----

    @Override
    protected void channelStart(ManasSkillInstance sk, LivingEntity caster, ServerLevel sl) {
        anim(caster, "fafnir_breath");
        // channelTick derives the duration the same way; the circle and ring lifetimes must match
        // the channel length or they outlive or cut short the breath.
        int duration = sk.isMastered(caster) ? 70 : 50;
        circleAhead(sk, caster, MODE_BREATH, MagicCircleVariant.FLAME, 3.4f, 1.2f, duration);
        sigil(sl, RuneSigilEntity.RUNE_RING, caster.position().add(0, 0.1, 0), 3.4F, duration)
                .motion(0, 8, 0.4f).follow(caster, 0.0).spawn();
        playAt(caster, ModSounds.FAFNIR_FIRE.get(), 1.5f, 1.0f);
        playAt(caster, SoundEvents.ENDER_DRAGON_GROWL, 1.0f, 0.7f);
    }

    @Override
    protected boolean channelTick(ManasSkillInstance sk, LivingEntity caster, ServerLevel sl, int i) {
        int duration = sk.isMastered(caster) ? 70 : 50;
        // Returning false ends the channel once the tick counter reaches 50, or 70 when mastered.
        if (i >= duration) return false;
        // The meter drains linearly: tick 25 of 50 shows 0.5.
        meter(caster, "tensura_ragnarok.meter.dragon_breath", 1f - i / (float) duration);
        Vec3 eye = caster.getEyePosition(), look = caster.getLookAngle();
        if (i % 2 == 0) {
            // Nine particle points every other tick, 1.6 blocks apart out to 14.4, with spread
            // growing by step so the visuals widen into a cone matching the 14-block hit range.
            for (int s = 1; s <= 9; s++) {
                Vec3 p = eye.add(look.scale(s * 1.6));
                burst(sl, p, ParticleTypes.FLAME, 5, 0.13 * s, 0.04);
                burst(sl, p, RagnarokVfx.mote(palette(), 2.0F), 4, 0.14 * s, 0.03);
                if (s % 3 == 0) burst(sl, p, ParticleTypes.LARGE_SMOKE, 2, 0.14 * s, 0.02);
            }
        }
        // Damage pulses every 5 ticks.
        if (i % 5 == 0) {
            impactLight(sl, aimed(caster, 14));
            coneHit(sk, caster, 14, MODE_BREATH, scaled(sk, caster, 45), TensuraDamageTypes.FLAME_BREATH, 0f, t -> {
                t.igniteForSeconds(3f);
                debuff(t, MobEffects.WITHER, 60, 0);
                addStack(t, ModEffects.VENOM, 3, 80);
            });
            // Both sound checks sit inside the 5-tick block, which works because 10 and 20 are
            // multiples of 5.
            if (i % 10 == 0) {
                playAt(caster, TensuraSoundEvents.CAST_FIRE.get(), 1.4f, 0.5f);
            }
            if (i % 20 == 0) playAt(caster, ModSounds.FAFNIR_FIRE.get(), 1.2f, 0.9f);
        }
        return true;
    }

    /**
     * Lighter variant of impact used for each breath pulse at the point 14 blocks along the
     * caster's aim.
     */
    private void impactLight(ServerLevel sl, Vec3 p) {
        spray(sl, p, ParticleTypes.FLAME, 14, 0.2, 0.25);
        debris(sl, p, 1.5, 4);
    }

    // ---- Gilded Scales: self buff ----

    /**
     * Grants Resistance and Absorption for 240 ticks; both grow at 25 and 75 hoard.
     */
    private void scales(ManasSkillInstance sk, LivingEntity caster, ServerLevel sl) {
        anim(caster, "fafnir_scales");
        Vec3 p = caster.position();
        // Tier example: a pile of 30 gives tier 1, so Resistance amplifier 1 and Absorption
        // amplifier 5; 75 or more gives amplifiers 2 and 8.
        int tier = pile(sk) >= 75 ? 2 : pile(sk) >= 25 ? 1 : 0;

        debuff(caster, MobEffects.DAMAGE_RESISTANCE, 240, tier);
        debuff(caster, MobEffects.ABSORPTION, 240, 2 + tier * 3);

        sigil(sl, RuneSigilEntity.RUNE_RING, p.add(0, 0.1, 0), 2.6F, 240).motion(0, 10, 0.4f).follow(caster, 0.0).spawn();
        sigil(sl, RuneSigilEntity.ORBIT, p.add(0, 1.1, 0), 2f, 26).motion(0, 6, 8 + tier * 2).follow(caster, 0.55).spawn();
        circleAt(sk, caster, MODE_SCALES, MagicCircleVariant.BARRIER, 4.5f, p.add(0, 0.1, 0), 26);
        aura(caster, colour(), 240);

        spray(sl, p.add(0, 1.0, 0), RagnarokVfx.mote(palette(), 1.8F), 40, 0.3, 0.3);
        // The 8-tick delayed part reads caster.position() when it runs, so the shield sigil
        // appears where the caster has moved to, not at p.
        later(caster, sl, 8, () -> {
            impact(sl, caster, caster.position(), 4f, 1);
            sigil(sl, RuneSigilEntity.SHIELD, caster.position().add(0, 1.2, 0), 1.6F, 20).facing(caster.getYRot(), 0f)
                    .motion(0, 6, 0f).follow(caster, 0.6).spawn();
            playAt(caster, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1.6f, 0.6f);
        });
        playAt(caster, SoundEvents.ARMOR_EQUIP_GOLD.value(), 1.4f, 0.6f);
        playAt(caster, ModSounds.FAFNIR_FIRE.get(), 1.0f, 1.1f);
    }

    // ---- Wyrmfire: charged fire shot with a lingering corrosive zone ----

    /**
     * Fires a charge-scaled bolt that homes on the aimed target; on impact it blasts
     * the area with fire, then pulses corrosion five times, once per second.
     */
    private void wyrmfire(ManasSkillInstance sk, LivingEntity caster, ServerLevel sl, float power) {
        // The charge widens the damage base from 100 at power 0 to 250 at power 1, before scaling.
        float boom = scaled(sk, caster, 100f + 150f * power);
        // The corrosion pulse base is fixed at 25 regardless of charge; only the blast and radius
        // scale with power.
        float pulse = scaled(sk, caster, 25f);
        anim(caster, "fafnir_meteor");
        aura(caster, colour(), 50);
        circleAhead(sk, caster, MODE_METEOR, MagicCircleVariant.EXPLOSION, 3.2f + power, 1.2f, 14);
        // Radius runs from 4 at power 0 to 8 at power 1, e.g. 6 at 0.5, and is captured by every
        // later closure.
        double radius = 4f + 4f * power;

        gather(sl, caster, caster.getEyePosition().add(caster.getLookAngle().scale(1.3)), 1.5f + power, 6);

        // The six-tick delay matches the six passed to gather, so the orb launches after the
        // gathering visual.
        later(caster, sl, 6, () -> {
            NorseBoltEntity orb = shot(sl, caster, NorseBoltEntity.ORB, 1.3, 1.0f + power * 1.4f, 40).trail(ParticleTypes.FLAME);
            LivingEntity target = aimTarget(caster, 40);
            // With no aimed target within 40 the orb simply flies straight along its launch
            // direction.
            if (target != null) orb.homing(target, 0.08);
            // e is the orb's end position; all impact damage and the lingering zone are anchored
            // there, not on any entity.
            orb.onEnd(e -> {
                spray(sl, e, ParticleTypes.FLAME, 140, 0.7, 0.8);
                burst(sl, e, RagnarokVfx.mote(palette(), 2.4F), 50, 2.4, 0.15);
                impact(sl, caster, e, (float) radius, 3);
                sigil(sl, RuneSigilEntity.PILLAR, e, (float) radius * 0.3F, 18).motion(0, 3, 20.0f).spawn();
                blast(sk, caster, e, radius, MODE_METEOR, boom, TensuraDamageTypes.FIRE_ELEMENTAL, 0f, t -> {
                    t.igniteForSeconds(5f);
                    debuff(t, MobEffects.WITHER, 100, 1);
                    rend(sk, caster, t, MODE_METEOR, 0.02f, boom);
                });
                circleAt(sk, caster, MODE_METEOR, MagicCircleVariant.FLAME, (float) radius, e.add(0, 0.1, 0), 100);
                // Pulses fire 20, 40, 60, 80 and 100 ticks after impact, so the last coincides
                // with the 100-tick flame circle expiring.
                for (int k = 1; k <= 5; k++) {
                    later(caster, sl, k * 20, () -> {
                        burst(sl, e.add(0, 0.5, 0), ParticleTypes.FLAME, 30, radius * 0.4, 0.02);
                        burst(sl, e.add(0, 0.5, 0), ParticleTypes.HAPPY_VILLAGER, 10, radius * 0.4, 0.02);
                        // Each pulse reuses the pulse value computed at cast time, so later
                        // changes to the caster's stats do not affect the zone.
                        blast(sk, caster, e, radius, MODE_METEOR, pulse, TensuraDamageTypes.CORROSION, 0f,
                                t -> addStack(t, ModEffects.VENOM, 3, 80));
                        playAt(caster, e, SoundEvents.FIRE_AMBIENT, 1.2f, 0.6f);
                    });
                }
                playAt(caster, e, ModSounds.FAFNIR_FIRE.get(), 2.0f, 0.9f);
                playAt(caster, e, SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.6f);
            }).spawn();
            playAt(caster, SoundEvents.ENDER_DRAGON_SHOOT, 1.6f, 0.6f);
            shake(caster, 9.0, 0.02f, 6);
        });
    }
}
