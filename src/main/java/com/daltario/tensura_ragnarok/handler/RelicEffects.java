/*
 * Handles relic effects that respond to game events rather than to using an item: incoming damage,
 * kills and per-tick upkeep. onIncomingDamage is the main path. It applies the defender's mist and
 * sun-wall timers, then the oath bonus, then the attacker's melee procs through onMelee, and last
 * the low-health berserker trigger; onKill hands out kill rewards. Timers, counters and the oath
 * target live in each entity's persistent-data tag, while rememberPast fills an in-memory weak map
 * that goBack reads. Effects gated by a cooldown go through fire, and relayed() holds a static
 * guard that keeps damage dealt from inside an effect from triggering the melee procs again.
 */
package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.item.relic.RelicAbilities;
import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.item.relic.RelicMagic;
import com.daltario.tensura_ragnarok.item.relic.RelicSynergy;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Event-driven relic effects: incoming-damage shields, the berserker, melee
 * procs, kill rewards, the pack bonus, the oath and the past.
 */
public final class RelicEffects {

    // Persistent-data keys holding the game time until which the effect lasts.
    public static final String SUN_WALL = "RagnarokSunWall";
    public static final String MIST = "RagnarokMist";

    /**
     * Count of banked warriors, from 0 to WARRIORS_MAX. onKill adds one per kill, and each crown
     * proc in onMelee spends one.
     */
    private static final String WARRIORS = "RagnarokEinherjar";
    /**
     * Kills counted toward the Draupnir reward; the count is capped at 9 and reset to 0 when the
     * reward pays out.
     */
    private static final String DRAUPNIR_KILLS = "RagnarokDraupnirKills";
    /**
     * The sworn target's UUID as a string. It is paired with OATH_UNTIL, the absolute game time at
     * which tickOath breaks the oath.
     */
    private static final String OATH_ID = "RagnarokOathTarget";
    private static final String OATH_UNTIL = "RagnarokOathUntil";

    /**
     * Fixed id of the one attack-damage modifier that tickPack replaces each second; the fixed id
     * is what lets removeModifier find the previous one.
     */
    private static final ResourceLocation PACK_ID = TensuraRagnarok.id("relic/pack");

    /**
     * Caps the banked warriors and also the enemy count in tickPack, so the pack bonus tops out at
     * 5 × 0.05 = +25%.
     */
    private static final int WARRIORS_MAX = 5;
    /**
     * rememberPast samples every 10 ticks, so 10 entries reach back about 90 ticks from the newest
     * one.
     */
    private static final int PAST_ENTRIES = 10;

    // Each entry is stamped with the level it was taken in, so a return never
    // crosses dimensions.
    private record Past(ServerLevel level, Vec3 at, float health) {
    }

    /**
     * Keys are held weakly, so an entity that nothing else references can be collected together
     * with its history.
     */
    private static final Map<LivingEntity, ArrayDeque<Past>> PASTS = new WeakHashMap<>();

    /**
     * A single static flag, not one per player: while it is true, no hit from any player runs the
     * melee procs.
     */
    private static boolean relaying = false;

    private RelicEffects() {
    }

    /** Runs the action with the relay guard held, restoring the previous
     * state on the way out so a nested call cannot switch the guard off
     * early. */
    public static void relayed(Runnable action) {
        boolean was = relaying;
        relaying = true;
        try {
            action.run();
        } finally {
            relaying = was;
        }
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        DamageSource source = event.getSource();
        long now = level.getGameTime();

        if (entity instanceof ServerPlayer player) {
            // The mist timer counts only while its stored game time is ahead of now, and then the
            // whole event is canceled.
            if (player.getPersistentData().getLong(MIST) > now
                    && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                // Damage that bypasses invulnerability still lands.
                event.setCanceled(true);
                return;
            }

            // Damage with no source position is never reduced by the sun wall.
            if (player.getPersistentData().getLong(SUN_WALL) > now
                    && source.getSourcePosition() != null) {
                // Both vectors are flattened onto the horizontal plane, so a positive dot product
                // means the source lies within 90 degrees of the facing, whatever its height. A
                // source straight overhead flattens to a zero vector, its dot product is 0, and
                // the hit is not reduced.
                Vec3 toward = source.getSourcePosition().subtract(player.position())
                        .multiply(1, 0, 1).normalize();
                Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
                if (toward.dot(look) > 0.0D) {
                    // A frontal hit keeps 30% of its amount. With the sun-and-shield synergy the
                    // attacker burns for 8 seconds instead of 4.
                    event.setAmount(event.getAmount() * 0.3F);
                    if (source.getEntity() instanceof LivingEntity attacker && attacker != player) {
                        attacker.igniteForSeconds(RelicSynergy.SUN_AND_SHIELD.isActive(player) ? 8.0F : 4.0F);
                    }
                    sound(level, player, SoundEvents.SHIELD_BLOCK);
                }
            }
        }

        if (source.getEntity() instanceof Player player && player != entity) {
            // A sworn target takes extra damage from the one who swore on it.
            if (entity.getUUID().toString().equals(player.getPersistentData().getString(OATH_ID))) {
                // This multiplies on top of any sun-wall reduction above, so a frontal 10 becomes
                // 10 × 0.3 × 1.25 = 3.75.
                event.setAmount(event.getAmount() * 1.25F);
            }

            // Hits delivered through relayed() do not trigger the melee procs again.
            if (!relaying && isLandingSwing(entity, player, source)) {
                onMelee(level, player, entity, event);
            }
        }

        // This tests health after the hit, with the attacker's bonuses above already in: at 20 max
        // and 12 health, a 6 damage hit leaves 6/20 = 0.3, which triggers. fire() starts the
        // cooldown, so it must stay last in each condition chain.
        if (entity instanceof ServerPlayer player
                && (player.getHealth() - event.getAmount()) / player.getMaxHealth() < 0.35F
                && ModRelics.BEARSARK_SKULL.get().isWornBy(player)
                && fire(player, ModRelics.BEARSARK_SKULL)) {
            bearsark(level, player);
        }
    }

    /**
     * Gives 160 ticks (8 seconds) of Strength II, Speed II and Resistance I, since the amplifiers
     * start at 0.
     */
    private static void bearsark(ServerLevel level, ServerPlayer player) {
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 1));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 1));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0));
        RelicMagic.circle(player, MagicCircleVariant.DEMON, 3.0F, 24, player.position().add(0, 0.05D, 0), true);

        // Red burst around the body rather than at the feet.
        Vec3 head = player.position().add(0, 1.0D, 0);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, head.x, head.y, head.z, 20, 0.5D, 0.6D, 0.5D, 0.1D);
        sound(level, player, TensuraSoundEvents.TRANSFORM_BERSERKER.get());
    }

    /**
     * Each proc is tested in turn against the event's current amount. Andvaranaut (above 90%
     * health) and Garm's Fang (below 30%) exclude each other, but the crown can add to either: a
     * fresh target hit for 10 becomes 16, and the crown then echoes 8.
     */
    private static void onMelee(ServerLevel level, Player player, LivingEntity target, LivingIncomingDamageEvent event) {
        if (ModRelics.ANDVARANAUT.get().isWornBy(player)
                && target.getHealth() > target.getMaxHealth() * 0.9F
                && fire(player, ModRelics.ANDVARANAUT)) {
            event.setAmount(event.getAmount() * 1.6F);
            level.sendParticles(RagnarokVfx.mote(NorsePalette.FAFNIR, 1.4F), target.getX(), target.getY() + 1.0D, target.getZ(),
                    14, 0.4D, 0.5D, 0.4D, 0.05D);
            sound(level, target, SoundEvents.ARMOR_EQUIP_GOLD.value());
        }

        if (ModRelics.GARMS_FANG.get().isWornBy(player)
                && target.getHealth() < target.getMaxHealth() * 0.3F
                && fire(player, ModRelics.GARMS_FANG)) {
            event.setAmount(event.getAmount() * 1.5F);
            player.heal(player.getMaxHealth() * 0.1F);
            claws(level, player, target, 13);
            sound(level, target, SoundEvents.WOLF_GROWL);
        }

        CompoundTag tag = player.getPersistentData();
        if (tag.getInt(WARRIORS) > 0
                && ModRelics.CROWN_OF_THE_EINHERJAR.get().isWornBy(player)
                && fire(player, ModRelics.CROWN_OF_THE_EINHERJAR)) {
            tag.putInt(WARRIORS, tag.getInt(WARRIORS) - 1);
            // Half is read after the multipliers above. It is dealt 3 ticks later as a separate
            // hit through RelicAbilities.hurt.
            float half = event.getAmount() * 0.5F;
            RuneSigilEntity.create(level, RuneSigilEntity.SLASH, NorsePalette.FAFNIR, target.position().add(0,
                            target.getBbHeight() * 0.6D, 0), 2.2F, 8)
                    .facing(player.getYRot(), player.getXRot()).motion(0, 4, 50.0F).spawn();
            RagnarokScheduler.schedule(level, 3, () -> {
                // The delayed hit is skipped if the target has died in the meantime.
                if (target.isAlive()) {
                    RelicAbilities.hurt(player, target, TensuraDamageTypes.AURA_SLASH, half);
                }
            });
            count(player, "tensura_ragnarok.relic.warriors", tag.getInt(WARRIORS));
            sound(level, target, SoundEvents.PLAYER_ATTACK_SWEEP);
        }
    }

    /** Spawns the claw-strike sigil over the target, facing the player's yaw. */
    private static void claws(ServerLevel level, Player player, LivingEntity target, int palette) {
        RuneSigilEntity.create(level, RuneSigilEntity.CLAWS, palette, target.position().add(0,
                        target.getBbHeight() * 0.6D, 0), 1.3F * Math.max(1.0F, target.getBbWidth()), 9)
                .facing(player.getYRot(), 0.0F).motion(0, 4, -24.0F).spawn();
    }

    /**
     * The true flag shows the value on the action bar instead of in chat.
     */
    private static void count(Player player, String key, int value) {
        player.displayClientMessage(Component.translatable(key, value).withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Called every tick but acts once per 20 ticks. It counts enemies within 8 blocks, capped at
     * 5, and grants +5% of base attack damage for each one, so 3 enemies give +15%.
     */
    public static void tickPack(LivingEntity living) {
        if (living.tickCount % 20 != 0 || !(living.level() instanceof ServerLevel level)) {
            return;
        }

        int near = Math.min(WARRIORS_MAX, RelicAbilities.enemies(level, living, living.position(), 8.0D).size());
        AttributeInstance attackDamage = living.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage == null) {
            return;
        }
        // Removing the modifier first means the bonus is recalculated instead of stacked, and it
        // vanishes once no enemy is near.
        attackDamage.removeModifier(PACK_ID);
        if (near > 0) {
            attackDamage.addTransientModifier(new AttributeModifier(PACK_ID, 0.05D * near,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Clears the pack bonus at once instead of waiting for the next 20-tick check.
     */
    public static void dropPack(LivingEntity living) {
        AttributeInstance attackDamage = living.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage != null) {
            attackDamage.removeModifier(PACK_ID);
        }
    }

    /**
     * Overwrites any earlier oath, so a player holds one sworn target at a time; until is an
     * absolute game time.
     */
    public static void swearOn(Player player, LivingEntity target, long until) {
        player.getPersistentData().putString(OATH_ID, target.getUUID().toString());
        player.getPersistentData().putLong(OATH_UNTIL, until);
    }

    /**
     * Checked every 10 ticks, so an expired oath breaks up to 9 ticks late. Breaking it costs 10%
     * of max health but never drops health below 1: at 20 max health and 1.5 health, 1.5 − 2
     * leaves 1.
     */
    public static void tickOath(LivingEntity living) {
        if (living.tickCount % 10 != 0) {
            return;
        }

        CompoundTag tag = living.getPersistentData();
        // Only OATH_ID is removed. The stale OATH_UNTIL stays but is ignored, because this test
        // needs OATH_ID to be present.
        if (tag.contains(OATH_ID) && tag.getLong(OATH_UNTIL) <= living.level().getGameTime()) {
            tag.remove(OATH_ID);
            living.setHealth(Math.max(1.0F, living.getHealth() - living.getMaxHealth() * 0.1F));
            if (living instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("tensura_ragnarok.relic.oath_broken").withStyle(ChatFormatting.RED), true);
            }
            if (living.level() instanceof ServerLevel level) {
                sound(level, living, SoundEvents.ITEM_BREAK);
            }
        }
    }

    /**
     * Every 10 ticks it appends the entity's level, position and health, and drops the oldest
     * entry once more than 10 are held. The front of the queue is therefore the earliest
     * remembered point.
     */
    public static void rememberPast(LivingEntity living) {
        if (living.tickCount % 10 != 0 || !(living.level() instanceof ServerLevel level)) {
            return;
        }

        ArrayDeque<Past> queue = PASTS.computeIfAbsent(living, ignored -> new ArrayDeque<>());
        queue.addLast(new Past(level, living.position(), living.getHealth()));
        if (queue.size() > PAST_ENTRIES) {
            queue.removeFirst();
        }
    }

    public static boolean goBack(ServerLevel level, ServerPlayer player) {
        ArrayDeque<Past> queue = PASTS.get(player);
        // Only the oldest entry's level is compared. After a dimension change, goBack fails until
        // the entries from the old level have aged out of the queue.
        if (queue == null || queue.isEmpty() || queue.peekFirst().level != level) {
            return false;
        }

        Past past = queue.peekFirst();
        RuneSigilEntity.create(level, RuneSigilEntity.COLLAPSE, NorsePalette.ODIN, player.position().add(0, 1.0D, 0), 2.0F, 8)
                .motion(0, 8, 0.0F).spawn();

        // The coordinate-only teleportTo moves within the player's current level, so the level
        // check above keeps the jump inside one dimension.
        player.teleportTo(past.at.x, past.at.y, past.at.z);
        player.resetFallDistance();
        // Health only ever rises here, so going back never costs health.
        if (past.health > player.getHealth()) {
            player.setHealth(past.health);
        }
        // Clearing the queue stops a second jump to the same spot; a later goBack needs fresh
        // entries.
        queue.clear();

        RuneSigilEntity.create(level, RuneSigilEntity.COLLAPSE, NorsePalette.ODIN, past.at.add(0, 1.0D, 0), 2.0F, 8)
                .motion(0, 8, 1.0F).spawn();
        level.sendParticles(ParticleTypes.SQUID_INK, past.at.x, past.at.y + 1.0D, past.at.z,
                16, 0.4D, 0.6D, 0.4D, 0.03D);
        level.playSound(null, past.at.x, past.at.y, past.at.z, ModSounds.RAVEN_CAW.get(), SoundSource.PLAYERS, 1.2F, 0.9F);
        return true;
    }

    /**
     * Each kill adds one, up to 9. On the ninth kill the reward still needs the cooldown, and if
     * that is not ready the count stays at 9, so the first kill after the cooldown pays out. The
     * reward is 40% of max magicule and aura plus 8 gold nuggets, with any that don't fit dropped
     * at the player.
     */
    private static void draupnir(ServerLevel level, ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        int kills = Math.min(9, tag.getInt(DRAUPNIR_KILLS) + 1);
        tag.putInt(DRAUPNIR_KILLS, kills);
        if (kills < 9 || !fire(player, ModRelics.DRAUPNIR)) {
            return;
        }

        tag.putInt(DRAUPNIR_KILLS, 0);
        EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player) * 0.4D, EnergyHelper.GainType.NORMAL);
        EnergyHelper.gainAura(player, EnergyHelper.getMaxAura(player) * 0.4D, EnergyHelper.GainType.NORMAL);
        ItemStack gold = new ItemStack(Items.GOLD_NUGGET, 8);
        if (!player.addItem(gold)) {
            player.drop(gold, false);
        }

        Vec3 at = player.position();
        RuneSigilEntity.create(level, RuneSigilEntity.RUNE_RING, NorsePalette.FAFNIR, at.add(0, 0.1D, 0), 3.0F, 16)
                .motion(0, 8, 0.3F).spawn();
        level.sendParticles(RagnarokVfx.mote(NorsePalette.FAFNIR, 1.4F), at.x, at.y + 1.0D, at.z,
                30, 0.6D, 0.7D, 0.6D, 0.05D);
        sound(level, player, SoundEvents.ARMOR_EQUIP_GOLD.value());
    }

    /**
     * A kill counts only when the source entity is a server player other than the victim; a
     * canceled death grants nothing.
     */
    public static void onKill(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity dead = event.getEntity();
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || player == dead) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = player.getPersistentData();

        if (ModRelics.CROWN_OF_THE_EINHERJAR.get().isWornBy(player)) {
            // The crown banks one warrior per kill up to 5, with no cooldown involved.
            tag.putInt(WARRIORS, Math.min(WARRIORS_MAX, tag.getInt(WARRIORS) + 1));
            count(player, "tensura_ragnarok.relic.warriors", tag.getInt(WARRIORS));
            level.sendParticles(RagnarokVfx.mote(NorsePalette.FAFNIR, 1.0F), player.getX(),
                    player.getY() + 2.1D, player.getZ(), 8, 0.3D, 0.1D, 0.3D, 0.01D);
        }

        if (ModRelics.DRAUPNIR.get().isWornBy(player)) {
            draupnir(level, player);
        }

        // The shield heals 10% of max health when RelicAbilities.enemies finds at least two within
        // 8 blocks at the moment of the kill.
        if (ModRelics.ULFHEDNAR_SHIELD.get().isWornBy(player)
                && RelicAbilities.enemies(level, player, player.position(), 8.0D).size() >= 2
                && fire(player, ModRelics.ULFHEDNAR_SHIELD)) {
            player.heal(player.getMaxHealth() * 0.1F);
            sound(level, player, SoundEvents.WOLF_HOWL);
        }

        // Killing the sworn target keeps the oath: the player heals 15%, regains 25% of max
        // magicule and starts the OATH cooldown group. No relic needs to be worn for this.
        if (dead.getUUID().toString().equals(tag.getString(OATH_ID))) {
            tag.remove(OATH_ID);
            player.heal(player.getMaxHealth() * 0.15F);
            EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player) * 0.25D, EnergyHelper.GainType.NORMAL);
            RelicCooldowns.start(player, RelicCooldowns.Group.OATH, 100);
            player.displayClientMessage(
                    Component.translatable("tensura_ragnarok.relic.oath_kept").withStyle(ChatFormatting.GOLD), true);
            sound(level, player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE);
        }
    }

    /* --- Mechanics ----------------------------------------------------- */

    private static boolean fire(Player player, DeferredItem<RelicItem> item) {
        // Checking the cooldown and starting it happen in one step, so fire placed before another
        // test would spend the cooldown on a proc that then fails. A relic with no ability never
        // fires.
        RelicItem.Ability ability = item.get().ability();
        if (ability == null || !RelicCooldowns.ready(player, ability.group())) {
            return false;
        }
        RelicCooldowns.start(player, ability.group(), ability.cooldown());
        return true;
    }

    /** A direct, unblocked melee hit by the attacker that lands once the
     * target's damage grace has mostly run out. */
    private static boolean isLandingSwing(LivingEntity target, LivingEntity attacker, DamageSource source) {
        // The attacker must itself be the direct entity, which excludes projectiles and other
        // indirect damage.
        if (source.getDirectEntity() != attacker) {
            return false;
        }
        if (!(source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK))) {
            return false;
        }
        if (target.isDamageSourceBlocked(source)) {
            return false;
        }
        // invulnerableTime counts down from 20 after a hit. Damage arriving while it is above 10
        // is folded into the previous hit, so such events do not count as a new swing.
        return target.invulnerableTime <= 10;
    }

    private static void sound(ServerLevel level, LivingEntity at, SoundEvent sound) {
        // The null player excludes no one, so every nearby client hears the sound, in the PLAYERS
        // category.
        level.playSound(null, at.getX(), at.getY(), at.getZ(), sound, SoundSource.PLAYERS, 1.3F, 1.0F);
    }
}
