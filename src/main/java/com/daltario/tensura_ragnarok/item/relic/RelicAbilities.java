/*
 * Runs a worn relic's active ability on the server. use checks that the item has an active
 * ability, is worn and is off cooldown, then switches on the ability's group to one private method
 * per group. Each method applies effects, damage or persistent-data state, spawns magic circles,
 * rune sigils, particles and sounds, and returns whether it fired. Delayed work such as grove
 * pulses and mist smoke is queued on RagnarokScheduler. Sun wall, mist and the Vegvisir way are
 * kept as tags in the player's persistent data. The shared helpers at the bottom handle damage,
 * enemy search, presence checks and sound.
 */
package com.daltario.tensura_ragnarok.item.relic;

import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.handler.RelicEffects;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokTargets;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Active abilities of worn relics, dispatched by relic group. An ability that fires starts the
 * group's cooldown; one that finds nothing to act on does not.
 */
public final class RelicAbilities {

    /**
     * Only static members; the private constructor stops instances.
     */
    private RelicAbilities() {}

    /**
     * Returns without doing anything when the item has no ability, the ability is not ACTIVE, the
     * player is not wearing the item, or the group's cooldown is still running. In each of these
     * cases no cooldown is started.
     */
    public static void use(ServerPlayer player, RelicItem item) {
        RelicItem.Ability ability = item.ability();
        if (ability == null || ability.kind() != RelicItem.Kind.ACTIVE || !item.isWornBy(player)) return;
        if (!RelicCooldowns.ready(player, ability.group())) return;

        ServerLevel level = player.serverLevel();
        // Copied into a local so a branch can change it, by halving it or setting it to 20,
        // without touching the ability's own value. The halving is integer division: 300 becomes
        // 150, and 301 also becomes 150.
        int cooldown = ability.cooldown();
        boolean activated;
        switch (ability.group()) {
            case GROVE -> activated = plantTheGrove(level, player);
            case SVALINN -> activated = raiseTheShield(level, player);
            case MUSPEL -> activated = burnOut(level, player);
            case JARNGREIPR -> activated = ironHold(level, player);
            case BRISINGAMEN -> activated = goldenTears(level, player);
            case GLEIPNIR -> activated = bind(level, player);
            case AWE -> activated = dread(level, player);
            case OATH -> activated = swear(level, player);
            case MUNINN -> {
                // Raven Road halves the cooldown.
                if (RelicSynergy.RAVEN_ROAD.isActive(player)) cooldown /= 2;
                activated = RelicEffects.goBack(level, player);
            }
            case MJOLNIR -> activated = hammerThrow(level, player);
            case MEGINGJORD -> activated = pullItTight(level, player);
            case TARNKAPPE -> activated = intoTheMist(level, player);
            case VEGVISIR -> {
                // First use sets the way, the second follows it.
                if (!player.getPersistentData().contains(P_WAY_DIM)) {
                    setWay(level, player);
                    // Setting a way puts only a one-second cooldown on the group, so the player
                    // can follow it almost at once.
                    cooldown = 20;
                    activated = true;
                } else {
                    if (RelicSynergy.RAVEN_ROAD.isActive(player)) cooldown /= 2;
                    activated = followTheWay(level, player);
                }
            }
            case MEAD -> activated = longDrink(level, player);
            // A group with no branch here reports false, so it never starts a cooldown.
            default -> activated = false;
        }
        // The cooldown used is the local value after any halving or override, not
        // ability.cooldown().
        if (activated) RelicCooldowns.start(player, ability.group(), cooldown);
    }

    /** Base hit strength of a relic blow: three times the attack stat, never below 30. */
    public static float strength(LivingEntity entity) {
        // Example: an attack value of 8 gives 24, which is raised to 30. An attack value of 15
        // gives 45.
        return (float) Math.max(30.0, entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * 3.0);
    }

    // ============================================================== places & tools ==================

    /** Grove: a green circle you can live and fight inside. */
    private static boolean plantTheGrove(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        int duration = 200;
        double radius = 8.0;
        // Fraction of max health healed per pulse. With 20 max health, 0.03 heals 0.6 per pulse,
        // or 6 over the ten pulses.
        float healPerPulse = RelicSynergy.WELL_FED.isActive(player) ? 0.05F : 0.03F;

        RelicMagic.circle(player, MagicCircleVariant.RECOVERY,
                (float) radius, duration, center.add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.PILLAR, NorsePalette.JORMUNGANDR, center, 0.5F, duration)
                .motion(0, 14, 7.0F).spawn();
        sigil(level, RuneSigilEntity.HANDS, NorsePalette.JORMUNGANDR, center, (float) radius * 0.8F, duration)
                .motion(0, 14, 1.0F).spawn();
        sound(level, player, SoundEvents.ROOTED_DIRT_PLACE, 1.4F, 0.7F);
        sound(level, player, TensuraSoundEvents.GENERIC_HEAL.get(), 1.0F, 0.9F);

        // Once a second: allies in the grove heal a share of their max health, enemies in it slow.
        for (int tick = 1; tick <= duration / 20; tick++) {
            RagnarokScheduler.schedule(level, tick * 20, () -> {
                // The ally search uses the raw 16-block cube with no distance check, so allies in
                // its corners are healed, while enemies are filtered to the sphere.
                for (Player ally : level.getEntitiesOfClass(Player.class, new AABB(center, center).inflate(radius))) {
                    // The caster is healed as well as players allied to them.
                    if (ally != player && !ally.isAlliedTo(player)) continue;
                    ally.heal(ally.getMaxHealth() * healPerPulse);
                }
                for (LivingEntity enemy : enemies(level, player, center, radius)) {
                    // Slowness amplifier 2 for 30 ticks, which outlasts the 20-tick gap between
                    // pulses, so enemies who stay inside remain slowed without a break.
                    enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, true, true));
                }
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, center.x, center.y + 0.6, center.z,
                        10, radius * 0.5, 0.3, radius * 0.5, 0.0);
            });
        }
        return true;
    }

    /** Svalinn: raises the sun wall, stored in the player's persistent data until it runs out. */
    private static boolean raiseTheShield(ServerLevel level, ServerPlayer player) {
        int duration = 120;
        // Stores the game tick at which the wall ends, 120 ticks after the cast. Casting again
        // overwrites the stored tick.
        player.getPersistentData().putLong(RelicEffects.SUN_WALL, level.getGameTime() + duration);
        Vec3 center = player.position();
        RelicMagic.circle(player, MagicCircleVariant.BARRIER,
                2.6F, 24, center.add(0, 0.05, 0), true);
        // The shield sigil starts 0.9 blocks ahead of the eyes, turned to the player's yaw, and
        // then follows the player for the whole wall.
        sigil(level, RuneSigilEntity.SHIELD, NorsePalette.BALDUR, player.getEyePosition().add(player.getLookAngle().scale(0.9)),
                1.3F, duration).facing(player.getYRot(), 0.0F).motion(0, 6, 0.0F).follow(player, 0.7).spawn();
        sound(level, player, SoundEvents.SHIELD_BLOCK, 1.3F, 0.7F);
        sound(level, player, SoundEvents.BEACON_ACTIVATE, 0.8F, 1.5F);
        return true;
    }

    /**
     * Muspel: a fire blast around the player that burns every enemy within eight blocks. Costs 16%
     * of max health (never below one heart) unless Sun and Shield is active.
     */
    private static boolean burnOut(ServerLevel level, ServerPlayer player) {
        if (!RelicSynergy.SUN_AND_SHIELD.isActive(player)) {
            // Example: with 20 max health the cost is 3.2. A player at 4 health would fall to 0.8,
            // so the result is clamped to 1. setHealth changes health directly, so the cost is
            // applied as a health change rather than as damage.
            player.setHealth(Math.max(1.0F, player.getHealth() - player.getMaxHealth() * 0.16F));
        }
        // At the minimum strength of 30, each enemy takes 75.
        float damage = strength(player) * 2.5F;
        Vec3 center = player.position();
        RelicMagic.circle(player, MagicCircleVariant.FLAME, 6.0F, 22, center.add(0, 0.1, 0), true);
        sigil(level, RuneSigilEntity.VORTEX, NorsePalette.SURTR, center, 3.0F, 18)
                .motion(0, 10, 5.0F).spawn();
        float[] flame = NorsePalette.glow(NorsePalette.SURTR);
        RagnarokVfx.shockWave(level, center.add(0, 0.2, 0), flame[0], flame[1], flame[2], 0.9F, 4.0F);
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 1.0, center.z, 80, 2.5, 1.0, 2.5, 0.1);
        // The burn reaches 8 blocks, beyond the 6-block circle drawn for it.
        for (LivingEntity enemy : enemies(level, player, center, 8.0)) {
            hurt(player, enemy, TensuraDamageTypes.FIRE_ELEMENTAL, damage);
            enemy.igniteForSeconds(5.0F);
        }
        sound(level, player, SoundEvents.GENERIC_EXPLODE.value(), 1.1F, 0.9F);
        sound(level, player, TensuraSoundEvents.CAST_FIRE.get(), 1.3F, 0.7F);
        return true;
    }

    // ================================================================= tools ========================

    /**
     * Jarngreipr: grabs the targeted creature and pulls it in front of the player, then paralyses
     * and strikes it. Bosses are not pulled; the player is moved next to them instead.
     */
    private static boolean ironHold(ServerLevel level, ServerPlayer player) {
        // With nothing targeted within 16 blocks, the method returns false, so no cooldown starts.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, 16.0, false, true);
        if (target == null) return false;

        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.6, 0);
        sigil(level, RuneSigilEntity.LINE, NorsePalette.THOR, player.position().add(0, 1.2, 0), 1.0F, 10)
                .motion(0, 3, 1.0F).end(chest).spawn();

        // The look direction is flattened to the horizontal and set 1.6 blocks in front of the
        // player. This is where a non-boss target is placed.
        Vec3 beside = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(1.6));
        // For a boss, the stand point lies on the line from the boss toward the player, at half
        // the boss's width plus one block. Example: a boss 4 wide puts the player 3 blocks from
        // its centre.
        if (target.getType().is(Tags.EntityTypes.BOSSES)) {
            // Step to the edge of the boss, on the side facing the player.
            Vec3 stand = target.position().add(player.position().subtract(target.position()).normalize()
                    .scale(target.getBbWidth() / 2.0F + 1.0F));
            player.teleportTo(stand.x, stand.y, stand.z);
            player.resetFallDistance();
        } else {
            // The target is placed at the player's own Y, not the height of the beside point.
            target.teleportTo(beside.x, player.getY(), beside.z);
        }

        // The paralysis is applied after the move, so it takes hold wherever the target ends up.
        target.addEffect(new MobEffectInstance(RelicMagic.effect(TensuraMobEffects.PARALYSIS), 20, 1, false, true, true));
        // This is one strength-sized blow. Because hurt clears invulnerability frames, the
        // optional lightning blow below also lands in the same tick.
        hurt(player, target, TensuraDamageTypes.AURA_SLASH, strength(player));

        // With Thor's Gear the hold also strikes with lightning.
        if (RelicSynergy.THORS_GEAR.isActive(player)) {
            hurt(player, target, TensuraDamageTypes.LIGHTNING_ELEMENTAL, strength(player));
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(),
                    24, 0.4, 0.6, 0.4, 0.2);
        }
        sound(level, player, SoundEvents.CHAIN_PLACE, 1.3F, 0.6F);
        sound(level, player, SoundEvents.ANVIL_LAND, 0.5F, 1.2F);
        return true;
    }

    /** Gleipnir: chains the targeted creature in place and makes it fragile. Bosses are held for less. */
    private static boolean bind(ServerLevel level, ServerPlayer player) {
        // Same targeting as the iron hold but with a 24-block reach. With no target, the method
        // returns false and no cooldown starts.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, 24.0, false, true);
        if (target == null) return false;

        // A boss is held for 30 ticks. Any other target is held for 90 ticks with Bound Wolf,
        // otherwise 60. Fragility below lasts 120 ticks in every case.
        int duration = target.getType().is(Tags.EntityTypes.BOSSES) ? 30
                : RelicSynergy.BOUND_WOLF.isActive(player) ? 90 : 60;
        target.addEffect(new MobEffectInstance(RelicMagic.effect(TensuraMobEffects.PARALYSIS), duration, 1, false, true, true));
        // Slowness amplifier 6, with ambient, particles and icon all off, so it adds no visible
        // markers.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 6, false, false, false));
        target.addEffect(new MobEffectInstance(RelicMagic.effect(TensuraMobEffects.FRAGILITY), 120, 0, false, true, true));

        Vec3 feet = target.position();
        // The circle is twice the target's width, but never below 2. A 0.6-wide mob gets 2.0 and a
        // 3-wide one gets 6.0.
        RelicMagic.circle(player, MagicCircleVariant.BARRIER, Math.max(2.0F, target.getBbWidth() * 2.0F), duration,
                feet.add(0, 0.05, 0), true);
        Vec3 chest = feet.add(0, target.getBbHeight() * 0.6, 0);
        sigil(level, RuneSigilEntity.LINE, NorsePalette.ODIN, player.position().add(0, 1.2, 0), 1.0F, 14)
                .motion(0, 4, 1.0F).end(chest).spawn();
        // Four chains from around the target, one per quarter turn.
        for (int i = 0; i < 4; i++) {
            // Angles of 0, 90, 180 and 270 degrees place the chain anchors 1.6 blocks out on each
            // side. Each chain lasts as long as the hold.
            double angle = i * Math.PI / 2.0;
            sigil(level, RuneSigilEntity.LINE, NorsePalette.ODIN, feet.add(Math.cos(angle) * 1.6, 0, Math.sin(angle) * 1.6), 1.0F, duration)
                    .motion(0, 4, 1.0F).end(chest).spawn();
        }
        sound(level, target, SoundEvents.CHAIN_PLACE, 1.4F, 0.7F);
        return true;
    }

    /** Megingjord: strength and full knockback resistance for eight seconds. */
    private static boolean pullItTight(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        int duration = 160;

        // Strength amplifier 2 for 160 ticks, which is eight seconds.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 2, false, true, true));
        // An additive 1.0 on knockback resistance, under the modifier name "megingjord_tight". The
        // same 160 ticks are passed as its duration.
        RelicMagic.timed(level, player, Attributes.KNOCKBACK_RESISTANCE, "megingjord_tight", 1.0,
                AttributeModifier.Operation.ADD_VALUE, duration);
        RelicMagic.circle(player, MagicCircleVariant.ENHANCEMENT,
                3.0F, 24, center.add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.RUNE_RING, NorsePalette.THOR, center.add(0, 1.0, 0), 1.6F, duration)
                .motion(0, 10, 0.5F).follow(player, 0.5).spawn();
        // Five fissures 72 degrees apart cover a full turn around the player.
        for (int i = 0; i < 5; i++) {
            sigil(level, RuneSigilEntity.FISSURE, NorsePalette.THOR, center.add(0, 0.05, 0),
                    5.0F, 14).facing(i * 72F, 0.0F).motion(0, 5, 0.0F).spawn();
        }
        sound(level, player, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1.4F, 0.7F);
        sound(level, player, SoundEvents.ANVIL_LAND, 0.6F, 0.8F);
        return true;
    }

    // ===================================================================== mind ======================

    /**
     * Mead of Poetry: heals, restores 30% of max magicules, cures one harmful effect and gives
     * nearby allies regeneration.
     */
    private static boolean longDrink(ServerLevel level, ServerPlayer player) {
        // Heals 20% of max health, or 40% with Well Fed. With 20 max health that is 4 or 8.
        player.heal(player.getMaxHealth() * (RelicSynergy.WELL_FED.isActive(player) ? 0.4F : 0.2F));
        // Restores 30% of maximum magicules. Example: a maximum of 1000 gives 300.
        EnergyHelper.gainMagicule(player,
                EnergyHelper.getMaxMagicule(player) * 0.3,
                EnergyHelper.GainType.NORMAL);
        // Iterates over a copy so removing an effect does not change the collection being looped
        // over. The cured ailment is the first harmful one in the iteration order.
        for (var effect : List.copyOf(player.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                player.removeEffect(effect.getEffect());
                break; // one ailment per draw, and not the whole rack
            }
        }
        // Allies within ten blocks regenerate too.
        for (Player ally : level.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(10.0))) {
            // The caster is always included, as well as allies anywhere in the 10-block box around
            // their bounding box.
            if (ally == player || ally.isAlliedTo(player)) {
                buff(ally, MobEffects.REGENERATION, 120, 0);
            }
        }
        Vec3 center = player.position();
        RelicMagic.circle(player, MagicCircleVariant.RECOVERY, 3.0F, 24, center.add(0, 0.05, 0), true);
        level.sendParticles(RagnarokVfx.mote(NorsePalette.MIMIR, 1.3F),
                center.x, center.y + 1.0, center.z, 30, 0.6, 0.8, 0.6, 0.03);
        sound(level, player, SoundEvents.GENERIC_DRINK, 1.3F, 0.8F);
        sound(level, player, TensuraSoundEvents.GENERIC_HEAL.get(), 1.0F, 1.2F);
        return true;
    }

    /** Brisingamen: cheaper magic and faster chanting for eight seconds. */
    private static boolean goldenTears(ServerLevel level, ServerPlayer player) {
        int duration = 160;
        // Both modifiers are additive: -0.6 on the magic cost multiplier and +2.0 on chant speed,
        // each lasting 160 ticks.
        RelicMagic.timed(level, player, TensuraAttributes.MAGIC_COST_MULTIPLIER, "brisingamen_cost", -0.6,
                AttributeModifier.Operation.ADD_VALUE, duration);
        RelicMagic.timed(level, player, TensuraAttributes.CHANT_SPEED, "brisingamen_chant", 2.0,
                AttributeModifier.Operation.ADD_VALUE, duration);
        Vec3 center = player.position();
        RelicMagic.circle(player, MagicCircleVariant.LIGHT, 3.0F, 30, center.add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.RUNE_RING, NorsePalette.FREYA, center.add(0, 1.1, 0), 1.5F, duration)
                .motion(0, 10, 0.5F).follow(player, 0.55).spawn();
        level.sendParticles(RagnarokVfx.mote(NorsePalette.FAFNIR, 1.3F),
                center.x, center.y + 1.8, center.z, 30, 0.5, 0.3, 0.5, 0.02);
        sound(level, player, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.3F, 0.8F);
        return true;
    }

    /** Awe: frightens and weakens every enemy within ten blocks. */
    private static boolean dread(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        double radius = 10.0;
        RelicMagic.circle(player, MagicCircleVariant.DARK, 4.0F, 26, center.add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.RUNE_RING, NorsePalette.ODIN, center.add(0, 1.2, 0), 10.0F, 18)
                .motion(0, 14, 0.15F).spawn();
        // Each enemy in the 10-block sphere gets Fear at amplifier 1 and Weakness at amplifier 0
        // for 100 ticks. It also gets a rune above its head that follows it.
        for (LivingEntity enemy : enemies(level, player, center, radius)) {
            enemy.addEffect(new MobEffectInstance(RelicMagic.effect(TensuraMobEffects.FEAR), 100, 1, false, true, true));
            enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0, false, true, true));
            sigil(level, RuneSigilEntity.RUNE, NorsePalette.ODIN,
                    enemy.position().add(0, enemy.getBbHeight() + 0.6, 0), 0.9F, 24)
                    .motion(0, 4, 8.0F).follow(enemy, 1.2).spawn();
        }
        sound(level, player, TensuraSoundEvents.COERCION.get(), 1.3F, 0.7F);
        // Uses the goat horn sound at index 3 of the variant list.
        sound(level, player, SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(3).value(), 1.0F, 0.7F);
        return true;
    }

    /** Oath-Ring: swears an oath on the targeted creature and marks it for fifteen seconds. */
    private static boolean swear(ServerLevel level, ServerPlayer player) {
        // Needs a creature targeted within 24 blocks. Without one, the method returns false and no
        // cooldown starts.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(player, 24.0, false, true);
        if (target == null) return false;
        int duration = 300;
        // The oath ends 300 ticks from now. Glowing below uses the same 300 ticks, so the mark
        // lasts exactly as long as the oath.
        RelicEffects.swearOn(player, target, level.getGameTime() + duration);
        sigil(level, RuneSigilEntity.RUNE, NorsePalette.TYR,
                target.position().add(0, target.getBbHeight() + 0.7, 0), 1.0F, duration)
                .motion(0, 6, 8.0F).follow(target, 1.2).spawn();
        sigil(level, RuneSigilEntity.LINE, NorsePalette.TYR, player.position().add(0, 1.2, 0), 1.0F, 10)
                .end(target.position().add(0, target.getBbHeight() * 0.6, 0)).spawn();
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0, false, false, false)); // the ring on them
        sound(level, player, SoundEvents.ANVIL_LAND, 0.5F, 0.7F);
        sound(level, player, TensuraSoundEvents.COERCION.get(), 0.9F, 1.0F);
        return true;
    }

    // ============================================================== locomotion ======================

    /** Vegvisir: teleports the player back to the way they set, if it is in the same dimension. */
    private static boolean followTheWay(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Compares the current dimension id with the stored one. On a mismatch it shows a message
        // and returns false, so the way is kept and no cooldown starts.
        if (!level.dimension().location().toString().equals(data.getString(P_WAY_DIM))) {
            player.displayClientMessage(Component.translatable("tensura_ragnarok.relic.way_lost")
                    .withStyle(ChatFormatting.DARK_AQUA), true);
            return false;
        }
        Vec3 from = player.position().add(0, 1, 0);
        // These are the feet coordinates recorded by setWay.
        Vec3 to = new Vec3(data.getDouble(P_WAY_X), data.getDouble(P_WAY_Y), data.getDouble(P_WAY_Z));
        sigil(level, RuneSigilEntity.COLLAPSE, NorsePalette.MIMIR, from, 2.0F, 8)
                .motion(0, 8, 0.0F).spawn();
        // The teleport happens inside the current level, which the check above has already matched
        // to the stored dimension.
        player.teleportTo(to.x, to.y, to.z);
        player.resetFallDistance();
        // The way is used up after one crossing.
        data.remove(P_WAY_DIM);
        sigil(level, RuneSigilEntity.COLLAPSE, NorsePalette.MIMIR, to.add(0, 1, 0), 2.0F, 8)
                .motion(0, 8, 1.0F).spawn();
        sound(level, player, SoundEvents.ENDERMAN_TELEPORT, 1.0F, 0.8F);
        return true;
    }

    /**
     * Persistent-data keys for the Vegvisir way. use and followTheWay read P_WAY_DIM as the marker
     * that a way is set.
     */
    private static final String P_WAY_X = "RagnarokWayX";
    private static final String P_WAY_Y = "RagnarokWayY";
    private static final String P_WAY_Z = "RagnarokWayZ";
    private static final String P_WAY_DIM = "RagnarokWayDim";

    /**
     * Records the player's current feet position and dimension id, overwriting any earlier values
     * under the same keys.
     */
    private static void setWay(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putDouble(P_WAY_X, player.getX());
        data.putDouble(P_WAY_Y, player.getY());
        data.putDouble(P_WAY_Z, player.getZ());
        data.putString(P_WAY_DIM, level.dimension().location().toString());
        RelicMagic.circle(player, MagicCircleVariant.SPACE,
                2.4F, 60, player.position().add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.RUNE_RING, NorsePalette.MIMIR, player.position().add(0, 0.1, 0),
                2.0F, 60).motion(0, 10, 0.3F).spawn();
        player.displayClientMessage(Component.translatable("tensura_ragnarok.relic.way_set")
                .withStyle(ChatFormatting.AQUA), true);
        sound(level, player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.3F, 1.0F);
    }

    /** Tarnkappe: wraps the player in mist and speeds them up; longer with Unseen. */
    private static boolean intoTheMist(ServerLevel level, ServerPlayer player) {
        // Mist lasts 100 ticks with Unseen, otherwise 60.
        int duration = RelicSynergy.UNSEEN.isActive(player) ? 100 : 60;
        // Like the sun wall, this stores the game tick at which the mist ends.
        player.getPersistentData().putLong(RelicEffects.MIST, level.getGameTime() + duration);
        buff(player, MobEffects.MOVEMENT_SPEED, duration, 1);
        Vec3 chest = player.position().add(0, 1, 0);
        RelicMagic.circle(player, MagicCircleVariant.DARK, 2.2F, 25, player.position().add(0, 0.05, 0), true);
        sigil(level, RuneSigilEntity.COLLAPSE, NorsePalette.LOKI, chest, 2.0F, 8)
                .motion(0, 8, 0.0F).spawn();
        // Smoke follows the player every four ticks while the mist lasts.
        for (int tick = 0; tick < duration; tick += 4) {
            RagnarokScheduler.schedule(level, tick, () -> {
                if (present(player, level)) {
                    level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(),
                            4, 0.4, 0.6, 0.4, 0.01);
                }
            });
        }
        sound(level, player, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.2F, 0.9F);
        return true;
    }

    // =================================================================== helpers ====================

    /** Lands a relic blow on a single body, with iframes cleared so rapid hits all count. */
    public static void hurt(LivingEntity attacker, LivingEntity target, ResourceKey<DamageType> type, float amount) {
        // Saves the target's invulnerability frames, zeroes them for this blow and then restores
        // them. The blow is therefore not blocked by earlier frames, and afterwards the target has
        // the frames it had before.
        int frames = target.invulnerableTime;
        target.invulnerableTime = 0;
        RelicEffects.relayed(() -> target.hurt(
                TensuraDamageTypes.getEntityDamageSource(attacker.level(), type, attacker), amount));
        target.invulnerableTime = frames;
    }

    /**
     * A cube is queried first, then trimmed to the sphere and to targets that
     * RagnarokTargets.canHit allows for the caster. Example: at radius 8 a cube corner about 13.9
     * blocks away is dropped.
     */
    public static List<LivingEntity> enemies(ServerLevel level, LivingEntity caster, Vec3 center, double radius) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                target -> RagnarokTargets.canHit(caster, target)
                        && target.distanceToSqr(center) <= radius * radius);
    }

    /**
     * Used to guard delayed work: it is true only while the player is alive, connected and still
     * in the given level.
     */
    static boolean present(ServerPlayer player, ServerLevel level) {
        return player.isAlive() && !player.hasDisconnected() && player.level() == level;
    }

    /**
     * Passing a null player means the sound is sent to everyone nearby, the caster included, in
     * the PLAYERS category.
     */
    static void sound(ServerLevel level, LivingEntity at, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, at.getX(), at.getY(), at.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Callers chain settings onto the returned sigil and then call spawn.
     */
    private static RuneSigilEntity sigil(ServerLevel level, int kind, int palette, Vec3 at, float size, int lifetime) {
        return RuneSigilEntity.create(level, kind, palette, at, size, lifetime);
    }

    /**
     * Effects applied here are not ambient and show both particles and an icon.
     */
    private static void buff(LivingEntity target, Holder<MobEffect> effect, int ticks, int amplifier) {
        target.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
    }

    /**
     * Mjolnir: thrown forward, piercing and paralysing what it hits, then homing back to the
     * player and striking again on the way. The return hits weaker without Hammer and Belt.
     */
    private static boolean hammerThrow(ServerLevel level, ServerPlayer player) {
        // The throw power is 1.2 times strength, so at least 36.
        float power = strength(player) * 1.2F;
        // Read once at throw time, so the return leg's damage is fixed when the hammer is thrown.
        // Without the synergy the return hits for 0.6 of the power, which is 21.6 at minimum.
        boolean belted = RelicSynergy.HAMMER_AND_BELT.isActive(player);
        Vec3 aim = player.getLookAngle();

        sound(level, player, SoundEvents.TRIDENT_THROW.value(), 1.4F, 0.8F);
        RelicMagic.circle(player, MagicCircleVariant.LIGHTNING,
                1.6F, 12, player.getEyePosition().add(aim.scale(1.2)), false);

        // The hammer leaves one block ahead of the eyes, moving 2.2 along the look direction, and
        // can pierce 9 times.
        NorseBoltEntity.shoot(level, player, NorseBoltEntity.BOLT, NorsePalette.THOR,
                        player.getEyePosition().add(aim), aim.scale(2.2), 1.2F, 10)
                .pierce(9)
                .trail(ParticleTypes.ELECTRIC_SPARK)
                .onHit(target -> hammered(player, target, power))
                .onEnd(spot -> {
                    // The return leg is skipped if the player has died, disconnected or changed
                    // level.
                    if (!present(player, level)) return;
                    sound(level, player, SoundEvents.TRIDENT_RETURN, 1.2F, 1.0F);
                    // The return starts where the first bolt ended, aimed at the player's eyes and
                    // homing on them, with the same piercing and trail.
                    NorseBoltEntity.shoot(level, player, NorseBoltEntity.BOLT, NorsePalette.THOR,
                                    spot, player.getEyePosition().subtract(spot).normalize().scale(2.2), 1.2F, 24)
                            .homing(player, 0.5)
                            .pierce(9)
                            .trail(ParticleTypes.ELECTRIC_SPARK)
                            .onHit(target -> hammered(player, target, belted ? power : power * 0.6F))
                            .spawn();
                })
                .spawn();
        return true;
    }

    /**
     * Every hammer hit, going out or coming back, deals lightning damage and adds 20 ticks of
     * paralysis at amplifier 0.
     */
    private static void hammered(ServerPlayer player, LivingEntity target, float power) {
        hurt(player, target, TensuraDamageTypes.LIGHTNING_ELEMENTAL, power);
        target.addEffect(new MobEffectInstance(RelicMagic.effect(TensuraMobEffects.PARALYSIS), 20, 0, false, true, true));
    }
}
