/*
 * Plays a timed intro around a gate. When called, it sends a title and sounds and spawns a sigil
 * under the gate, then queues every later effect through TrueNameVictory.after at a fixed tick
 * offset from that call. Nine runes appear in a ring, ink creeps from where the player stood
 * toward the gate, and an ink column grows. At BORN the caller's title hook runs along with a
 * burst of sigils, flash and shake. The player's starting position is read once, so moving
 * afterwards does not shift the trail, and removeGate is queued last at LENGTH.
 */
package com.daltario.tensura_ragnarok.dimension;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.sound.ModSounds;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.daltario.tensura_ragnarok.util.RagnarokVfx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * The Helheim intro cutscene: a ring of runes over the gate, a dark trail from the player
 * to it, a rising ink column, and the burst in which the shadow appears.
 * {@code title} runs at that burst; {@code removeGate} runs when the cutscene ends.
 */
final class TrueNameIntro {
    private static final int DARK = NorsePalette.ANGRBODA;
    private static final int HEL = NorsePalette.HEL;
    /**
     * Total length in ticks: the gate sigil lives exactly this long, removeGate is queued at this
     * offset, and the trail loop's bound is derived from it.
     */
    static final int LENGTH = 150;
    /**
     * Runes appear at ticks 10, 15, ..., 50.
     */
    private static final int FIRST_RUNE = 10;
    private static final int RUNE_GAP = 5;
    /**
     * Phase offsets from the call are 56, 70, 112 and 124. Phases overlap: the trail runs until
     * tick 84 while the column starts at 70.
     */
    private static final int PEEL = 56;
    private static final int PILE = 70;
    private static final int RISE = 112;
    private static final int BORN = 124;
    private static final double RUNE_RING = 3.5;

    private TrueNameIntro() {
    }

    /**
     * The title hook runs inside the BORN step and removeGate runs at LENGTH, each only if after
     * finds the player still present in this level.
     */
    static void play(
            ServerPlayer player, Vec3 gate, Runnable title, Runnable removeGate) {

        ServerLevel level = player.serverLevel();
        // Captured once, so the trail starts here even if the player walks away mid-cutscene.
        Vec3 stand = player.position();

        // With the helper's fade-in of 8 and fade-out of 16, this title clears around tick 74.
        TrueNameVictory.title(player, "Helheim", "Where the nameless go", 50);
        TrueNameVictory.sound(level, stand, ModSounds.HEL_GATE.get(), 1.6F, 0.6F);
        TrueNameVictory.sound(level, gate, ModSounds.RISER.get(), 1.2F, 0.45F);

        // Dark sigil under the gate for the whole cutscene
        TrueNameVictory.sigil(level, RuneSigilEntity.RUNE_RING, DARK, gate.add(0.0, 0.1, 0.0), 5F, LENGTH)
                .motion(0, 40, 0.1F).spawn();

        // Nine runes appear one by one in a ring above the gate
        for (int rune = 0; rune < 9; rune++) {
            // Copied into an effectively final local so each lambda keeps its own slot and not the
            // loop variable.
            final int slot = rune;
            TrueNameVictory.after(player, level, FIRST_RUNE + rune * RUNE_GAP, () -> {
                // Slots are 40 degrees apart; slot 0 sits at gate + (3.5, 2.4, 0).
                double angle = Math.PI * 2 * slot / 9;
                Vec3 pos = gate.add(Math.cos(angle) * RUNE_RING, 2.4, Math.sin(angle) * RUNE_RING);
                // For slot 0, atan2(-1, 0) gives -90 degrees.
                float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(angle), Math.sin(angle)));
                // Life 120 - 5*slot plus spawn delay 10 + 5*slot is 130 for every slot, so all
                // nine runes end together six ticks after BORN; slot 0 lives 120 ticks, slot 8
                // lives 80.
                TrueNameVictory.sigil(level, RuneSigilEntity.RUNE, DARK, pos, 1.4F, 114 - slot * RUNE_GAP + 6)
                        .facing(yaw, 0F).motion(0, 5, slot + 7f).spawn();
                // small sigil on the ground below the rune
                TrueNameVictory.sigil(level, RuneSigilEntity.PILLAR, DARK, pos.subtract(0, 2.3, 0), 0.2F, 8)
                        .motion(0, 3, 2.4F).spawn();
                level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y, pos.z,
                        6, 0.15, 0.2, 0.15, 0.02);
                // Pitch rises 0.04 per rune, from 0.5 to 0.82.
                TrueNameVictory.sound(level, pos, SoundEvents.AMETHYST_BLOCK_RESONATE,
                        1.2F, 0.5F + slot * 0.04F);
            });
        }

        // A dark trail runs from the player's spot to the gate
        TrueNameVictory.after(player, level, PEEL, () -> {
            TrueNameVictory.sound(level, stand, SoundEvents.WARDEN_NEARBY_CLOSER, 1.4F, 0.6F);
            // Spawned at 56 with life 56, the line ends at RISE, 112.
            TrueNameVictory.sigil(level, RuneSigilEntity.LINE, DARK, stand.add(0, 0.05, 0), 1.0F, 56)
                    .end(gate.add(0, 0.05, 0)).spawn();
        });
        // Runs at ticks 56 to 84 in steps of 2, fifteen steps in all, because LENGTH - 64 is 86.
        for (int tick = PEEL; tick < LENGTH - 64; tick += 2) {
            // t runs from 0 to 28/30, so the last puff lands just short of the gate. It is
            // computed before the lambda because tick keeps changing.
            float t = (tick - PEEL) / 30f;
            TrueNameVictory.after(player, level, tick, () -> {
                Vec3 spot = stand.lerp(gate, t).add(0.0, 0.05, 0.0);
                level.sendParticles(ParticleTypes.SQUID_INK, spot.x, spot.y, spot.z,
                        4, 0.25, 0.02, 0.25, 0.01);
                level.sendParticles(RagnarokVfx.mote(DARK, 1.4F), spot.x, spot.y + 0.1, spot.z,
                        3, 0.2, 0.05, 0.2, 0.0);
            });
        }
        // The vortex lasts until 122 and the tendrils until 118, both before BORN.
        TrueNameVictory.after(player, level, PILE, () -> {
            // Sigils gather at the gate
            TrueNameVictory.sigil(level, RuneSigilEntity.VORTEX, DARK, gate, 1.6F, 52).motion(0, 42, 2.6F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.TENDRILS, HEL, gate, 2.2F, 48).motion(0, 20, 2.2F).spawn();
            TrueNameVictory.sound(level, gate, ModSounds.MOTHER_RISE.get(), 1.4F, 0.6F);
        });
        for (int tick = PILE; tick < RISE; tick += 2) {
            // Runs at ticks 70 to 110, with t going from 0 to 40/42.
            float t = (tick - PILE) / 42f;
            TrueNameVictory.after(player, level, tick, () -> {
                // An ink column grows at the gate
                double rise = 0.3 + t * 1.8;
                // rise grows from 0.3 to about 2.0. Ink is centred at half that height with a
                // vertical spread of 0.35 of it, and one soul particle marks the top.
                level.sendParticles(ParticleTypes.SQUID_INK, gate.x, gate.y + rise * 0.5, gate.z,
                        6, 0.3, rise * 0.35, 0.3, 0.01);
                level.sendParticles(ParticleTypes.SCULK_SOUL, gate.x, gate.y + rise, gate.z,
                        1, 0.2, 0.1, 0.2, 0.01);
            });
        }

        // Gathering pulse just before the shadow appears
        TrueNameVictory.after(player, level, RISE, () -> {
            // Life 16 from 112 ends at 128, just after BORN.
            TrueNameVictory.sigil(level, RuneSigilEntity.COLLAPSE, DARK, gate.add(0, 1.1, 0), 4F, 16).motion(0, 12, 0F).spawn();
            TrueNameVictory.sound(level, gate, ModSounds.ODIN_GATHER.get(), 1.4F, 0.55F);
            TrueNameVictory.shake(player, 0.015F, 12);
        });
        TrueNameVictory.after(player, level, BORN, () -> {
            // The caller's hook runs before the burst effects in this same step.
            title.run();
            Vec3 peak = gate.add(0.0, 1.1, 0.0);
            RagnarokNetwork.sendFlash(level, gate, 64.0, NorsePalette.argb(DARK, 144), 14);
            TrueNameVictory.sigil(level, RuneSigilEntity.STARBURST, DARK, peak, 5F, 10).motion(0, 5, 0F).spawn();
            TrueNameVictory.sigil(level, RuneSigilEntity.SHOCK, DARK, gate.add(0, 0.1, 0), 14F, 20).motion(0, 16, 2F).spawn();
            // The cracks last 66 ticks, until about 190, beyond LENGTH.
            TrueNameVictory.sigil(level, RuneSigilEntity.CRACKS, HEL, gate, 9F, 66).motion(0, 8, 9F).spawn();
            level.sendParticles(ParticleTypes.SQUID_INK, peak.x, peak.y, peak.z,
                    70, 0.6, 1.0, 0.6, 0.2);
            TrueNameVictory.sound(level, gate, SoundEvents.WARDEN_EMERGE, 1.8F, 0.7F);
            TrueNameVictory.sound(level, gate, SoundEvents.ENDER_DRAGON_GROWL, 2.5F, 0.6F);
            TrueNameVictory.sound(level, gate, ModSounds.IMPACT_LOW.get(), 2.2F, 0.7F);
            TrueNameVictory.shake(player, 0.045F, 14);
            // Shown with a 40-tick stay, well after the Helheim title has cleared.
            TrueNameVictory.title(player, "Shadow of " + player.getName().getString(),
                    "It knows every move you have", 40);
        });

        // Queued at LENGTH, the same tick the gate sigil's 150-tick life runs out.
        TrueNameVictory.after(player, level, LENGTH, removeGate);
    }
}
