/*
 * Rewards a fishing catch for players who hold the Njord's Bounty unique skill. Each catch heals
 * the angler, restores magicule, grants Sea Blessing and adds a mastery point. It also raises a
 * "tide" counter kept in the player's persistent data. The tide, luck, rain and mastery feed a
 * roll for a catch tier. Non-common tiers fling a bonus item from the hook to the angler, and
 * every tier drops experience, plays splash effects and shows an action-bar message.
 */
package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * Njord's Bounty: on each catch the angler is healed, regains magicule and is blessed by the sea;
 * a rolled tier may throw extra spoils from the hook, announced with sound and VFX.
 */
public class NjordsBountyHandler {
    /**
     * These persistent-data keys hold the current tide count and the game time of the last catch,
     * stored on the player so the streak carries between catches.
     */
    private static final String TIDE = "RagnarokTide";
    private static final String TIDE_TIME = "RagnarokTideTime";
    private static final int TIDE_MAX = 5;
    /**
     * At 20 ticks a second, 1200 ticks is the 60 seconds named in raiseTide's comment.
     */
    private static final int TIDE_WINDOW = 1200; // ticks between catches before the tide resets

    /**
     * The size value scales the experience reward, particle counts, shock-wave radius and splash
     * volume, so RARE effects are four times COMMON's.
     */
    private enum Tier {
        COMMON(ChatFormatting.DARK_AQUA, 1),
        GOOD(ChatFormatting.AQUA, 2),
        RARE(ChatFormatting.GOLD, 4);

        final ChatFormatting colour;
        final int size;

        Tier(ChatFormatting colour, int size) {
            this.colour = colour;
            this.size = size;
        }
    }

    public static void onItemFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        // Rewards are only granted on the server side.
        if (!(player.level() instanceof ServerLevel level)) return;
        Optional<ManasSkillInstance> skill = SkillAPI.getSkillsFrom(player)
                .getSkill(UniqueSkills.NJORDS_BOUNTY.get().getRegistryName());
        if (skill.isEmpty()) return;
        boolean mastered = skill.get().isMastered(player);

        // The tide is raised before the roll, so the current catch already counts toward its own
        // odds.
        int tide = raiseTide(player, level);
        player.heal(player.getMaxHealth() * 0.05F);
        EnergyHelper.gainMagicule(player, EnergyHelper.getMaxMagicule(player) * 0.05, EnergyHelper.GainType.NORMAL);
        player.addEffect(new MobEffectInstance(ModEffects.SEA_BLESSING, 600, mastered ? 1 : 0, false, false, true));
        skill.get().addMasteryPoint(player);

        Vec3 where = event.getHookEntity().position();
        // Negative luck is clamped to zero so bad luck cannot lower the odds below the base
        // values.
        Tier catchTier = roll(player.getRandom(), Math.max(0.0F, player.getLuck()), tide, level.isRainingAt(player.blockPosition()), mastered);
        ItemStack spoils = null;
        // A COMMON catch leaves spoils null, which later selects the plain "common" message.
        if (catchTier != Tier.COMMON) {
            spoils = reward(player.getRandom(), catchTier);
            fly(level, where, player, spoils);
        }
        level.addFreshEntity(new ExperienceOrb(level, player.getX(), player.getY() + 0.5, player.getZ(),
                2 + catchTier.size * catchTier.size * 2));
        celebrate(level, player, where, catchTier);

        MutableComponent text = spoils == null
                ? Component.translatable("tensura_ragnarok.njords_bounty.common", tide)
                : Component.translatable("tensura_ragnarok.njords_bounty." + catchTier.name().toLowerCase(Locale.ROOT), spoils.getHoverName(), tide);
        // Passing true shows the text on the action bar rather than in chat.
        player.displayClientMessage(Component.empty().append(text).withStyle(catchTier.colour), true);
    }

    /** Catches within 60s of the last one climb the tide (capped); otherwise it restarts at 1. */
    private static int raiseTide(Player player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        long now = level.getGameTime();
        // A missing key reads as 0, so a first catch normally counts as expired and starts the
        // tide at 1.
        boolean expired = (now - data.getLong(TIDE_TIME)) > TIDE_WINDOW;
        // For example, a stored tide of 3 with a catch 30 seconds later gives 4, and a tide of 5
        // stays at 5.
        int tide = expired ? 1 : Math.min(TIDE_MAX, data.getInt(TIDE) + 1);
        data.putInt(TIDE, tide);
        data.putLong(TIDE_TIME, now);
        return tide;
    }

    private static Tier roll(RandomSource random, float luck, int tide, boolean rain, boolean mastered) {
        // With luck 0, tide 3, rain and mastery, chance is 0.09 + 0.05 + 0.1 = 0.24, giving a RARE
        // threshold of 0.0588 and a GOOD threshold of 0.54. Because luck is capped at 10, chance
        // tops out at 0.42.
        float chance = Math.min(10, luck) * 0.012F + tide * 0.03F + (rain ? 0.05F : 0.0F) + (mastered ? 0.1F : 0.0F);
        float roll = random.nextFloat();
        if (roll < 0.03F + chance * 0.12F) return Tier.RARE;
        // The thresholds are cumulative: GOOD only covers the band between the RARE threshold and
        // 0.30 + chance.
        if (roll < 0.30F + chance) return Tier.GOOD;
        return Tier.COMMON;
    }

    private static ItemStack reward(RandomSource random, Tier tier) {
        Item item;
        if (tier == Tier.RARE) {
            // Each of the three rare items has an equal one-in-three chance.
            item = switch (random.nextInt(3)) {
                case 0 -> Items.DIAMOND;
                case 1 -> Items.ANCIENT_DEBRIS;
                default -> TensuraMaterialItems.PURE_MAGISTEEL_NUGGET.get();
            };
        } else {
            item = switch (random.nextInt(5)) {
                case 0 -> Items.EMERALD;
                case 1 -> Items.PRISMARINE_SHARD;
                case 2 -> Items.PRISMARINE_CRYSTALS;
                case 3 -> Items.NAUTILUS_SHELL;
                default -> TensuraMaterialItems.MAGIC_ORE.get();
            };
        }
        return new ItemStack(item);
    }

    /** Flings the catch in a soft arc from the hook toward the angler. */
    private static void fly(ServerLevel level, Vec3 from, Player player, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, from.x, from.y, from.z, stack);
        double dx = player.getX() - from.x;
        double dy = player.getY() - from.y;
        double dz = player.getZ() - from.z;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The item moves 10% of the way toward the angler each tick, plus an upward lift that
        // grows with the square root of distance. At a distance of 16 the lift is 0.32.
        entity.setDeltaMovement(dx * 0.10, dy * 0.10 + Math.sqrt(dist) * 0.08, dz * 0.10);
        level.addFreshEntity(entity);
    }

    private static void celebrate(ServerLevel level, Player player, Vec3 at, Tier tier) {
        float[] frost = NorsePalette.glow(NorsePalette.NJORD);
        // The ring radius is 0.6 + 0.5·size, which gives 1.1, 1.6 and 2.6 for the three tiers.
        RagnarokVfx.shockWave(level, at.add(0, 0.1, 0), frost[0], frost[1], frost[2], 0.8F, 0.6F + tier.size * 0.5F);
        level.sendParticles(ParticleTypes.SPLASH, at.x, at.y + 0.3, at.z, 12 * tier.size, 0.4 * tier.size, 0.2, 0.4 * tier.size, 0.2);
        level.sendParticles(ParticleTypes.BUBBLE_POP, at.x, at.y + 0.2, at.z, 6 * tier.size, 0.5, 0.2, 0.5, 0.05);
        sound(level, at, SoundEvents.PLAYER_SPLASH, 0.7F + tier.size * 0.15F, 1.1F);
        // COMMON falls to the default branch and gets only the shared splash effects.
        switch (tier) {
            case GOOD -> sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.2F);
            case RARE -> {
                RuneSigilEntity.create(level, RuneSigilEntity.RUNE_RING, NorsePalette.NJORD, at.add(0, 0.2, 0), 5.0F, 34).motion(0, 14, 0.2F).spawn();
                RuneSigilEntity.create(level, RuneSigilEntity.PILLAR, NorsePalette.NJORD, at, 0.8F, 30).motion(0, 10, 12.0F).spawn();
                level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, at.x, at.y + 0.5, at.z, 60, 0.6, 1.0, 0.6, 0.2);
                level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.5, 0.7, 0.5, 0.3);
                sound(level, player.position(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.9F, 1.1F);
                sound(level, at, SoundEvents.CONDUIT_ACTIVATE, 1.2F, 1.0F);
            }
            default -> {
            }
        }
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player means the sound is sent to everyone nearby, including the angler.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }
}
