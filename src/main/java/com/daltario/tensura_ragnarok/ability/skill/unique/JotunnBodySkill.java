/*
 * Implements a unique skill on top of BaseUniqueSkill: overrides supply the mode names, costs,
 * cooldowns, palette and toggle flag, and cast sends each mode index to one of three private
 * routines. The passives method keeps health and knockback modifiers on the user and, while the
 * skill is toggled or GIANT_FORM is active, calls rime on nearby enemies. The world cast adds the
 * giant attribute modifiers, and onRealTick removes them again once the effect has lapsed. The
 * damage hooks scale outgoing and incoming damage. The rime method is shared by the passive field,
 * melee swings, shatter and stomp, and it keeps a per-entity timestamp in persistent NBT to space
 * out pins.
 */
package com.daltario.tensura_ragnarok.ability.skill.unique;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.magic.IceLanceProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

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
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Jotunn Body. Passive: more health and knockback resistance, a frost field that rimes nearby foes
 * while toggled or in giant form, ice damage on melee swings, immunity to frost while slotted and
 * weakness to fire. Modes: glacial spears, giant's stomp, and body of worlds (giant form via
 * Attributes.SCALE).
 */
public class JotunnBodySkill extends BaseUniqueSkill {

    /**
     * Indices match positions in modes(), costs() and cooldowns(); cast sends any index other than
     * 0 or 1 to world.
     */
    private static final int MODE_SPEARS = 0, MODE_STOMP = 1, MODE_WORLD = 2;

    /**
     * Each id is used by both setAttr and removeAttr, so the same modifier can be found again and
     * removed.
     */
    private static final ResourceLocation HEALTH = rl("ymir_health");
    private static final ResourceLocation KNOCK = rl("ymir_knockback");
    private static final ResourceLocation GIANT_SIZE = rl("ymir_giant_size");
    private static final ResourceLocation GIANT_HEALTH = rl("ymir_giant_health");
    private static final ResourceLocation GIANT_REACH = rl("ymir_giant_reach");

    /**
     * Cap handed to addStack, and also the stack count at which rime pins a foe.
     */
    private static final int RIME_MAX = 4;
    /**
     * Persistent-data key for the game time of the last pin; getLong reads a missing key as 0, so
     * a foe's first pin needs game time of at least 120.
     */
    private static final String FROZEN_AT = "RagnarokFrozenAt";

    @Override
    protected String[] modes() { return new String[]{"glacial_spears", "giants_stomp", "body_of_worlds"}; }

    @Override
    protected double[] costs() { return new double[]{1000, 1500, 4000}; }

    @Override
    protected int[] cooldowns() { return new int[]{6, 10, 60}; }

    @Override
    protected int palette() { return NorsePalette.YMIR; }

    @Override
    protected boolean hasToggle() { return true; }

    /**
     * Giant form is judged only by the effect, not by the SCALE modifier, so the two can differ
     * for a few ticks until onRealTick cleans up.
     */
    private static boolean giant(LivingEntity p) { return p.hasEffect(ModEffects.GIANT_FORM); }

    // ---- passive: toughness, frost aura, giant scaling ----

    @Override
    protected void passives(ManasSkillInstance instance, LivingEntity user) {
        boolean mastered = instance.isMastered(user);
        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount): a base of 20 becomes 26
        // unmastered or 30 mastered.
        setAttr(user, Attributes.MAX_HEALTH, HEALTH, mastered ? 0.50D : 0.30D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(user, Attributes.KNOCKBACK_RESISTANCE, KNOCK, 0.6D, AttributeModifier.Operation.ADD_VALUE);

        // Radius is 12 in giant form and 6 otherwise; it is computed before the check but only
        // used inside it.
        double radius = giant(user) ? 12.0D : 6.0D;
        // The frost field rimes nearby foes while toggled or in giant form (wider when giant).
        if (instance.isToggled() || giant(user)) {
            for (LivingEntity foe : enemiesIn(user, user.position(), radius)) {
                rime(foe);
            }
        }
        // When toggled and giant at once, both particle bursts below fire in the same call.
        if (instance.isToggled() && user.level() instanceof ServerLevel sl) {
            // Cold field halo at the body's centre.
            burst(sl, user.position().add(0, 1.0, 0), ParticleTypes.SNOWFLAKE, 8, 2.0D, 0.02D);
        }
        if (user.level() instanceof ServerLevel sl && giant(user)) {
            // In giant form the field is an unmistakable wall of frost.
            burst(sl, user.position().add(0, 2.0, 0), ParticleTypes.SNOWFLAKE, 30, 3.0D, 0.03D);
        }
    }

    @Override
    public void onRealTick(ManasSkillInstance instance, LivingEntity user) {
        // Base tick logic runs first; the giant cleanup follows it.
        super.onRealTick(instance, user);
        // Remove the giant attributes once the giant form effect is gone.
        if (user.tickCount % 10 == 0) {
            if (!giant(user)) clearGiant(user);
        }
    }

    /**
     * Shared by the tick cleanup and clearPassives so the three giant modifiers are always removed
     * together.
     */
    private static void clearGiant(LivingEntity user) {
        removeAttr(user, Attributes.SCALE, GIANT_SIZE);
        removeAttr(user, Attributes.MAX_HEALTH, GIANT_HEALTH);
        removeAttr(user, Attributes.ENTITY_INTERACTION_RANGE, GIANT_REACH);
    }

    @Override
    protected void clearPassives(LivingEntity user) {
        // Also strips the giant modifiers even while GIANT_FORM is still active.
        removeAttr(user, Attributes.MAX_HEALTH, HEALTH);
        removeAttr(user, Attributes.KNOCKBACK_RESISTANCE, KNOCK);
        clearGiant(user);
    }

    // ---- reactive: melee strikes and damage taken ----

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity user, LivingEntity target,
                                  DamageSource source, Changeable<Float> dmg) {
        // Out of slot, the hook returns true with damage untouched, the same result as the normal
        // path.
        if (!isInSlot(user)) return true;

        // Giant strikes carry more force.
        float multiplier = 1.0F;
        // With 100 incoming, giant form gives 160 mastered or 135 unmastered.
        if (giant(user)) multiplier += instance.isMastered(user) ? 0.60F : 0.35F;
        dmg.set(dmg.get() * multiplier);

        if (isSwing(source, user)) {
            // Melee swings rime the target and add a quarter of the damage as ice.
            rime(target);
            // The ice bonus comes from the already-multiplied damage: 160 gives 40 more. The rime
            // stack lands before this hit.
            hit(instance, user, target, 1, dmg.get() * 0.25F,
                    TensuraDamageTypes.ICE_ELEMENTAL, 0.0F);
        }

        // Server-side only; chain gets a count of 3 and a callback that runs shatter on the
        // current target.
        if (user.level() instanceof ServerLevel sl) {
            // Chained strikes end in a shatter at the target.
            chain(instance, user, target, source, 3, () -> shatter(instance, user, target, sl));
        }
        return true;
    }

    /** Frostbite builds; fully rimed foes are pinned with a sigil. */
    private static void rime(LivingEntity foe) {
        // The stack count used below is whatever addStack returns, with cap RIME_MAX and duration
        // 80.
        int stacks = addStack(foe, ModEffects.RIME, RIME_MAX, 80);
        // Amplifier is stacks - 1: one stack gives amplifier 0, and four stacks give amplifier 3.
        debuff(foe, MobEffects.MOVEMENT_SLOWDOWN, 80, stacks - 1);
        CompoundTag tag = foe.getPersistentData();
        // A pin needs full stacks, a server level and 120 ticks since the last pin. For example, a
        // foe pinned at time 1000 can be pinned again from 1120.
        if (stacks >= RIME_MAX && foe.level() instanceof ServerLevel sl
                && sl.getGameTime() >= tag.getLong(FROZEN_AT) + 120L) {
            // The timestamp is written before pinning, so rime calls from later ticks see the new
            // time and skip this block until 120 ticks have passed.
            tag.putLong(FROZEN_AT, sl.getGameTime());
            // Entities tagged as bosses are pinned for 15; others are pinned for 30.
            int pin = foe.getType().is(Tags.EntityTypes.BOSSES) ? 15 : 30;
            pin(sl, foe, pin);
            // The cage width is never below 1.1, it follows the foe, and it uses the same length
            // as the pin.
            RuneSigilEntity.create(sl, RuneSigilEntity.CAGE, NorsePalette.YMIR, foe.position(), Math.max(1.1F, foe.getBbWidth()), pin)
                    .motion(0, 4, foe.getBbHeight() + 0.4F).follow(foe, 0).spawn();
            burst(sl, foe.getEyePosition(), ParticleTypes.SNOWFLAKE, 24, 0.4D, 0.05D);
            playAt(foe, SoundEvents.GLASS_BREAK, 1.3F, 0.7F);
        }
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity user, DamageSource source,
                                 Changeable<Float> dmg) {
        // Frost damage is refused while the skill is slotted.
        if (source.is(TensuraDamageTypes.ICE_ELEMENTAL) || source.is(TensuraDamageTypes.ICE_BREATH)) {
            // While slotted, ice damage returns false. Out of slot it returns true with damage
            // unchanged. Either way the fire and giant scaling below is skipped.
            return !isInSlot(user);
        }
        // Weak to fire.
        if (source.is(TensuraDamageTypes.FIRE_ELEMENTAL) || source.is(TensuraDamageTypes.BURN)
                || source.is(TensuraDamageTypes.FLAME_BREATH) || source.is(TensuraDamageTypes.BLACK_FLAME)) {
            // Fire takes ×1.4 (10 becomes 14), and the else-if means giant form does not reduce
            // it.
            dmg.set(dmg.get() * 1.4F);
        } else if (giant(user)) {
            // Giant form reduces other damage.
            dmg.set(dmg.get() * 0.8F);
        }
        return true;
    }

    // ---- active casts ----

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity user, ServerLevel sl, int mode, float strength) {
        // The default branch covers MODE_WORLD and any other index.
        switch (mode) {
            case MODE_SPEARS -> spears(instance, user, sl);
            case MODE_STOMP -> stomp(instance, user, sl);
            default -> world(instance, user, sl);
        }
    }

    /** Shatter: an ice burst around a struck foe, stronger per rime stack. */
    private void shatter(ManasSkillInstance instance, LivingEntity user, LivingEntity foe, ServerLevel sl) {
        // Each rime stack adds 20%, so four stacks give ×1.8. Stacks are read before blast adds
        // more rime, so the pre-blast count applies.
        float dmg = physical(instance, user, 70) * (1F + 0.20F * stacks(foe, ModEffects.RIME));
        anim(user, "ymir_stomp");
        Vec3 at = foe.position();
        // Radius is 7 in giant form and 4.5 otherwise; the circle and spike sigil use 80% of it.
        double radius = user.hasEffect(ModEffects.GIANT_FORM) ? 7.0D : 4.5D;
        circleAt(instance, user, 1, MagicCircleVariant.ICE, (float) radius * 0.8F, at.add(0, 0.1, 0), 16);
        sigil(sl, RuneSigilEntity.SPIKES, at, (float) radius * 0.8F, 18).motion(0, 3, 3.4F).spawn();
        spray(sl, at.add(0, 1, 0), ParticleTypes.SNOWFLAKE, 50, 0.5D, 0.5D);
        impact(sl, user, at, (float) radius, 2);
        // Each victim gets a rime stack and then rend with the same damage value.
        blast(instance, user, at, radius, 1, dmg, TensuraDamageTypes.ICE_ELEMENTAL, 0.0F, victim -> {
            rime(victim);
            rend(instance, user, victim, 1, 0.015F, dmg);
        });
        playAt(user, at, SoundEvents.GLASS_BREAK, 1.6F, 0.5F);
        playAt(user, at, TensuraSoundEvents.CAST_ICE.get(), 1.2F, 0.7F);
    }

    /** Giant's Stomp: rise, slam the ground in a frost shockwave; giant form widens it. */
    private void stomp(ManasSkillInstance instance, LivingEntity user, ServerLevel sl) {
        // Base of 130; giant form is sampled once here, so the radius stays fixed even if the form
        // ends before the slam.
        float dmg = physical(instance, user, 130);
        boolean giant = user.hasEffect(ModEffects.GIANT_FORM);
        double radius = giant ? 15.0D : 9.0D;

        anim(user, "ymir_stomp");
        circleAt(instance, user, MODE_STOMP, MagicCircleVariant.ICE, (float) radius * 0.7F,
                user.position().add(0, 0.1, 0), 24);
        // Sequence: the user is launched up at once, driven down at tick 7, and the impact lands
        // at tick 10.
        launch(user, sl, new Vec3(0, 0.55, 0), 24);
        playAt(user, ModSounds.WHOOSH_LOW.get(), 1.2F, 0.7F);

        later(user, sl, 7, () -> {
            // Setting hurtMarked makes the new velocity get sent to clients.
            user.setDeltaMovement(0, -1.6, 0);
            user.hurtMarked = true;
        });
        later(user, sl, 10, () -> {
            // Position is read at tick 10, after the drop, not at cast time.
            Vec3 at = user.position();
            sigil(sl, RuneSigilEntity.SPIKES, at, (float) radius * 0.5F, 26).motion(0, 3, 4.0F).spawn(); // wave 1: close ring
            // The second wave comes 4 ticks later at full radius, centred on the same captured
            // point.
            later(user, sl, 4, () ->
                    sigil(sl, RuneSigilEntity.SPIKES, at, (float) radius, 24).motion(0, 4, 5.0F).spawn()); // wave 2: full reach
            spray(sl, at.add(0, 0.5, 0), ParticleTypes.SNOWFLAKE, 90, 0.8D, 0.6D);
            impact(sl, user, at, (float) radius, 3);
            blast(instance, user, at, radius, MODE_STOMP, dmg, TensuraDamageTypes.ICE_ELEMENTAL, 0.0F, victim -> {
                // Adds 0.7 upward to the victim's current velocity rather than replacing it, then
                // marks it for sync.
                victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.7, 0)); // knocked skyward
                victim.hurtMarked = true;
                rime(victim);
                rend(instance, user, victim, MODE_STOMP, 0.020F, dmg);
            });
            playAt(user, ModSounds.YMIR_STOMP.get(), 2.2F, 1.0F);
            playAt(user, TensuraSoundEvents.EARTHSHATTER_KICK.get(), 1.8F, 0.5F);
            playAt(user, SoundEvents.GLASS_BREAK, 1.5F, 0.5F);
        });
    }

    /** Glacial Spears: a fan of ice lances fired along the look direction. */
    private void spears(ManasSkillInstance instance, LivingEntity user, ServerLevel sl) {
        // Uses scaled rather than physical for the base value of 65.
        float dmg = scaled(instance, user, 65);
        int count = instance.isMastered(user) ? 5 : 3;

        anim(user, "ymir_spears");
        circleAhead(instance, user, MODE_SPEARS, MagicCircleVariant.ICE, 2.6F, 1.0F, 14);
        gather(sl, user, user.getEyePosition().add(user.getLookAngle().scale(1.1D)), 1.5F, 7);
        playAt(user, TensuraSoundEvents.CAST_ICE.get(), 1.3F, 0.8F);

        // Look direction is read when the lances fire, 7 ticks after the cast, so the user can
        // re-aim during the wind-up.
        later(user, sl, 7, () -> {
            for (int i = 0; i < count; ++i) {
                IceLanceProjectile spear = new IceLanceProjectile(sl, user);
                spear.setSkill(user, instance, this, MODE_SPEARS);
                spear.setDamage(dmg);
                spear.setSpeed(1.8F);
                // The offset centres the fan on the look direction: with 3 lances, i gives -1, 0
                // and 1 times 0.14 rad; with 5, it spans -0.28 to 0.28 rad around the Y axis.
                Vec3 lane = user.getLookAngle().yRot((i - (count - 1) / 2.0F) * 0.14F);
                Vec3 spawnAt = user.getEyePosition().add(lane.scale(0.9D));
                spear.setPos(spawnAt.x, spawnAt.y, spawnAt.z);
                spear.shootFromRot(lane);
                sl.addFreshEntity(spear);
            }
            Vec3 at = user.getEyePosition().add(user.getLookAngle());
            sigil(sl, RuneSigilEntity.STARBURST, at, 2.0F, 7).motion(0, 4, 0.0F).spawn();
            burst(sl, at, ParticleTypes.SNOWFLAKE, 30, 0.3D, 0.2D);
            playAt(user, SoundEvents.GLASS_BREAK, 1.3F, 0.9F);
            playAt(user, ModSounds.WHOOSH_LOW.get(), 1.1F, 1.1F);
        });
    }

    /** Body of Worlds: grow into giant form for a while. */
    private void world(ManasSkillInstance instance, LivingEntity user, ServerLevel sl) {
        boolean mastered = instance.isMastered(user);
        // Passed to both debuff and aura, so the effect and aura share one length: 600 mastered,
        // 400 otherwise.
        int dur = mastered ? 600 : 400;

        anim(user, "ymir_grow");
        // Captured once, so debris and the final slam stay where the cast began even if the user
        // moves.
        Vec3 at = user.position();
        circleAt(instance, user, MODE_WORLD, MagicCircleVariant.ICE, 10.0F, at.add(0, 0.1, 0), 36);
        sigil(sl, RuneSigilEntity.CRACKS, at, 12.0F, 40).motion(0, 16, 9.0F).spawn();

        // Apply giant form and its size, health and reach bonuses.
        debuff(user, ModEffects.GIANT_FORM, dur, 0);
        // SCALE ×2 unmastered or ×3 mastered.
        setAttr(user, Attributes.SCALE, GIANT_SIZE, mastered ? 2.0D : 1.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Stacks with the passive health modifier: with a base of 20 and mastery, the total is 20
        // × 1.5 × 2 = 60.
        setAttr(user, Attributes.MAX_HEALTH, GIANT_HEALTH,
                mastered ? 1.0D : 0.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setAttr(user, Attributes.ENTITY_INTERACTION_RANGE, GIANT_REACH,
                mastered ? 4.0D : 2.0D, AttributeModifier.Operation.ADD_VALUE);
        // Runs after the modifiers are set, so getMaxHealth already includes them: 60 max heals
        // 15.
        user.heal(user.getMaxHealth() * 0.25F); // heal a quarter of max health

        aura(user, colour(), dur);
        playAt(user, ModSounds.RISER.get(), 1.4F, 0.75F);
        playAt(user, TensuraSoundEvents.TRANSFORM_OGRE.get(), 1.6F, 0.5F);
        // Four debris and shake pulses at delays 0, 4, 8 and 12, and the final slam follows at 16.
        for (int i = 0; i < 4; ++i) {
            later(user, sl, i * 4, () -> {
                debris(sl, at, 7.0D, 16); // the ground rising with you
                shake(user, 18.0D, 0.02F, 5);
            });
        }
        later(user, sl, 16, () -> {
            // Final slam once the growth finishes.
            sigil(sl, RuneSigilEntity.SPIKES, at, 9.0F, 30).motion(0, 5, 7.0F).spawn();
            spray(sl, at.add(0, 1, 0), ParticleTypes.SNOWFLAKE, 120, 0.9D, 0.7D);
            impact(sl, user, at, 12.0F, 3);
            playAt(user, ModSounds.YMIR_STOMP.get(), 2.2F, 0.95F);
            playAt(user, SoundEvents.ELDER_GUARDIAN_CURSE, 0.9F, 0.5F);
        });
    }
}
