package com.daltario.tensura_ragnarok.util;

import com.daltario.tensura_ragnarok.handler.RagnarokScheduler;

import io.github.manasmods.tensura.particle.option.CloudParticleOptions;
import io.github.manasmods.tensura.particle.option.ShockWaveParticleOptions;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared particle helpers for the pack.
 */
public final class RagnarokVfx {
    private RagnarokVfx() {
    }

    /** Soft glow motes of a palette - for halos, fills and aura rims. */
    public static ParticleOptions mote(int palette, float scale) {
        float[] c = NorsePalette.glow(palette);
        return new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), scale);
    }

    /** Hot core sparks of a palette - for strikes and flashes. */
    public static ParticleOptions spark(int palette, float scale) {
        float[] c = NorsePalette.core(palette);
        return new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), scale);
    }

    /**
     * A forked lightning-style arc between two points. {@code bend} is the largest random sideways
     * offset of a joint, peaking half-way along the arc.
     */
    public static void arc(ServerLevel level, Vec3 from, Vec3 to, int segments, double bend, ParticleOptions particle) {
        Vec3 axis = to.subtract(from);
        double length = axis.length();
        // Near-coincident points have no direction to normalize, so nothing is drawn.
        if (length < 0.01) {
            return;
        }
        Vec3 dir = axis.normalize();
        // The helper axis switches to X for near-vertical arcs, since crossing with a parallel Y
        // axis would give a zero vector.
        Vec3 side = dir.cross(Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = dir.cross(side).normalize();
        Vec3 previous = from;
        // A segments value of zero or less draws nothing.
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            // Sway is zero at both ends. With 4 segments the joints get about 0.71, 1.0 and 0.71
            // times bend.
            double sway = bend * Math.sin(t * Math.PI);
            // The last joint is pinned to the target, so the arc always ends exactly there.
            Vec3 point = i == segments
                    ? to
                    : from.add(axis.scale(t))
                            .add(side.scale((level.random.nextDouble() - 0.5) * 2.0 * sway))
                            .add(up.scale((level.random.nextDouble() - 0.5) * 2.0 * sway));
            line(level, previous, point, particle);
            // The occasional fork stub, so the bolt branches instead of running laser-straight.
            if (i < segments && level.random.nextFloat() < 0.35f) {
                // Stub size does not depend on bend: up to 1.1 blocks each way sideways and up,
                // plus 0.6 forward.
                Vec3 stub = point.add(side.scale((level.random.nextDouble() - 0.5) * 2.2))
                        .add(up.scale((level.random.nextDouble() - 0.5) * 2.2))
                        .add(dir.scale(0.6));
                line(level, point, stub, particle);
            }
            previous = point;
        }
    }

    private static void line(ServerLevel level, Vec3 a, Vec3 b, ParticleOptions particle) {
        Vec3 delta = b.subtract(a);
        // This gives about four particles per block and at least three points. A 2-block span gets
        // 8 steps and 9 particles, both ends included.
        int steps = Math.max(2, (int) (delta.length() * 4.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = a.add(delta.scale((double) i / steps));
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * A scatter of drifting Tensura cloud particles at {@code height} above a point, spread over
     * {@code width} blocks, in any colour.
     */
    public static void stormCloud(ServerLevel level, Vec3 base, double height, float width, float red, float green, float blue) {
        var options = new CloudParticleOptions(red, green, blue, 1f, 0.05f, 1f, 0.1f, 60);
        // Puffs are one per two blocks of width, kept between 1 and 6. Width 5 gives 2.5,
        // truncated to 2.
        int puffs = (int) Mth.clamp(width * 0.5f, 1, 6);
        for (int i = 0; i < puffs; i++) {
            // The product of two uniform values leans toward 0, so radii lean toward the full
            // width and puffs gather near the edge.
            float radius = width * (1f - level.random.nextFloat() * level.random.nextFloat());
            float angle = level.random.nextFloat() * Mth.TWO_PI;
            // A count of 0 makes the three offsets a velocity at speed 1, so each puff drifts
            // instead of being scattered.
            level.sendParticles(options, base.x + radius * Mth.cos(angle),
                    base.y + height + 0.2, base.z + radius * Mth.sin(angle),
                    0, (level.random.nextDouble() * 2 - 1) * 0.03, level.random.nextDouble() * 0.01, (level.random.nextDouble() * 2 - 1) * 0.03, 1);
        }
    }

    /**
     * A ring that spreads outward over time: {@code rings} rings from radius {@code from} to
     * {@code to}, one every {@code gap} ticks.
     */
    public static void expandingRing(ServerLevel level, Vec3 center, double from, double to, int rings, int gap, ParticleOptions particle) {
        for (int ring = 0; ring < rings; ring++) {
            // Radii step evenly. Three rings from 2 to 6 give 2, 4 and 6, and a single ring is
            // drawn at to.
            final double radius = from + (to - from) * (rings <= 1 ? 1.0 : (double) ring / (rings - 1));
            // About seven points per block of radius, never fewer than 10.
            int points = Math.max(10, (int) (radius * 7));
            // Ring n is shown n * gap ticks after the call.
            int wait = ring * gap;
            RagnarokScheduler.schedule(level, wait, () -> {
                for (int i = 0; i < points; i++) {
                    double angle = Math.PI * 2 / points * i;
                    level.sendParticles(particle, center.x + Math.cos(angle) * radius,
                            center.y + 0.15, center.z + Math.sin(angle) * radius,
                            1, 0.03, 0.04, 0.03, 0.01);
                }
            });
        }
    }

    /** Tensura's shock wave particle at a point. */
    public static void shockWave(ServerLevel level, Vec3 center, float red, float green, float blue, float duration, float size) {
        level.sendParticles(new ShockWaveParticleOptions(red, green, blue, duration, size, 0f, false),
                center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    }
}
