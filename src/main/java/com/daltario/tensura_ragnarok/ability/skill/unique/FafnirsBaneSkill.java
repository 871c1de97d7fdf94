/*
 * Implements a unique skill with four castable modes and several passive hooks. passives and
 * clearPassives add and remove armour bonuses through shared modifier ids. onEffectAdded filters
 * incoming effects, onDamageEntity scales outgoing hits, and onTakenDamage intercepts incoming
 * hits. cast routes the mode index to gram, ditch, guard or blood. guard and onTakenDamage share
 * state through a game-time deadline kept in the entity's persistent data under the PARRY key, and
 * blood grants the Dragon's Blood effect that both damage hooks read. Many effects are handed to
 * later, so they run after a delay rather than at cast time.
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

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * Fafnir's Bane: four modes (Gram's Edge, The Ditch, Linden Guard, Bathed in Blood).
 *
 * <p><b>Passive</b> — bonus armour and armour toughness (more when mastered), immunity to fear,
 * extra damage against foes with a higher max health, extra damage on long-sword swings, and a
 * further bonus plus life steal under Dragon's Blood. Without Dragon's Blood, blows from behind
 * hurt 30 % more.</p>
 */
public class FafnirsBaneSkill extends BaseUniqueSkill {
    /**
     * The index order matches the order of names in modes() and of values in costs(), apCosts()
     * and cooldowns(), and cast switches on these same values.
     */
    private static final int MODE_GRAM = 0;
    private static final int MODE_DITCH = 1;
    private static final int MODE_PARRY = 2;
    private static final int MODE_BLOOD = 3;

    /** Game-time until which a fresh guard reads a hit as a parry. */
    private static final String PARRY = "RagnarokParryUntil";

    /**
     * Fixed ids for the two attribute modifiers; passives and clearPassives pass the same id to
     * setAttr and removeAttr, so the removal targets exactly the modifiers that passives added.
     */
    private static final ResourceLocation ARMOUR = rl("sigurd_armour");
    private static final ResourceLocation TOUGH = rl("sigurd_tough");

    @Override
    protected String[] modes() {
        return new String[]{"grams_edge", "the_ditch", "linden_guard", "bathed_in_blood"};
    }

    @Override
    protected double[] costs() {
        // Mana and AP costs are identical per mode, e.g. 1200 of each for Bathed in Blood.
        return new double[]{700, 500, 300, 1200};
    }

    @Override
    protected double[] apCosts() {
        return new double[]{700, 500, 300, 1200};
    }

    @Override
    protected int[] cooldowns() {
        // Bathed in Blood has by far the longest cooldown, 40 against 5 to 7 for the other three
        // modes.
        return new int[]{6, 5, 7, 40};
    }

    @Override
    protected int palette() {
        return NorsePalette.SIGURD;
    }

    @Override
    protected int chargeMode() {
        // Gram's Edge is the charged mode, and gram is the only branch of cast that uses the
        // strength value, which it reads as power.
        return MODE_GRAM;
    }

    @Override
    protected String chargeAnim() {
        return "sigurd_charge";
    }

    // ===== passive =====

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity living) {
        // Mastery is checked on every call, so the bonuses go from 6 armour and 5 toughness to 12
        // and 10 as soon as the skill is mastered.
        boolean mastered = instance.isMastered(living);
        setAttr(living, Attributes.ARMOR, ARMOUR, mastered ? 12.0 : 6.0, AttributeModifier.Operation.ADD_VALUE);
        setAttr(living, Attributes.ARMOR_TOUGHNESS, TOUGH, mastered ? 10.0 : 5.0, AttributeModifier.Operation.ADD_VALUE);
    }

    @Override
    protected void clearPassives(LivingEntity living) {
        removeAttr(living, Attributes.ARMOR, ARMOUR);
        removeAttr(living, Attributes.ARMOR_TOUGHNESS, TOUGH);
    }

    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity sourceEntity, Changeable<MobEffectInstance> effectInstance) {
        // Fear is refused while this skill is held.
        return effectInstance.isEmpty() ||
                !effectInstance.get().is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
    }

    /**
     * Either this item tag or a held item matched by wields with the "_long_sword" suffix
     * qualifies for the long-sword bonus.
     */
    private static final TagKey<Item> LONG_SWORDS =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("tensura", "long_swords"));

    /**
     * The multiplier starts at 1.0 and only the higher-max-health case replaces it; the other
     * bonuses are added on top. Example: unmastered, target with more max health, Dragon's Blood,
     * long-sword swing gives 1.3 + 0.3 + 0.35 = 1.95, while Dragon's Blood alone gives 1.3.
     */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> changeable) {
        // Outside the slot the hook returns at once, so damage is left unchanged and no follow-up
        // cut is chained.
        if (!isInSlot(attacker)) return true;
        float multiplier = 1.0f;
        boolean higherHpEnemy = target.getMaxHealth() > attacker.getMaxHealth();
        if (higherHpEnemy) multiplier = instance.isMastered(attacker) ? 1.5f : 1.3f;
        boolean dragon = attacker.hasEffect(ModEffects.DRAGON_BLOOD);
        if (dragon) {
            multiplier += 0.3f;
            // Life steal reads the damage before the multiplier is applied and is capped at 6 % of
            // max health; e.g. 100 damage with 40 max health heals min(10, 2.4) = 2.4.
            attacker.heal(Math.min(changeable.get() * 0.1f, attacker.getMaxHealth() * 0.06f));
        }
        // Long-sword swings hit harder.
        if (isSwing(source, attacker) && (wields(attacker, "_long_sword") || attacker.getMainHandItem().is(LONG_SWORDS)))
            multiplier += 0.35f;
        // The only write to the outgoing damage; every step above only adjusts the multiplier.
        changeable.set(changeable.get() * multiplier);

        if (attacker.level() instanceof ServerLevel level) {
            // Runs only on the server; chain receives 2 under Dragon's Blood and 3 otherwise, with
            // anvilCut passed as a deferred action rather than called here.
            chain(instance, attacker, target, source, dragon ? 2 : 3,
                    () -> anvilCut(instance, attacker, target, level));
        }
        return true;
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity living, DamageSource source, Changeable<Float> changeable) {
        // A fresh guard turns this blow into a counter.
        if (living.level().getGameTime() < living.getPersistentData().getLong(PARRY)
                && source.getEntity() instanceof LivingEntity attacker && living.level() instanceof ServerLevel level) {
            // Clearing the deadline first means a single window answers only one blow.
            living.getPersistentData().remove(PARRY);
            riposte(instance, living, attacker, level);
            // Returns false without touching changeable; the damage-scaling branch below is
            // skipped for a parried hit.
            return false;
        }
        // Without Dragon's Blood, blows from behind land 30 % harder.
        if (!living.hasEffect(ModEffects.DRAGON_BLOOD) && fromBehind(living, source.getSourcePosition()))
            changeable.set(changeable.get() * 1.3f);
        return true;
    }

    // ===== abilities =====

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity living, ServerLevel level, int mode, float strength) {
        switch (mode) {
            case MODE_GRAM -> gram(instance, living, level, strength);
            case MODE_DITCH -> ditch(instance, living, level);
            case MODE_PARRY -> guard(instance, living, level);
            // The default branch covers MODE_BLOOD and also any other index, which would cast
            // Bathed in Blood.
            default -> blood(instance, living, level);
        }
    }

    /** Chained follow-up cut: severance on the target plus a piercing slash bolt for anyone behind it. */
    private void anvilCut(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, ServerLevel level) {
        // Base 85 before physical scaling; the bolt below deals half of this to anything it
        // pierces other than the original target, which this method's direct hit strikes instead.
        float damage = physical(instance, attacker, 85);
        anim(attacker, "sigurd_gram");
        // Effects are centred at 60 % of the target's height rather than its feet.
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.6, 0);
        sigil(level, RuneSigilEntity.SLASH, at, 3.4f, 10).facing(attacker.getYRot(), attacker.getXRot()).motion(0, 3, 70).spawn();
        hit(instance, attacker, target, 0, damage, TensuraDamageTypes.SEVERANCE, 0);
        bolt(level, attacker, NorseBoltEntity.CRESCENT, attacker.getEyePosition().add(attacker.getLookAngle()),
                attacker.getLookAngle().scale(1.8), 2.6f, 8).roll(70).pierce(5)
                .onHit(e -> {if (e != target) hit(instance, attacker, e, 0, damage * 0.5f, TensuraDamageTypes.AURA_SLASH, 0);}).spawn();
        burst(level, at, ParticleTypes.CRIT, 30, 0.4, 0.4);
        impact(level, attacker, target.position(), 3, 1);
        playAt(attacker, at, ModSounds.SIGURD_GRAM.get(), 1.2f, 1.2f);
        playAt(attacker, SoundEvents.PLAYER_ATTACK_SWEEP, 1.3f, 0.6f);
    }

    // ===== Gram's Edge — 120–350 =====

    /**
     * Charged forward slash: after a short wind-up a piercing severance shot flies ahead, a row of
     * impacts walks the ground along the wave, and a full charge adds a flash.
     */
    private void gram(ManasSkillInstance instance, LivingEntity living, ServerLevel level, float power) {
        // Base damage ranges from 120 at no charge to 350 at full charge (power 1). Only a full
        // charge enables the flash and the radiant value passed to the hit.
        float damage = physical(instance, living, 120 + power * 230);
        boolean fullCharge = power >= 1.0f;
        anim(living, "sigurd_gram");
        // The look vector is flattened to the horizontal plane so the wave and ground impacts stay
        // level even when the caster looks up or down.
        Vec3 ahead = living.getLookAngle().multiply(1, 0, 1).normalize();
        // Captured at cast time, so the delayed wave starts from where the caster stood, even if
        // they move during the 6-tick delay.
        Vec3 impact = living.position().add(0, 0.05, 0);
        sigil(level, RuneSigilEntity.BLADE, living.position().add(ahead.scale(5)), 5 + power * 3, 18)
                .facing(living.getYRot(), 0).motion(0, 7, 18).spawn();
        circleStanding(instance, living, MODE_GRAM, MagicCircleVariant.ENHANCEMENT, 4 + power, 16, living.getEyePosition().add(living.getLookAngle().scale(1.4)), living.getLookAngle());
        playAt(living, ModSounds.WHOOSH_LOW.get(), 1.4f, 0.8f);
        // Passed to each onHit call of the shot, so a partial charge always hits with 0.
        float radiant = fullCharge ? 1.0f : 0.0f;
        later(living, level, 6, () -> {
            slashFx(level, living, 4.5f + power * 3, 80, 12);
            // Wave length sets both the fissure size and the impact count: power 0 gives 10 and 3
            // impacts, power 0.5 gives 16 and 5, power 1 gives 22 and 6 (22 / 3.2 truncated).
            float wave = 10 + power * 12;
            sigil(level, RuneSigilEntity.FISSURE, impact, wave, 28).facing(living.getYRot(), 0).motion(0, 6, 0).spawn();
            // The lifetime argument is truncated to an int, e.g. power 0.5 gives 5 + 3 = 8.
            shot(level, living, NorseBoltEntity.CRESCENT, 2.2, 3.4f + power * 3, (int) (5 + power * 6)).roll(82).pierce(12)
                    .trail(RagnarokVfx.mote(palette(), 1.7f))
                    .onHit(e -> {
                        hit(instance, living, e, MODE_GRAM, damage, TensuraDamageTypes.SEVERANCE, radiant);
                        sigil(level, RuneSigilEntity.STARBURST, e.getEyePosition(), 3, 9).motion(0, 5, 0).spawn();
                        burst(level, e.getEyePosition(), RagnarokVfx.mote(palette(), 1.7f), 16, 0.4, 0.08);
                        rend(instance, living, e, MODE_GRAM, 0.03f, damage);
                    }).spawn();
            // Ground impacts every 3.2 blocks along the wave, one tick apart.
            int steps = (int) (wave / 3.2);
            for (int i = 1; i <= steps; i++) {
                Vec3 at = impact.add(ahead.scale(i * 3.2));
                later(living, level, i, () -> impact(level, living, at, 2.2f + power, 1));
            }
            if (fullCharge) flash(level, impact, 26, 56, 9);
            impact(level, living, impact.add(ahead.scale(2)), 4.5f, 2);
            playAt(living, ModSounds.SIGURD_GRAM.get(), 2.0f, 1.0f);
            playAt(living, ModSounds.SIGURD_CUT.get(), 1.5f, 1.0f);
            playAt(living, SoundEvents.ANVIL_LAND, 1.1f, 0.7f);
        });
    }

    // ===== The Ditch =====

    /**
     * Dash-slash of up to 13 blocks that weakens whatever it hits; shortly after, a line of
     * blasts erupts along the travelled path and launches foes upward.
     */
    private void ditch(ManasSkillInstance instance, LivingEntity living, ServerLevel level) {
        float damage = physical(instance, living, 110);
        anim(living, "sigurd_ditch");
        // from is read before rushHit and to after it, so the streak, the fissure length and the
        // later blast line span whatever movement happens in between; with no movement all five
        // blasts land on one spot.
        Vec3 from = living.position();
        debris(level, from, 2, 20);
        rushHit(instance, living, level, 13, 1.6, MODE_DITCH, damage, TensuraDamageTypes.AURA_SLASH, 0,
                e -> debuff(e, MobEffects.WEAKNESS, 80, 1));
        Vec3 to = living.position();
        streak(level, living, from.add(0, 0.6, 0), to.add(0, 0.6, 0), 0.6f);
        // The fissure sits at the end point and is turned 180 degrees, so it points back along the
        // dash toward the start.
        sigil(level, RuneSigilEntity.FISSURE, to.add(0, 0.05, 0), (float) from.distanceTo(to), 26).facing(living.getYRot() + 180, 0).motion(0, 4, 0).spawn();
        burst(level, from.add(0, 1, 0), ParticleTypes.CAMPFIRE_COSY_SMOKE, 14, 0.4, 0.02);
        // Math.max keeps any longer invulnerability already present instead of shortening it.
        living.invulnerableTime = Math.max(living.invulnerableTime, 12);
        playAt(living, TensuraSoundEvents.INSTANT_MOVE.get(), 1.3f, 0.7f);
        playAt(living, ModSounds.SIGURD_CUT.get(), 1.1f, 1.2f);
        impact(level, living, to, 3, 1);
        // Five staggered blasts from the start to the end of the dash.
        later(living, level, 10, () -> {
            for (int i = 0; i <= 4; i++) {
                // i / 4.0 gives fractions 0, 0.25, 0.5, 0.75 and 1, so the first blast is at the
                // start, the last at the end, and each fires 2 apart after the outer delay.
                Vec3 at = from.lerp(to, i / 4.0);
                later(living, level, i * 2, () -> {
                    sigil(level, RuneSigilEntity.SPIKES, at, 2.8f, 16).motion(0, 3, 3.4f).spawn();
                    impact(level, living, at, 2.8f, 1);
                    // Each blast deals a quarter of the dash damage.
                    blast(instance, living, at, 2.5, MODE_DITCH, damage * 0.25f, TensuraDamageTypes.AURA_SLASH, 0, e -> {
                        e.setDeltaMovement(e.getDeltaMovement().add(0, 0.6, 0));
                        // hurtMarked flags the entity so the upward velocity change is sent to
                        // clients.
                        e.hurtMarked = true;
                    });
                });
            }
            playAt(living, from.lerp(to, 0.5), SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 0.8f);
        });
    }

    // ===== The Linden Guard =====

    /**
     * Opens a parry window (20 ticks, 30 when mastered); a hit from a living attacker inside it is
     * cancelled and answered with a riposte.
     */
    private void guard(ManasSkillInstance instance, LivingEntity living, ServerLevel level) {
        anim(living, "sigurd_parry");
        // The deadline is absolute game time and the check in onTakenDamage is strict: cast at
        // 1000 unmastered gives 1020, so hits from 1000 to 1019 are parried.
        int window = instance.isMastered(living) ? 30 : 20;
        living.getPersistentData().putLong(PARRY, level.getGameTime() + window);
        // The shield sigil and the barrier circle both last for the window, so the visuals end
        // when the parry does.
        sigil(level, RuneSigilEntity.SHIELD, living.getEyePosition().add(living.getLookAngle().scale(0.9)), 1.5f, window)
                .facing(living.getYRot(), living.getXRot()).motion(0, 3, 0).spawn();
        circleAhead(instance, living, MODE_PARRY, MagicCircleVariant.BARRIER, 2.2f, 1.0f, window);
        playAt(living, SoundEvents.ARMOR_EQUIP_IRON.value(), 1.5f, 0.6f);
        playAt(living, SoundEvents.SHIELD_BLOCK, 0.7f, 0.8f);
    }

    /** Counter to a parried blow: steps behind the attacker if there is room, then cuts and weakens it. */
    private void riposte(ManasSkillInstance instance, LivingEntity living, LivingEntity assailant, ServerLevel level) {
        living.getPersistentData().remove(PARRY);
        float damage = physical(instance, living, 170);
        Vec3 spark = living.position().add(0, 1, 0);
        sigil(level, RuneSigilEntity.STARBURST, spark, 3, 9).motion(0, 5, 0).spawn();
        burst(level, spark, ParticleTypes.CRIT, 36, 0.4, 0.4);
        // Cut in behind the striker, facing them.
        Vec3 behind = assailant.position().subtract(assailant.getLookAngle().multiply(1, 0, 1).normalize().scale(assailant.getBbWidth() / 2f + 1));
        // The caster's box is shifted by the proposed offset and tested first; if it would
        // collide, the caster stays put but still turns, cuts and weakens the assailant.
        if (level.noCollision(living, living.getBoundingBox().move(behind.subtract(living.position()))))
            living.teleportTo(behind.x, behind.y, behind.z);
        living.lookAt(EntityAnchorArgument.Anchor.EYES, assailant.getEyePosition());
        // The streak runs from the old position to the current one, so it has no length when the
        // teleport was skipped.
        streak(level, living, spark, living.position().add(0, 1, 0), 0.3f);
        // Two crossing cut-lines.
        Vec3 chest = assailant.position().add(0, assailant.getBbHeight() * 0.55, 0);
        // The two slash sigils use mirrored rolls of 45 and -45 to form a cross.
        sigil(level, RuneSigilEntity.SLASH, chest, 3.6f, 10).facing(living.getYRot(), 0).motion(0, 3, 45).spawn();
        sigil(level, RuneSigilEntity.SLASH, chest, 3.6f, 10).facing(living.getYRot(), 0).motion(2, 3, -45).spawn();
        hit(instance, living, assailant, MODE_PARRY, damage, TensuraDamageTypes.SEVERANCE, 0);
        debuff(assailant, MobEffects.WEAKNESS, 100, 1);
        rend(instance, living, assailant, MODE_PARRY, 0.02f, damage);
        anim(living, "sigurd_riposte");
        impact(level, living, assailant.position(), 4, 2);
        playAt(living, SoundEvents.SHIELD_BLOCK, 1.7f, 0.5f);
        playAt(living, ModSounds.SIGURD_GRAM.get(), 1.4f, 1.15f);
    }

    // ===== Bathed in Blood =====

    /**
     * Transformation: after a short build-up, heals 33 % of max health and grants Dragon's Blood
     * (400 ticks, 500 and a higher level when mastered) with a matching aura.
     */
    private void blood(ManasSkillInstance instance, LivingEntity living, ServerLevel level) {
        boolean mastered = instance.isMastered(living);
        // Mastery is read once here, so the effect level and the 500 or 400 duration chosen at
        // cast time apply even though the effect lands after the delay.
        int length = mastered ? 500 : 400;
        anim(living, "sigurd_blood");
        Vec3 at = living.position();
        circleAt(instance, living, MODE_BLOOD, MagicCircleVariant.DEMON, 7, at.add(0, 0.1, 0), 36);
        sigil(level, RuneSigilEntity.VORTEX, at, 3, 22).motion(0, 12, 5).spawn();
        sigil(level, RuneSigilEntity.HELIX, at, 2, 20).motion(0, 12, 4).follow(living, 0).spawn();
        // Unlike the short build-up sigils, this ring follows the caster for the whole Dragon's
        // Blood duration.
        sigil(level, RuneSigilEntity.RUNE_RING, at.add(0, 0.1, 0), 2.4f, length).motion(0, 10, 0.4f).follow(living, 0).spawn();
        playAt(living, ModSounds.RISER.get(), 1.2f, 1.1f);
        later(living, level, 14, () -> {
            // Dragon's Blood is applied through debuff with amplifier 1 when mastered and 0
            // otherwise.
            debuff(living, ModEffects.DRAGON_BLOOD, length, mastered ? 1 : 0);
            // The heal follows the effect and scales with current max health, e.g. 40 max health
            // restores 13.2.
            living.heal(living.getMaxHealth() * 0.33f);
            aura(living, colour(), length);
            burst(level, living.getEyePosition(), RagnarokVfx.mote(palette(), 1.6f), 40, 0.8, 0.15);
            flash(level, at, 20, 56, 10);
            impact(level, living, living.position(), 8, 3);
            playAt(living, TensuraSoundEvents.TRANSFORM_DRAGON.get(), 1.6f, 0.8f);
            playAt(living, SoundEvents.ENDER_DRAGON_GROWL, 1.0f, 0.8f);
        });
    }
}
