/*
 * Implements a unique fire skill with four cast modes that stay sealed until its player holder
 * kills nine players or boss-tagged entities. The kill count and the awakened flag live in the
 * skill instance's tag. onKill counts kills and calls setAwake when the count is reached. While
 * awake, passives apply fire resistance, an effect and two attribute modifiers. onDamageEntity
 * boosts outgoing hits and heals the holder, and onTakenDamage raises incoming cold and water
 * damage. cast picks one of four private methods by mode index, and most of their effects run
 * later through delayed callbacks that capture values computed at cast time.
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
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public class RagnaroksHeraldSkill extends BaseUniqueSkill {

    /**
     * These indices select entries in the modes, costs, apCosts and cooldowns arrays, so every
     * array must keep this order: index 3 is "muspelheim", costing 2500 with cooldown 40.
     */
    private static final int MODE_CLEAVE = 0;
    private static final int MODE_RUSH = 1;
    private static final int MODE_SWORD = 2;
    private static final int MODE_MUSPEL = 3;

    /**
     * Keys into the instance tag: AWAKE holds the unlocked flag and SLAIN the running count of
     * qualifying kills, which awakens the skill once it reaches REALMS.
     */
    private static final String AWAKE = "Awakened";
    private static final String SLAIN = "NineRealms";
    private static final int REALMS = 9;

    /**
     * Fixed modifier ids, so passives can re-apply the same modifiers each time and clearPassives
     * can remove exactly those.
     */
    private static final ResourceLocation NEGATE = rl("surtr_negate");
    private static final ResourceLocation DEGRADE = rl("surtr_degrade");

    @Override
    protected String[] modes() {
        return new String[]{"surtrs_cleave", "flame_rush", "falling_sword", "muspelheim"};
    }

    @Override
    protected double[] costs() {
        return new double[]{800.0, 600.0, 1400.0, 2500.0};
    }

    @Override
    protected double[] apCosts() {
        return new double[]{800.0, 600.0, 1400.0, 2500.0};
    }

    @Override
    protected int[] cooldowns() {
        return new int[]{6, 7, 13, 40};
    }

    @Override
    protected int palette() {
        return NorsePalette.SURTR;
    }

    @Override
    protected int chargeMode() {
        // The falling sword is the charged mode, and it is the only cast that uses the strength
        // value cast passes on.
        return MODE_SWORD;
    }

    @Override
    protected String chargeAnim() {
        return "surtr_charge";
    }

    /**
     * A missing key reads as false, so a fresh instance starts sealed.
     */
    private static boolean awake(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getBoolean(AWAKE);
    }

    private static boolean isFire(DamageSource source) {
        return source.is(TensuraDamageTypes.FIRE_ELEMENTAL)
                || source.is(TensuraDamageTypes.BURN)
                || source.is(TensuraDamageTypes.FLAME_BREATH);
    }

    /**
     * Returns 1 only when the skill is both mastered and awakened, otherwise 0. This value is the
     * last argument of every hit, rushHit and blast call in the casts.
     */
    private static float pierce(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) && awake(instance) ? 1.0F : 0.0F;
    }

    /* ---------- awakening ---------- */

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity entity) {
        // Nothing is applied while sealed; removal is left to clearPassives, which setAwake(false)
        // calls.
        if (!awake(instance)) return;
        keep(entity, MobEffects.FIRE_RESISTANCE, 0);
        keep(entity, ModEffects.MUSPEL_AWAKENING, 0);
        // Both are flat additions: 100 to dodge-negate chance and 1 to resistance degradation.
        setAttr(entity, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE, 100.0, AttributeModifier.Operation.ADD_VALUE);
        setAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, DEGRADE, 1.0, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    protected void clearPassives(LivingEntity entity) {
        drop(entity, MobEffects.FIRE_RESISTANCE);
        drop(entity, ModEffects.MUSPEL_AWAKENING);
        removeAttr(entity, TensuraAttributes.DODGE_NEGATE_CHANCE, NEGATE);
        removeAttr(entity, TensuraAttributes.RESISTANCE_DEGRADATION, DEGRADE);
    }

    @Override
    public void onKill(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target) {
        // Once awake, kills are no longer counted, and only kills made by a player attacker count.
        if (awake(instance)) return;
        if (!(attacker instanceof Player player)) return;
        // Only players and bosses count towards the realms needed to awaken
        if (!(target instanceof Player) && !target.getType().is(Tags.EntityTypes.BOSSES)) return;

        CompoundTag tag = instance.getOrCreateTag();
        // getInt yields 0 when the key is absent, so the first qualifying kill stores 1. The ninth
        // kill reaches REALMS and awakens the skill instead of showing the progress message, and
        // the count is saved before that check.
        int realms = tag.getInt(SLAIN) + 1;
        tag.putInt(SLAIN, realms);
        instance.markDirty();

        if (realms >= REALMS) {
            setAwake(instance, attacker, true);
            return;
        }
        player.displayClientMessage(Component.translatable("tensura_ragnarok.herald.realm", realms, REALMS)
                .withStyle(ChatFormatting.GOLD), true);
        playAt(attacker, SoundEvents.BLAZE_AMBIENT, 1.2F, 0.6F);
    }

    /**
     * Turning the skill off also deletes the kill count, so progress restarts at zero, and strips
     * the passives at once. Turning it on keeps the count and only plays the awakening effects,
     * leaving the passives themselves to passives.
     */
    public void setAwake(ManasSkillInstance instance, LivingEntity entity, boolean on) {
        CompoundTag tag = instance.getOrCreateTag();
        tag.putBoolean(AWAKE, on);
        if (!on) tag.remove(SLAIN);
        instance.markDirty();
        if (!on) {
            clearPassives(entity);
            return;
        }
        // Sigils, circles and particle rings are spawned only on a server level.
        if (entity.level() instanceof ServerLevel level) {
            sigil(level, RuneSigilEntity.BLADE, entity.position(), 7.0F, 50).motion(0, 22, 30.0F).spawn();
            circleAt(instance, entity, 3, MagicCircleVariant.FLAME, 10.0F, entity.position().add(0, 0.1, 0), 50);
            ring(level, entity.position(), 20.0, ParticleTypes.FLAME);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("tensura_ragnarok.herald.awakened").withStyle(ChatFormatting.RED), false);
        }
        playAt(entity, TensuraSoundEvents.TRANSFORM_DRAGON.get(), 2.0F, 0.5F);
        playAt(entity, SoundEvents.WITHER_SPAWN, 1.2F, 0.7F);
        shake(entity, 30.0, 0.06F, 30);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Every path returns true; this handler only rescales amount, heals and adds effects. It
        // does nothing unless the skill is in a slot and awake.
        if (!isInSlot(attacker) || !awake(instance)) return true;
        boolean mastered = instance.isMastered(attacker);
        float before = amount.get();
        // The multiplier is 1.35, or 1.55 for fire-type sources, so a fire hit of 100 becomes 155.
        float rate = 1.35F + (isFire(source) ? 0.2F : 0.0F);
        amount.set(before * rate);
        // Heals 3% of the boosted damage, or 5% when mastered, capped at 5% of max health. For a
        // mastered hit of 155 that is 7.75, but with 40 max health the cap limits the heal to 2.
        attacker.heal(Math.min(amount.get() * (mastered ? 0.05F : 0.03F), attacker.getMaxHealth() * 0.05F));

        debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 40, 0);
        debuff(target, ModEffects.SEARED, 80, 0);

        // Swing hits add a separate fire hit worth 25% of the boosted amount, or 40% when
        // mastered; 155 mastered gives 62 extra.
        if (isSwing(source, attacker)) {
            target.igniteForSeconds(3.0F);
            hit(instance, attacker, target, 0, amount.get() * (mastered ? 0.40F : 0.25F),
                    TensuraDamageTypes.FIRE_ELEMENTAL, pierce(instance, attacker));
            if (attacker.level() instanceof ServerLevel level) {
                burst(level, target.getEyePosition(), ParticleTypes.FLAME, 10, 0.3, 0.06);
            }
        }
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source,
                                 Changeable<Float> amount) {
        // While awake, ice, water and ice-breath damage is raised by 40%, so 10 becomes 14. The
        // method always returns true.
        if (!awake(instance)) return true;
        if (source.is(TensuraDamageTypes.ICE_ELEMENTAL) || source.is(TensuraDamageTypes.WATER_ELEMENTAL)
                || source.is(TensuraDamageTypes.ICE_BREATH)) {
            amount.set(amount.get() * 1.4F);
        }
        return true;
    }

    @Override
    protected boolean canCast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // A sealed skill refuses every mode and shows players their current kill count out of
        // REALMS.
        if (awake(instance)) return true;
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("tensura_ragnarok.herald.sealed",
                    instance.getOrCreateTag().getInt(SLAIN), REALMS).withStyle(ChatFormatting.DARK_RED), true);
        }
        return false;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Holding is blocked while sealed, before the base charge logic can run.
        if (!awake(instance)) return false;
        return super.onHeld(instance, entity, heldTicks, mode);
    }

    /* ---------- casts ---------- */

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode, float strength) {
        // The default branch handles MODE_MUSPEL along with any index above it.
        switch (mode) {
            case MODE_CLEAVE -> cleave(instance, entity, level);
            case MODE_RUSH -> rush(instance, entity, level);
            case MODE_SWORD -> sword(instance, entity, level, strength);
            default -> muspelheim(instance, entity, level);
        }
    }

    /**
     * Damage is computed once at cast and captured by the delayed callbacks: the slash effect runs
     * after a delay of 3 and the crescent bolt after a delay of 5.
     */
    private void cleave(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float dmg = physical(instance, entity, 150.0F);
        anim(entity, "surtr_cleave");
        spray(level, entity.position().add(0, 1.0, 0), ParticleTypes.FLAME, 24, 0.2, 0.2);

        later(entity, level, 3, () -> slashFx(level, entity, 5.5F, 70.0F, 11));
        // Captured at cast time, so the bolt's hits use the mastery state at casting even if it
        // changes before they land.
        final float pierceHit = pierce(instance, entity);
        later(entity, level, 5, () -> {
            // Yaw and origin are read inside the delayed callback, so the fissure matches where
            // the entity stands and faces when the bolt fires, not when the cast began.
            float yaw = entity.getYRot();
            Vec3 origin = entity.position().add(0, 0.05, 0);
            shot(level, entity, NorseBoltEntity.CRESCENT, 1.8, 5.5F, 16)
                    .roll(70.0F)
                    .pierce(12)
                    .trail(ParticleTypes.FLAME)
                    .onHit(target -> {
                        hit(instance, entity, target, MODE_CLEAVE, dmg, TensuraDamageTypes.FIRE_ELEMENTAL, pierceHit);
                        target.igniteForSeconds(5.0F);
                        debuff(target, TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN), 60, 0);
                        rend(instance, entity, target, MODE_CLEAVE, 0.02F, dmg);
                        sigil(level, RuneSigilEntity.STARBURST, target.getEyePosition(), 3.0F, 9).motion(0, 5, 0.0F).spawn();
                        spray(level, target.getEyePosition(), ParticleTypes.FLAME, 30, 0.4, 0.4);
                        playAt(entity, target.position(), ModSounds.IMPACT_LOW.get(), 1.3F, 1.2F);
                    })
                    .onEnd(end -> impact(level, entity, end, 4.0F, 1))
                    .spawn();
            sigil(level, RuneSigilEntity.FISSURE, origin, 24.0F, 30).facing(yaw, 0.0F).motion(0, 12, 0.0F).spawn();
            playAt(entity, ModSounds.SURTR_CLEAVE.get(), 1.8F, 1.0F);
            playAt(entity, TensuraSoundEvents.CAST_FIRE.get(), 1.5F, 0.6F);
            shake(entity, 12.0, 0.03F, 7);
        });
    }

    private void rush(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float dmg = physical(instance, entity, 130.0F);
        anim(entity, "surtr_rush");
        // start and end bracket the rushHit call. The trail, the fissure length and the pillar
        // count all derive from the distance between them.
        Vec3 start = entity.position().add(0, 0.2, 0);
        final float pierce = pierce(instance, entity);

        debris(level, entity.position(), 2.0, 18);
        rushHit(instance, entity, level, 15.0, 1.8, MODE_RUSH, dmg, TensuraDamageTypes.AURA_SLASH, pierce,
                target -> {
                    target.igniteForSeconds(4.0F);
                    debuff(target, MobEffects.MOVEMENT_SLOWDOWN, 60, 1);
                });

        Vec3 end = entity.position().add(0, 0.2, 0);
        streak(level, entity, start.add(0, 0.9, 0), end.add(0, 0.9, 0), 1.0F);
        sigil(level, RuneSigilEntity.FISSURE, end, (float) start.distanceTo(end), 34).facing(entity.getYRot() + 180.0F, 0.0F).motion(0, 4, 0.0F).spawn();
        // Nine bursts at fractions 0, 1/8 ... 1 of the path, including both ends.
        for (int i = 0; i <= 8; i++) {
            burst(level, start.lerp(end, i / 8.0), ParticleTypes.FLAME, 14, 0.4, 0.08);
        }

        // One pillar per 3 blocks, with a minimum of 3 steps. For a 15-block path, steps is 5,
        // giving 6 pillars. The delay 4 + (steps - i) * 2 puts the end pillar at 4 and the start
        // pillar at 14, so eruptions travel from the end back to the start, each dealing 15% of
        // dmg within 2.5.
        int steps = Math.max(3, (int) (start.distanceTo(end) / 3.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 pos = start.lerp(end, (double) i / steps);
            later(entity, level, 4 + (steps - i) * 2, () -> {
                sigil(level, RuneSigilEntity.PILLAR, pos, 0.9F, 14).motion(0, 3, 9.0F).spawn();
                spray(level, pos, ParticleTypes.FLAME, 18, 0.2, 0.5);
                blast(instance, entity, pos, 2.5, MODE_RUSH, dmg * 0.15F,
                        TensuraDamageTypes.FIRE_ELEMENTAL, pierce, target -> target.igniteForSeconds(3.0F));
                playAt(entity, pos, SoundEvents.BLAZE_SHOOT, 0.9F, 0.6F);
            });
        }

        // The landing point gets the largest follow-up: 60% of dmg within radius 4.
        circleAt(instance, entity, MODE_RUSH, MagicCircleVariant.FLAME, 4.5F, end.add(0, 0.1, 0), 18);
        impact(level, entity, end, 5.0F, 2);
        blast(instance, entity, end, 4.0, MODE_RUSH, dmg * 0.6F, TensuraDamageTypes.FIRE_ELEMENTAL,
                pierce, target -> target.igniteForSeconds(4.0F));
        playAt(entity, TensuraSoundEvents.INSTANT_MOVE.get(), 1.3F, 0.6F);
        playAt(entity, ModSounds.SURTR_CLEAVE.get(), 1.4F, 1.1F);
    }

    private void sword(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, float power) {
        // Charge strength scales the base damage from 130 at power 0 to 350 at power 1, before
        // scaled applies.
        float dmg = scaled(instance, entity, 130.0F + 220.0F * power);
        float pierce = pierce(instance, entity);
        anim(entity, "surtr_sword");
        aura(entity, colour(), 60);
        Vec3 spot = aimed(entity, 28.0);

        circleAt(instance, entity, MODE_SWORD, MagicCircleVariant.FLAME, 8.0F, spot.add(0, 0.1, 0), 40);
        circleAt(instance, entity, MODE_SWORD, MagicCircleVariant.FLAME, 7.0F, spot.add(0, 24.0, 0), 26);
        // The BLADE and RAIN sigils share the strike point; RAIN's last argument of 22 matches the
        // strike delay below.
        sigil(level, RuneSigilEntity.BLADE, spot, 8.0F, 34).motion(0, 22, 30.0F).spawn();
        sigil(level, RuneSigilEntity.RAIN, spot, 8.0F, 22).motion(0, 6, 24.0F).spawn();
        // Four storm-cloud pulses at delays 0, 5, 10 and 15, all before the strike at 22.
        for (int i = 0; i < 4; i++) {
            later(entity, level, i * 5, () -> RagnarokVfx.stormCloud(level, spot, 24.0, 8.0F, 0.4F, 0.1F, 0.03F));
        }
        playAt(entity, spot, ModSounds.RISER.get(), 1.8F, 0.8F);
        playAt(entity, TensuraSoundEvents.CAST_FIRE.get(), 1.6F, 0.5F);

        // Everything in this callback uses spot as computed at cast, so the strike lands where the
        // caster aimed even if they move away.
        later(entity, level, 22, () -> {
            spray(level, spot.add(0, 0.5, 0), ParticleTypes.FLAME, 100, 1.1, 0.9);
            spray(level, spot.add(0, 0.5, 0), ParticleTypes.LAVA, 40, 0.5, 0.7);
            burst(level, spot.add(0, 0.5, 0), RagnarokVfx.mote(palette(), 2.4F), 60, 3.0, 0.15);
            sigil(level, RuneSigilEntity.PILLAR, spot, 4.0F, 22).motion(0, 3, 40.0F).spawn();
            impact(level, entity, spot, 11.0F, 3);
            blast(instance, entity, spot, 9.0, MODE_SWORD, dmg, TensuraDamageTypes.FIRE_ELEMENTAL, pierce, target -> {
                target.igniteForSeconds(6.0F);
                // Pushes each target 0.8 away from the centre and 0.8 up. A target exactly on spot
                // gets only the upward push, because Vec3.normalize returns zero for a near-zero
                // vector. Setting hurtMarked makes the new velocity reach the client.
                target.setDeltaMovement(target.position().subtract(spot).normalize().scale(0.8).add(0, 0.8, 0));
                target.hurtMarked = true;
                rend(instance, entity, target, MODE_SWORD, 0.04F, dmg);
            });
            playAt(entity, spot, ModSounds.SURTR_SWORD.get(), 2.4F, 1.0F);
            playAt(entity, spot, SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.5F);
        });
    }

    private void muspelheim(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        float dmg = scaled(instance, entity, 70.0F);
        float pierce = pierce(instance, entity);
        // Mastery raises the waves from 10 to 15. total (200 or 300) is the lifetime of the
        // sigils, the strength effect and the aura, and it equals the delay of the last wave, so
        // the visuals last until the final blast.
        int waves = instance.isMastered(entity) ? 15 : 10;
        int total = waves * 20;
        anim(entity, "surtr_muspel");

        circleAt(instance, entity, MODE_MUSPEL, MagicCircleVariant.FLAME, 11.0F, entity.position().add(0, 0.1, 0), 30);
        sigil(level, RuneSigilEntity.VORTEX, entity.position(), 5.0F, total).motion(0, 20, 9.0F).follow(entity, 0.0).spawn();
        sigil(level, RuneSigilEntity.RAIN, entity.position(), 10.0F, total).motion(0, 6, 14.0F).follow(entity, 0.0).spawn();
        sigil(level, RuneSigilEntity.RUNE_RING, entity.position().add(0, 0.1, 0), 10.0F, total).motion(0, 14, 0.2F).follow(entity, 0.0).spawn();
        // Here debuff is applied to the caster itself, granting Strength at amplifier 2 for the
        // whole duration.
        debuff(entity, MobEffects.DAMAGE_BOOST, total, 2);
        aura(entity, colour(), total);
        flash(level, entity.position(), 26.0, 68, 16);
        impact(level, entity, entity.position(), 11.0F, 3);

        playAt(entity, ModSounds.SURTR_REALM.get(), 2.2F, 1.0F);
        playAt(entity, TensuraSoundEvents.TRANSFORM_BERSERKER.get(), 1.5F, 0.6F);

        // Counting from 1 puts the first wave at delay 20 rather than at once. Each wave reads the
        // caster's position when it fires, so the burning field moves with them, dealing dmg as
        // BURN within radius 10.
        for (int i = 1; i <= waves; i++) {
            later(entity, level, i * 20, () -> {
                Vec3 at = entity.position();
                spray(level, at.add(0, 0.5, 0), ParticleTypes.FLAME, 40, 0.8, 0.3);
                burst(level, at.add(0, 1.0, 0), ParticleTypes.LAVA, 12, 4.0, 0.0);
                burst(level, at.add(0, 2.0, 0), ParticleTypes.LARGE_SMOKE, 10, 4.0, 0.02);
                blast(instance, entity, at, 10.0, MODE_MUSPEL, dmg, TensuraDamageTypes.BURN, pierce,
                        target -> target.igniteForSeconds(3.0F));
                playAt(entity, SoundEvents.FIRE_AMBIENT, 1.5F, 0.6F);
            });
        }
    }
}
