/*
 * Draws each Norse projectile from flat glowing shapes built through EnergyDraw, all written into
 * a single lightning RenderType buffer. The render method sends the WISP kind to soulLight, which
 * uses unrotated space and its own color choice, and for every other kind it takes a three-color
 * palette from NorsePalette.of, turns the pose toward the entity's velocity, then hands off to one
 * shape method by kind. Inside those methods local forward is +Z, so tails are laid toward −Z,
 * behind the projectile. The bloom factor reaches each shape as its alpha multiplier, and each
 * push of the pose stack is popped before super.render runs.
 */
package com.daltario.tensura_ragnarok.client.renderer;

import com.daltario.tensura_ragnarok.client.vfx.EnergyDraw;
import com.daltario.tensura_ragnarok.entity.skill.NorseBoltEntity;
import com.daltario.tensura_ragnarok.util.NorsePalette;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws a Norse energy projectile from the palette colors, aimed along its flight. */
public class NorseBoltRenderer extends EntityRenderer<NorseBoltEntity> {
    /**
     * These two fixed colors are used only when the palette is HEL, where they replace p[0] for
     * the soul core flecks and motes and p[1] for the rings.
     */
    private static final float[] SOUL_TEAL = {0.43F, 0.88F, 0.83F};
    private static final float[] SOUL_CORE = {0.88F, 1.0F, 0.97F};

    public NorseBoltRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A radius of zero means no ground shadow is drawn under the projectile.
        this.shadowRadius = 0f;
    }

    @Override
    protected int getBlockLightLevel(NorseBoltEntity entity, BlockPos pos) {
        return 15; // full-bright glow regardless of world light
    }

    @Override
    public ResourceLocation getTextureLocation(NorseBoltEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS; // unused (RenderType has no texture)
    }

    /** Tapering trail behind the bolt in the palette's second color, alpha fading. */
    private static void tail(Matrix4f pose, VertexConsumer vc, float w, float length,
                             float[][] p, float alpha) {
        // The trail is five bars from z=0 back to z=-length, each narrower and dimmer than the
        // last. With length 2 the bars cover 0..-0.4 up to -1.6..-2.0, and k runs 1, 0.8, 0.6,
        // 0.4, 0.2, so even the last bar keeps a fifth of the width and alpha.
        int seg = 5;
        for (int i = 0; i < seg; i++) {
            float z1 = -length * i / seg, z2 = -length * (i + 1) / seg;
            float k = 1f - (i / (float) seg); // 1 at tip → 0 at the far end
            EnergyDraw.bar(vc, pose, EnergyDraw.p(0, 0, z1), EnergyDraw.p(0, 0, z2),
                    w * k, p[1], 0.42f * k * alpha);
        }
    }

    @Override
    public void render(NorseBoltEntity e, float yaw, float pt, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        // Adding the partial tick lets spins and pulses move smoothly between game ticks.
        float age = e.tickCount + pt;
        float s = e.getSize();
        // Birth: shapes bloom over the first ~2 ticks.
        float bloom = Mth.clamp(age / 2f, 0f, 1f);
        // The wisp returns before the velocity rotation, so its rings tumble in place rather than
        // lining up with its flight.
        if (e.getKind() == NorseBoltEntity.WISP) { // soul light
            soulLight(e, poseStack, buffer, s, age, bloom);
            super.render(e, yaw, pt, poseStack, buffer, light);
            return;
        }
        float[][] p = NorsePalette.of(e.getPalette(), age);
        VertexConsumer vc = buffer.getBuffer(RenderType.lightning());

        // Aim along motion (orb: just the tail trails behind).
        Vec3 v = e.getDeltaMovement();
        // Speed, in blocks per tick, makes the tails longer, so a faster projectile shows a longer
        // trail.
        float speed = (float) v.length();
        poseStack.pushPose();
        // Yaw atan2(x,z) turns +Z toward the horizontal motion, and the negated pitch tilts it up
        // or down. For v=(0,1,0) yaw is 0 and pitch is −π/2, which sends +Z straight up. With zero
        // velocity both angles are 0, leaving +Z unchanged.
        poseStack.mulPose(Axis.YP.rotation((float) Math.atan2(v.x, v.z)));
        poseStack.mulPose(Axis.XP.rotation(-(float) Math.atan2(v.y, Math.sqrt(v.x * v.x + v.z * v.z))));

        switch (e.getKind()) {
            case NorseBoltEntity.SPEAR -> spear(poseStack, vc, s, speed, p, bloom);
            // The seed only changes when age/2 crosses a whole number, so the jagged path holds
            // steady across frames and re-rolls every two ticks. Adding the entity id keeps two
            // bolts from sharing a shape.
            case NorseBoltEntity.BOLT -> lightning(poseStack, vc, e.getId() + (int) (age / 2), s, p, bloom);
            case NorseBoltEntity.CRESCENT -> crescent(poseStack, vc, s, e.getRoll(), p, bloom);
            case NorseBoltEntity.DAGGER -> dagger(poseStack, vc, s, age, p, bloom);
            case NorseBoltEntity.RAVEN -> raven(poseStack, vc, s, age, p, bloom);
            case NorseBoltEntity.RUNE -> runeShot(poseStack, vc, e.getId(), s, age, speed, p, bloom);
            case NorseBoltEntity.ACORN -> acorn(poseStack, vc, s, age, speed, p, bloom);
            default -> orb(poseStack, vc, s, age, speed, p, bloom);
        }
        // The pose is popped before super.render, so anything the base renderer draws is not
        // turned by the aim rotation.
        poseStack.popPose();
        super.render(e, yaw, pt, poseStack, buffer, light);
    }

    private static void orb(PoseStack ps, VertexConsumer vc, float s, float age, float speed,
                            float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        tail(pose, vc, s * 0.7f, s + speed * 2.0f, p, a);
        // The three loops start 60° apart in yaw and 40° apart in pitch and spin at 7° and 5° per
        // tick, so they never settle on one plane.
        for (int k = 0; k < 3; k++) { // three tumbling loops around a bright core
            ps.pushPose();
            ps.mulPose(Axis.YP.rotationDegrees(age * 7f + k * 60f));
            ps.mulPose(Axis.XP.rotationDegrees(age * 5f + k * 40f));
            Matrix4f m = ps.last().pose();
            EnergyDraw.standingRing(vc, m, s * 0.72f, s * 0.80f, 20, p[1], 0.75f * a);
            if (k == 0) EnergyDraw.standingRing(vc, m, 0, s * 0.42f, 14, p[0], 0.95f * a); // center disc
            EnergyDraw.standingRing(vc, m, 0, s * 1.00f, 16, p[2], 0.20f * a); // faint field, not a planet ring
            ps.popPose();
        }
    }

    private static void spear(PoseStack ps, VertexConsumer vc, float s, float speed,
                              float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        // L is how far forward the four tip prongs reach, and B is how far the prongs sit from the
        // axis.
        float L = s * 1.10f, B = s * 0.26f;
        // The shaft runs backward from the origin to 2.4s, and the tail later carries on from the
        // origin past that point.
        EnergyDraw.glowBar(vc, pose, EnergyDraw.p(0, 0, -s * 2.4f), EnergyDraw.p(0, 0,  0), s * 0.10f, p[0], p[1], p[2], a);
        for (int i = 0; i < 4; i++) {
            // Adding π/4 places the four prongs on the diagonals (45°, 135°, 225°, 315°) instead
            // of on the axes.
            float ang = i * Mth.HALF_PI + Mth.PI / 4.0F;
            float cx = Mth.cos(ang) * B, cy = Mth.sin(ang) * B;
            EnergyDraw.glowBar(vc, pose, EnergyDraw.p(cx, cy, 0), EnergyDraw.p(0, 0,  L), s * 0.06f, p[0], p[1], p[2], a);
            EnergyDraw.glowBar(vc, pose, EnergyDraw.p(0, 0, -s * 0.10f), EnergyDraw.p(cx * 1.5f, cy * 1.5f, -s * 0.3f), s * 0.04f, p[0], p[1], p[2], a);
        }
        tail(pose, vc, s * 0.14f, s * 2.4f + speed * 3f, p, a * 0.7f);
    }

    private static void lightning(PoseStack ps, VertexConsumer vc, int id, float s,
                                  float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        // Seeding with the caller's id makes the whole path, branches included, the same every
        // time for that id.
        Random r = new Random(id);
        // The path starts 1.6s ahead and each of eight steps moves back 5s/8, ending at −3.4s.
        // Width shrinks with t: at t=0.125 it is about 0.097s, and at t=1 it is 0.018s.
        float[] prev = EnergyDraw.p(0, 0, s * 1.6f);
        for (int i = 1; i <= 8; i++) {
            float t = i / 8f;
            float jitter = s * 0.28f;
            float[] cur = EnergyDraw.p((r.nextFloat() - 0.5f) * jitter, (r.nextFloat() - 0.5f) * jitter, s * 1.6f - t * s * 5f);
            EnergyDraw.glowBar(vc, pose, prev, cur, s * 0.09f * (1.2f - t), p[0], p[1], p[2], a);
            // About 30% of the joints grow a short side branch. The branch also draws two random
            // values, so whether it appears changes every point that follows.
            if (r.nextFloat() < 0.3f) {
                EnergyDraw.glowBar(vc, pose, cur, EnergyDraw.p(cur[0] + (r.nextFloat() - 0.5f) * s, cur[1] + (r.nextFloat() - 0.5f) * s, cur[2] - s * 0.4f), s * 0.04f, p[0], p[1], p[2], a * 0.8f);
            }
            prev = cur;
        }
    }

    private static void crescent(PoseStack ps, VertexConsumer vc, float s, float roll,
                                 float[][] p, float a) {
        ps.pushPose();
        ps.mulPose(Axis.ZP.rotationDegrees(roll));
        Matrix4f pose = ps.last().pose();
        // These angles come to about 25° and 155°, and their sum is about π, so the arc sits
        // symmetrically about 90°.
        float start = 0.43982297f, end = 2.7017698f;
        // Four layers run from a wide, faint outer band to a narrow, hot core. Each inner layer
        // trims its angle by 0.08 or 0.18 on both ends, and the small z offsets keep the layers on
        // separate planes.
        EnergyDraw.flatArc(vc, pose, 0,      s * 0.62f, s * 1.05f, start, end, 22, p[2], 0.30f * a);
        EnergyDraw.flatArc(vc, pose, 0.01f,  s * 0.74f, s * 1.00f, start + 0.08f, end - 0.08f, 22, p[1], 0.65f * a);
        EnergyDraw.flatArc(vc, pose, 0.02f,  s * 0.90f, s,         start + 0.18f, end - 0.18f, 22, p[0], 0.95f * a);
        EnergyDraw.flatArc(vc, pose, -0.01f, s * 0.90f, s,         start + 0.18f, end - 0.18f, 22, p[0], 0.95f * a);
        ps.popPose();
    }

    private static void dagger(PoseStack ps, VertexConsumer vc, float s, float age,
                               float[][] p, float a) {
        ps.pushPose();
        // The dagger spins 40° per tick about its own flight axis.
        ps.mulPose(Axis.ZP.rotationDegrees(age * 40f));
        Matrix4f pose = ps.last().pose();
        float w = s * 0.13f, L = s * 1.1f;
        // soft flat blade + hot spine + cross-guard bar
        EnergyDraw.triangle(vc, pose, p[1], 0.8f * a, EnergyDraw.p(-w, 0, 0), EnergyDraw.p(w, 0, 0), EnergyDraw.p(0, 0, L));
        EnergyDraw.glowBar(vc, pose, EnergyDraw.p(0, 0, -s * 0.35f), EnergyDraw.p(0, 0,  L), s * 0.04f, p[0], p[1], p[2], a);
        EnergyDraw.glowBar(vc, pose, EnergyDraw.p(-w * 1.8f, 0, 0), EnergyDraw.p(w * 1.8f, 0, 0), s * 0.05f, p[0], p[1], p[2], a);
        ps.popPose();
    }

    /**
     * Soul-Light: a breathing energy core held by orbital rings on canted
     * planes, with a pair of motes circling it.
     */
    private void soulLight(NorseBoltEntity e, PoseStack ps, MultiBufferSource buffer,
                           float s, float age, float a) {
        int pal = e.getPalette();
        float[][] p = NorsePalette.of(pal, age);
        boolean teal = pal == NorsePalette.HEL;
        float[] c0 = teal ? SOUL_CORE : p[0]; // core flecks
        float[] c1 = teal ? SOUL_TEAL : p[1]; // rings

        // Breathing swings the radius between 0.76 and 1.0 of its base value. The entity id shifts
        // the phase, so wisps pulse out of step with each other.
        float breathe = 0.88f + 0.12f * Mth.sin(age * 0.45f + e.getId());
        float radius = s * 0.5f * breathe;

        VertexConsumer vc = buffer.getBuffer(RenderType.lightning());
        // All three layers are filled discs from the center outward, and brightness falls off from
        // 0.85 at the core to 0.06 at the halo.
        for (int k = 0; k < 3; k++) { // three orbital cycles
            ps.pushPose();
            ps.mulPose(Axis.YP.rotationDegrees(age * 4f + k * 60f));
            ps.mulPose(Axis.XP.rotationDegrees(age * 3f + k * 60f));
            Matrix4f pose = ps.last().pose();
            EnergyDraw.standingRing(vc, pose, 0, radius * 0.42f, 12, c0, 0.85f * a); // luminous core
            EnergyDraw.standingRing(vc, pose, 0, radius, 16, c1, 0.20f * a); // energy field (not a planet ring)
            EnergyDraw.standingRing(vc, pose, 0, radius * 1.7f, 16, c1, 0.06f * a); // faint outer halo
            ps.popPose();
        }
        // Motes orbiting the core.
        Matrix4f pose = ps.last().pose();
        for (int k = 0; k < 2; k++) {
            // The two motes sit half a turn apart. Their height uses 0.7 of the orbit rate, so the
            // bob drifts against the circle instead of repeating each lap.
            float t = age * 0.28f + k * Mth.PI;
            float mx = Mth.cos(t) * radius * 1.5f;
            float my = Mth.sin(t * 0.7f) * radius * 0.9f;
            float mz = Mth.sin(t) * radius * 1.5f;
            float half = radius * 0.10f;
            EnergyDraw.box(vc, pose, mx - half, my - half, mz - half, mx + half, my + half, mz + half, c0, 0.9f * a);
        }
    }

    /**
     * Rune-shot: orb-style tail with a spinning ring and a flat rune sigil.
     */
    private static void runeShot(PoseStack ps, VertexConsumer vc, int id, float s, float age,
                                 float speed, float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        tail(pose, vc, s * 0.35f, s + speed * 2.4f, p, a);
        // Spinning ring: hot rim + faint body.
        ps.pushPose();
        // The ring spins about the flight axis at 14° per tick.
        ps.mulPose(Axis.ZP.rotationDegrees(age * 14f));
        Matrix4f ring = ps.last().pose();
        EnergyDraw.standingRing(vc, ring, s * 0.92f, s, 24, p[0], 0.90f * a);
        EnergyDraw.standingRing(vc, ring, 0, s, 20, p[2], 0.25f * a);
        ps.popPose();
        // The sigil gets the caller's id and is drawn at 1.2 times the size, so it reaches past
        // the ring's radius s.
        RuneSigilRenderer.rune(ps, vc, id, s * 1.2f, p, a, 1.0f);
    }

    /**
     * Acorn: three crossed flat energy lobes with a hot core, a cap and a stem,
     * tumbling about the X axis.
     */
    private static void acorn(PoseStack ps, VertexConsumer vc, float s, float age, float speed,
                              float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        tail(pose, vc, s * 0.3f, s + speed * 1.6f, p, a * 0.6f);
        ps.pushPose();
        // The whole acorn tumbles end over end at 24° per tick about the X axis.
        ps.mulPose(Axis.XP.rotationDegrees(age * 24f));
        for (int k = 0; k < 3; k++) { // three lobes, 60° apart around Y
            ps.pushPose();
            // Since each lobe is flat in its XY plane, three lobes at 0°, 60° and 120° make a star
            // shape when viewed along Y.
            ps.mulPose(Axis.YP.rotationDegrees(k * 60f));
            Matrix4f m = ps.last().pose();
            oval(vc, m, 0, -s * 0.18f, s * 0.42f, s * 0.55f, -Mth.PI, Mth.PI, p[1], 0.70f * a); // body
            oval(vc, m, 0, -s * 0.20f, s * 0.24f, s * 0.36f, -Mth.PI, Mth.PI, p[0], 0.90f * a); // hot core
            // cap: the upper half of an oval
            oval(vc, m, 0, s * 0.22f, s * 0.54f, s * 0.30f, -Mth.HALF_PI, Mth.HALF_PI,
                    p[2], 0.85f * a);
            // stem on the cap
            EnergyDraw.bar(vc, m, EnergyDraw.p(0, s * 0.45f, 0), EnergyDraw.p(s * 0.06f, s * 0.68f, 0),
                    s * 0.07f, p[2], 0.9f * a);
            ps.popPose();
        }
        ps.popPose();
    }

    /** A flat 2D oval fan in the XY plane (one triangle per step from the center). */
    private static void oval(VertexConsumer vc, Matrix4f pose, float cx, float cy,
                             float rx, float ry, float a0, float a1, float[] c, float alpha) {
        // Angles are measured from +Y: x uses sin and y uses cos. A range of −π/2 to π/2 therefore
        // keeps y at or above cy, which is how the acorn gets its upper-half cap.
        int n = 14;
        float[] ctr = EnergyDraw.p(cx, cy, 0);
        for (int i = 0; i < n; i++) {
            float t0 = a0 + (a1 - a0) * i / n, t1 = a0 + (a1 - a0) * (i + 1) / n;
            float[] q0 = EnergyDraw.p(cx + rx * Mth.sin(t0), cy + ry * Mth.cos(t0), 0);
            float[] q1 = EnergyDraw.p(cx + rx * Mth.sin(t1), cy + ry * Mth.cos(t1), 0);
            EnergyDraw.triangle(vc, pose, c, alpha, ctr, q0, q1);
        }
    }

    /**
     * Raven: a body bar streaking forward plus two flapping wings, each a fan
     * of feather bars from the wing root, colored to the spell's palette.
     */
    private static void raven(PoseStack ps, VertexConsumer vc, float s, float age,
                              float[][] p, float a) {
        Matrix4f pose = ps.last().pose();
        // The wing tips rise and fall by up to 0.45s, and the roots move half as far, so the wings
        // bend as they flap.
        float flap = Mth.sin(age * 0.9f) * s * 0.45f;
        // body
        EnergyDraw.glowBar(vc, pose, EnergyDraw.p(0, 0, -s * 0.8f), EnergyDraw.p(0, 0,  s * 0.55f), s * 0.14f, p[0], p[1], p[2], a);
        for (int side = -1; side <= 1; side += 2) {
            float[] root = EnergyDraw.p(side * s * 0.55f, flap * 0.5f, -s * 0.02f);
            for (int i = 0; i < 4; i++) { // feathers fanning back from the wing root
                // Feather i reaches out to 1.25s−0.12s·i and back to −(0.08+0.2i)s, so the four
                // feathers step inward and backward from 1.25s down to 0.89s.
                EnergyDraw.glowBar(vc, pose, root, EnergyDraw.p(side * s * (1.25f - i * 0.12f), flap, -s * (0.08f + i * 0.2f)), s * 0.05f, p[0], p[1], p[2], a);
            }
            // This bar joins the body's center to each wing root, so the wings look attached.
            EnergyDraw.glowBar(vc, pose, EnergyDraw.p(0, 0,  0), root, s * 0.08f, p[0], p[1], p[2], a);
        }
    }

}
