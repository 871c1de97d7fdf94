/*
 * Plays a timed victory sequence where the shadow fell, and holds the shared helpers both
 * cutscenes use to queue steps, spawn sigils, play sounds, show titles and shake the camera. play
 * fires its opening burst and protective effects at once, then queues the rest by tick offset.
 * Streams pull toward the player until tick 28, the lift starts at 30, runes appear from 34 to 82,
 * a pulse comes at 80, the climax at 92 and onEnd at 140. Every queued step goes through after,
 * which drops it if the player is gone or in another level. Effects placed at stand stay where the
 * player began, while those reading player.position() track the player as they rise.
 */
package com.daltario.tensura_ragnarok.dimension;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;
import com.daltario.tensura_ragnarok.util.TextAnim;

import io.github.manasmods.tensura.storage.effect.EffectStorage;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * The victory cutscene after the shadow falls: dark streams flow into the player, they are
 * lifted inside a golden ring of runes, and the sequence ends in a golden burst.
 * {@code onEnd} runs when the cutscene is over.
 */
final class TrueNameVictory {
    private static final int DARK = NorsePalette.ANGRBODA;
    private static final int GOLD = NorsePalette.BALDUR;

    /**
     * RISE starts the lift at 30; runes appear at 34, 40, ..., 82; CLIMAX is 92 and END is 140.
     */
    private static final int RISE = 30;
    private static final int FIRST_RUNE = 34;
    private static final int RUNE_GAP = 6;
    private static final int CLIMAX = 92;
    private static final int END = 140;
    private static final double RUNE_RING = 5.5;

    private TrueNameVictory() {
    }

    static void play(ServerPlayer player, Vec3 gate, Runnable onEnd) {
        ServerLevel level = player.serverLevel();
        Vec3 stand = player.position();
        // One block above the gate, where the streams start.
        Vec3 fallSpot = gate.add(0.0, 1.0, 0.0);

        // Protect the player, then burst where the shadow fell
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, false, false, false));
        // Amplifier 4 is Resistance V. Like fire resistance, it lasts 160 ticks, past END at 140.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 4, false, false, false));
        // Slow falling lasts 180 ticks, longer than the 72-tick levitation that starts at 30 and
        // ends at 102.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 180, 0, false, false, false));
        TrueNameVictory.sigil(level, RuneSigilEntity.COLLAPSE, DARK, fallSpot, 4F, 14).motion(0, 12, 1F).spawn();
        TrueNameVictory.sigil(level, RuneSigilEntity.STARBURST, DARK, fallSpot, 3.5F, 9).motion(0, 5, 0F).spawn();
        level.sendParticles(ParticleTypes.SQUID_INK, fallSpot.x, fallSpot.y, fallSpot.z, 60, 0.5, 0.8, 0.5, 0.15);
        TrueNameVictory.sound(level, gate, ModSounds.IMPACT_LOW.get(), 2.0F, 0.7F);
        TrueNameVictory.sound(level, gate, SoundEvents.WARDEN_DEATH, 1.2F, 0.7F);
        TrueNameVictory.shake(player, 0.035F, 10);
        TrueNameVictory.title(player, "The Shadow Falls", "", 60);

        // Dark streams flow from the fallen shadow into the player
        for (int tick = 4; tick < RISE; tick += 2) {
            final int t = tick;
            TrueNameVictory.after(player, level, tick, () -> {
                // Read at each step, so every stream aims at the player's current position, 1.1
                // above their feet.
                Vec3 at = player.position().add(0.0, 1.1, 0.0);
                Vec3 pull = at.subtract(fallSpot);
                // With a count of 0, sendParticles spawns a single particle and uses the offset as
                // its direction scaled by speed. Each puff therefore starts with velocity pull *
                // 0.12 and moves faster when the player is farther away.
                level.sendParticles(ParticleTypes.SQUID_INK, fallSpot.x, fallSpot.y, fallSpot.z, 0, pull.x, pull.y, pull.z, 0.12);
                level.sendParticles(RagnarokVfx.mote(DARK, 1.6F), fallSpot.x, fallSpot.y, fallSpot.z, 0, pull.x, pull.y, pull.z, 0.14);
                // True at ticks 6, 12, 18 and 24, giving four 6-tick lines.
                if (t % 6 == 0) {
                    TrueNameVictory.sigil(level, RuneSigilEntity.LINE, DARK, fallSpot, 1F, 6).end(at).spawn();
                }
            });
        }
        // Not queued, so this plays at tick 0 even though it comes after the loop.
        TrueNameVictory.sound(level, stand, ModSounds.RISER.get(), 1.4F, 0.55F);

        // The player is lifted inside golden sigils
        TrueNameVictory.after(player, level, RISE, () -> {
            RagnarokNetwork.playAnimation(player, "freya_bless");
            // 72 ticks from 30 lasts until 102, just past CLIMAX.
            player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 72, 0, false, false, false));
            // Life 110 from tick 30 ends exactly at END, 140.
            TrueNameVictory.sigil(level, RuneSigilEntity.RUNE_RING, GOLD, stand.add(0, 0.1, 0), 7.5F, 110)
                    .motion(0, 20, 0.2F).spawn();
            // Life 62 from tick 30 ends exactly at CLIMAX, 92.
            TrueNameVictory.sigil(level, RuneSigilEntity.GYRO, GOLD, player.position().add(0, 1.1, 0), 2.2F, 62)
                    .motion(0, 10, 0F).follow(player, 0.55).spawn();
            TrueNameVictory.sound(level, stand, ModSounds.ODIN_GATHER.get(), 1.6F, 0.9F);
        });

        // Nine golden runes appear one by one in a ring around the player
        for (int rune = 0; rune < 9; rune++) {
            final int slot = rune;
            TrueNameVictory.after(player, level, FIRST_RUNE + rune * RUNE_GAP, () -> {
                double angle = Math.PI * 2 * slot / 9;
                // The ring is centred on stand, not on the rising player; slot 0 sits at stand +
                // (5.5, 3.2, 0).
                Vec3 pos = stand.add(Math.cos(angle) * RUNE_RING, 3.2, Math.sin(angle) * RUNE_RING);
                float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(angle), Math.sin(angle)));
                // Life 62 - 6*slot plus delay 34 + 6*slot is 96 for every slot, four ticks past
                // CLIMAX; slot 0 lives 62 ticks, slot 8 lives 14.
                TrueNameVictory.sigil(level, RuneSigilEntity.RUNE, GOLD, pos, 1.8F, CLIMAX - FIRST_RUNE - slot * RUNE_GAP + 4)
                        .facing(yaw, 0F).motion(0, 5, (float) slot).spawn();
                // 3.1 down puts this at stand height + 0.1.
                TrueNameVictory.sigil(level, RuneSigilEntity.PILLAR, GOLD, pos.subtract(0.0, 3.1, 0.0), 0.25F, 10)
                        .motion(0, 3, 3F).spawn();
                level.sendParticles(RagnarokVfx.spark(GOLD, 1.3F), pos.x, pos.y, pos.z,
                        10, 0.3, 0.3, 0.3, 0.05);
                // Pitch rises 0.1 per rune, from 0.6 to 1.4.
                TrueNameVictory.sound(level, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.4F, 0.6F + slot * 0.1F);
                TrueNameVictory.sound(level, pos, ModSounds.IMPACT_CRACK.get(), 0.5F, 1.4F);
            });
        }

        // Gathering pulse just before the climax
        TrueNameVictory.after(player, level, CLIMAX - 12, () ->
                TrueNameVictory.sigil(level, RuneSigilEntity.COLLAPSE, GOLD, player.position().add(0, 1.1, 0), 7F, 14)
                        .motion(0, 12, 0F).spawn());

        // Detonation
        TrueNameVictory.after(player, level, CLIMAX, () -> {
            // crown uses the player's height at tick 92, while the ground effects stay at stand.
            Vec3 crown = player.position().add(0.0, 1.1, 0.0);
            RagnarokNetwork.sendFlash(level, stand, 64.0, NorsePalette.argb(GOLD, 112), 16);
            TrueNameVictory.sigil(level, RuneSigilEntity.PILLAR, GOLD, stand, 2.6F, 34).motion(0, 4, 48F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.STARBURST, GOLD, crown, 7F, 12).motion(0, 6, 0F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.SHOCK, GOLD, stand.add(0, 0.1, 0), 22F, 24).motion(0, 20, 3.4F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.CRACKS, GOLD, stand, 16F, 54).motion(0, 10, 12F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.RAIN, GOLD, stand, 14F, 54).motion(0, 6, 18F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.HELIX, GOLD, stand, 5F, 30).motion(0, 14, 20F).spawn();
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, crown.x, crown.y, crown.z,
                    120, 0.8, 1.2, 0.8, 0.6);
            level.sendParticles(ParticleTypes.FLASH, crown.x, crown.y, crown.z, 1, 0.0, 0.0, 0.0, 0.0);
            // Indexes 0 to 2 of the result are passed as the red, green and blue arguments.
            float[] gold = NorsePalette.glow(GOLD);
            RagnarokVfx.shockWave(level, stand.add(0, 0.15, 0), gold[0], gold[1], gold[2], 0.9F, 12.0F);
            TrueNameVictory.sound(level, stand, ModSounds.BALDUR_NOON.get(), 2.4F, 0.85F);
            TrueNameVictory.sound(level, stand, ModSounds.IMPACT_LOW.get(), 2.4F, 0.8F);
            TrueNameVictory.sound(level, stand, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.2F, 0.8F);
            TrueNameVictory.shake(player, 0.05F, 20);
            TrueNameVictory.title(player, "The Norns Have Seen You", "Now give them a name to carve", 44);
        });

        // onEnd is queued like every other step, so it is skipped too if the player was removed or
        // left this level.
        TrueNameVictory.after(player, level, END, onEnd);
    }

    // Shared cutscene helpers, also used by TrueNameIntro

    static void title(ServerPlayer player, String title, String subtitle, int stay) {
        // Fade-in of 8 ticks, the given stay, then a fade-out of 16, sent before the texts so the
        // timing applies to them.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, stay, 16));
        // The subtitle is sent before the title so it is already set when the title packet starts
        // the display.
        player.connection.send(new ClientboundSetSubtitleTextPacket(TextAnim.wrap("wave", subtitle, ChatFormatting.RED)));
        player.connection.send(new ClientboundSetTitleTextPacket(TextAnim.wrap("shake", title,
                ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
    }

    /**
     * The check runs when the action comes due, not when it is queued. A removed player, or one
     * whose level is no longer this exact instance, makes the action drop silently without a
     * retry.
     */
    static void after(ServerPlayer player, ServerLevel level, int delay, Runnable action) {
        RagnarokScheduler.schedule(level, delay, () -> {
            if (!player.isRemoved() && player.level() == level) {
                action.run();
            }
        });
    }

    /**
     * Returns the created entity for the caller to configure; every caller here chains spawn()
     * after setting motion, facing, end or follow.
     */
    static RuneSigilEntity sigil(ServerLevel level, int glyph, int palette, Vec3 at, float size, int life) {
        return RuneSigilEntity.create(level, glyph, palette, at, size, life);
    }

    static void sound(ServerLevel level, Vec3 at, SoundEvent event, float volume, float pitch) {
        // A null player makes the server send the sound to every nearby player, including this
        // one; volumes above 1 carry it farther.
        level.playSound(null, at.x, at.y, at.z, event, SoundSource.PLAYERS, volume, pitch);
    }

    static void shake(ServerPlayer player, float magnitude, int duration) {
        // Every shake uses the same first argument, 24.0; only magnitude and duration vary between
        // calls.
        EffectStorage.setCameraShake(player, 24.0D, magnitude, duration);
    }
}
