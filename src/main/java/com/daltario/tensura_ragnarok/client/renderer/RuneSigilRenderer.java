/*
 * Draws glowing rune constructs as geometry built from bars, rings, arcs, quads, triangles and
 * boxes, all sent to a single lightning-type vertex buffer. render reads the entity's strength,
 * palette, size, extra value and motion progress, sets up the pose, then switches on the entity's
 * kind to one static drawing routine; an unknown kind draws nothing. The routines share only the
 * RUNES glyph table (used by rune and runeRing) and the three-colour palette array. Routines that
 * need variety create a java.util.Random from the entity id, so the same sequence comes back each
 * frame and the shape holds still instead of flickering. Each routine that rotates pushes and pops
 * its own pose level, so the matrix it was handed is unchanged when it returns.
 */
package com.daltario.tensura_ragnarok.client.renderer;

import com.daltario.tensura_ragnarok.client.vfx.EnergyDraw;
import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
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

import org.joml.Matrix4f;

/**
 * Renderiza todas as construções de runas.
 */
public class RuneSigilRenderer extends EntityRenderer<RuneSigilEntity> {
    /**
     * Segmentos de cada runa (x0, y0, x1, y1, fração 0..1).
     */
    private static final float[][][] RUNES = {
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0.15f, 0.75f, 0.35f}, {0.30f, 0.40f, 0.75f, 0.60f}},
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0, 0.75f, 0.45f}, {0.75f, 0.45f, 0.75f, 1}},
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0.25f, 0.72f, 0.50f}, {0.72f, 0.50f, 0.30f, 0.75f}},
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0.10f, 0.72f, 0.35f}, {0.30f, 0.40f, 0.72f, 0.65f}},
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0, 0.72f, 0.25f},
                    {0.72f, 0.25f, 0.30f, 0.50f}, {0.30f, 0.50f, 0.75f, 1}},
            {{0.72f, 0, 0.30f, 0.50f}, {0.30f, 0.50f, 0.72f, 1}},
            {{0.25f, 0, 0.75f, 1}, {0.75f, 0, 0.25f, 1}},
            {{0.30f, 0, 0.30f, 1}, {0.75f, 0, 0.75f, 1}, {0.30f, 0.30f, 0.75f, 0.60f}},
            {{0.50f, 0, 0.50f, 1}, {0.50f, 0, 0.20f, 0.35f}, {0.50f, 0, 0.80f, 0.35f}},
            {{0.30f, 0, 0.30f, 1}, {0.75f, 0, 0.75f, 1}, {0.30f, 0, 0.75f, 0.50f}, {0.75f, 0, 0.30f, 0.50f}},
            {{0.50f, 0, 0.50f, 1}},
            {{0.72f, 0, 0.28f, 0.30f}, {0.28f, 0.30f, 0.72f, 0.70f}, {0.72f, 0.70f, 0.28f, 1}},
            {{0.50f, 1, 0.50f, 0}, {0.50f, 0.35f, 0.20f, 0}, {0.50f, 0.35f, 0.80f, 0}},
            {{0.50f, 0, 0.20f, 0.50f}, {0.50f, 0, 0.80f, 0.50f}, {0.20f, 0.50f, 0.80f, 1},
                    {0.80f, 0.50f, 0.20f, 1}},
            {{0.25f, 0, 0.25f, 1}, {0.75f, 0, 0.75f, 1},
                    {0.25f, 0, 0.75f, 1}, {0.75f, 0, 0.25f, 1}},
            {{0.30f, 0, 0.30f, 1}, {0.30f, 0, 0.72f, 0.25f},
                    {0.72f, 0.25f, 0.30f, 0.50f}, {0.30f, 0.50f, 0.72f, 0.75f},
                    {0.72f, 0.75f, 0.30f, 1}},
    };

    /**
     * Built by the game's renderer registry with the shared provider context.
     */
    public RuneSigilRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A radius of zero means no ground shadow is drawn under the construct.
        this.shadowRadius = 0;
    }

    /**
     * Construções de luz própria não ficam presas ao bloco do chão.
     */
    @Override
    protected int getBlockLightLevel(RuneSigilEntity entity, BlockPos pos) {
        // 15 is the top of Minecraft's block light range, so the glow never dims with the light of
        // the block it stands in.
        return 15;
    }

    /**
     * The block atlas location only satisfies the abstract method; every shape below is drawn as
     * coloured vertices in the lightning render type.
     */
    @Override
    public ResourceLocation getTextureLocation(RuneSigilEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    /**
     * Per-frame entry point: gathers the animation inputs once, applies the shared orientation,
     * and hands them to the routine for the entity's kind, each case reshaping move into the curve
     * that routine wants.
     */
    @Override
    public void render(RuneSigilEntity entity, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource bufferSource, int packedLight) {
        // A strength of zero or less returns before any pose is pushed, so the stack stays
        // balanced; the base class render is skipped in that case too.
        float strength = entity.strength(partialTicks);
        if (strength <= 0) {
            return;
        }
        // Continuous time in ticks, smoothed by partialTicks, drives all spins and pulses; for
        // example tickCount 40 at partialTicks 0.25 gives 40.25.
        float t = entity.tickCount + partialTicks;
        // The palette gives three colours, used as c[0], c[1] and c[2] throughout; glowBar takes
        // all three as layers, while single bars and rings pick one.
        float[][] c = NorsePalette.of(entity.getPalette(), t);
        // One buffer serves every shape of this entity, so all routines below write into the same
        // lightning-type stream.
        VertexConsumer vc = bufferSource.getBuffer(RenderType.lightning());
        float size = entity.getSize();
        float extra = entity.getExtra();
        // move is the animation progress sampled at this partial tick; each case turns it into a
        // scale, height, length or fade.
        float move = entity.motion(partialTicks);

        // Everything between this push and the pop below stays local to this entity.
        pose.pushPose();
        // As que usam um ponto final (linha, feixe, ponte) não giram pela direção.
        if (entity.getKind() != RuneSigilEntity.LINE
                && entity.getKind() != RuneSigilEntity.BEAM
                && entity.getKind() != RuneSigilEntity.BRIDGE) {
            // Yaw is applied before tilt, so the tilt turns around the already-yawed X axis; kinds
            // aimed at getEnd() skip both, because their end vector is given in unrotated space
            // and would be twisted away from its target.
            pose.mulPose(Axis.YP.rotationDegrees(-entity.getFacingYaw()));
            pose.mulPose(Axis.XP.rotationDegrees(entity.getTilt()));
        }
        // Several cases pass move through EnergyDraw.easeOutBack or outCubic before scaling, so
        // growth slows near its end instead of stopping abruptly.
        switch (entity.getKind()) {
            case RuneSigilEntity.RUNE ->
                    rune(pose, vc, (int) extra, size, c, strength, EnergyDraw.easeOutBack(move));
            // The ring opens from the fraction extra of full size to full size: with extra 0.3 and
            // move 0.5 the radius is size × (0.3 + 0.7 × 0.5) = 0.65 × size.
            case RuneSigilEntity.RUNE_RING ->
                    runeRing(pose, vc, size * (extra + (1 - extra) * move), t, c, strength);
            case RuneSigilEntity.PILLAR ->
                    pillar(pose, vc, size, extra * move, t, c, strength);
            case RuneSigilEntity.FISSURE ->
                    fissure(pose, vc, entity.getId(), size, move, c, strength);
            case RuneSigilEntity.SPEAR -> spear(pose, vc, size, move, c, strength);
            // extra is the starting drop height and falls as 1 − move²: with extra 4 the blade
            // sits at 4, 3 at move 0.5, and 0 at move 1, accelerating like a fall.
            case RuneSigilEntity.BLADE -> blade(pose, vc, size, extra * (1 - move * move), c, strength);
            case RuneSigilEntity.CLAWS -> claws(pose, vc, size, extra, move, c, strength);
            case RuneSigilEntity.COIL -> coil(pose, vc, size, extra, move, t, c, strength);
            case RuneSigilEntity.SHIELD ->
                    shield(pose, vc, size * EnergyDraw.easeOutBack(move), t, c, strength);
            case RuneSigilEntity.EYE -> eye(pose, vc, size * EnergyDraw.easeOutBack(move), t, c, strength);
            // extra above 0.5 selects the jagged style; the seed adds (int)(t / 2) to the id, so
            // the chain's jitter changes once every two ticks rather than every frame.
            case RuneSigilEntity.LINE ->
                    line(pose, vc, entity.getEnd(), extra > 0.5f, entity.getId() + (int) (t / 2), c, strength);
            case RuneSigilEntity.SLASH ->
                    slash(pose, vc, size, extra, move, c, strength);
            case RuneSigilEntity.DOME -> dome(pose, vc, size * EnergyDraw.easeOutBack(move), t, c, strength);
            // The cage starts at 1.7 × size and closes in to size as move reaches 1.
            case RuneSigilEntity.CAGE ->
                    cage(pose, vc, size * (1.7f - 0.7f * move), extra, t, c, strength);
            case RuneSigilEntity.BEAM ->
                    beam(pose, vc, entity.getEnd(), size, t, c, strength);
            case RuneSigilEntity.SPIKES ->
                    spikes(pose, vc, entity.getId(), size, extra * EnergyDraw.easeOutBack(move), c, strength);
            case RuneSigilEntity.VORTEX ->
                    vortex(pose, vc, size, extra * move, t, c, strength);
            // extra above 0.5 makes the collapse expand with move; otherwise it runs backwards,
            // shrinking from full size to nothing.
            case RuneSigilEntity.COLLAPSE ->
                    collapse(pose, vc, size, extra > 0.5f ? move : 1 - move, t, c, strength);
            case RuneSigilEntity.HANDS ->
                    hands(pose, vc, entity.getId(), size, extra * EnergyDraw.easeOutBack(move), t, c, strength);
            // Radius grows along outCubic while the wall height and strength both fade to 30%: at
            // move 0.5 radius is 0.875 × size and height and strength are 0.65 of their start.
            case RuneSigilEntity.SHOCK ->
                    shock(pose, vc, size * outCubic(move), extra * (1 - move * 0.7f),
                            c, strength * (1 - move * 0.7f));
            case RuneSigilEntity.CRACKS ->
                    cracks(pose, vc, entity.getId(), size, (int) extra, outCubic(move), c, strength);
            case RuneSigilEntity.HELIX ->
                    helix(pose, vc, size, extra, move, t, c, strength);
            case RuneSigilEntity.STARBURST ->
                    starburst(pose, vc, entity.getId(), size * outCubic(move),
                            c, strength * (1 - move * 0.5f));
            case RuneSigilEntity.GYRO -> gyro(pose, vc, size * EnergyDraw.easeOutBack(move), t, c, strength);
            case RuneSigilEntity.HAMMER ->
                    hammer(pose, vc, size, extra * (1 - move * move),
                            entity.getId() + (int) (t / 2), c, strength);
            case RuneSigilEntity.GATE ->
                    gate(pose, vc, size, move, t, c, strength);
            case RuneSigilEntity.SUN -> sun(pose, vc, size * EnergyDraw.easeOutBack(move), t, c, strength);
            case RuneSigilEntity.SEA_WAVE ->
                    seaWave(pose, vc, size, extra * Mth.sin(Math.min(1f, move * 1.3f) * Mth.HALF_PI),
                            size * 2 * move, t, c, strength);
            case RuneSigilEntity.BRIDGE ->
                    bridge(pose, vc, entity.getEnd(), size, move, t, strength);
            case RuneSigilEntity.RAIN ->
                    rain(pose, vc, entity.getId(), size, extra, t, c, strength);
            case RuneSigilEntity.ORBIT ->
                    orbit(pose, vc, size * EnergyDraw.easeOutBack(move), (int) extra, t, c, strength);
            case RuneSigilEntity.TENDRILS ->
                    tendrils(pose, vc, entity.getId(), size, extra * EnergyDraw.easeOutBack(move), t, c, strength);
            default -> {
            }
        }
        // Popped before super.render so the base class draws with the pose it was given, free of
        // the yaw and tilt above.
        pose.popPose();
        super.render(entity, entityYaw, partialTicks, pose, bufferSource, packedLight);
    }

    // ----- runas -----

    static void rune(PoseStack pose, VertexConsumer vc, int rune, float size, float[][] c,
                     float str, float scale) {
        // Glyph coordinates run 0..1 with y pointing down; subtracting 0.5 centres them and 0.5 −
        // y flips them upward. With radius 2 the segment (0.30, 0)–(0.30, 1) becomes (−0.4,
        // 1)–(−0.4, −1), all in the z = 0 plane.
        Matrix4f m = pose.last().pose();
        float radius = size * scale;
        // positiveModulo wraps any index, negative ones included, onto a valid table entry.
        for (float[] segment : RUNES[Mth.positiveModulo(rune, RUNES.length)]) {
            float[] a = EnergyDraw.p((segment[0] - 0.5f) * radius,
                    (0.5f - segment[1]) * radius, 0);
            float[] b = EnergyDraw.p((segment[2] - 0.5f) * radius,
                    (0.5f - segment[3]) * radius, 0);
            // Thickness uses size, not radius, so the easeOutBack scale grows the glyph's outline
            // but not its stroke width.
            EnergyDraw.glowBar(vc, m, a, b, size * 0.07f, c[0], c[1], c[2], str);
        }
    }

    /**
     * Runas no chão ao redor do centro.
     */
    private static void runeRing(PoseStack pose, VertexConsumer vc, float radius, float t,
                                 float[][] c, float str) {
        // The whole ring turns 2.2 degrees per tick around the vertical axis; the push keeps that
        // spin out of the caller's pose.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.2f));
        Matrix4f m = pose.last().pose();
        // Three flat rings of different radius bands and strengths frame the glyph circle, with
        // the faint c[2] band being the widest.
        EnergyDraw.flatRing(vc, m, 0.05f, radius * 0.90f, radius * 1.04f, 72, c[2], 0.38f * str);
        EnergyDraw.flatRing(vc, m, 0.06f, radius * 0.98f, radius, 72, c[0], 0.90f * str);
        EnergyDraw.flatRing(vc, m, 0.06f, radius * 0.72f, radius * 0.735f, 64, c[1], 0.70f * str);
        // Glyph count grows with the radius but never drops below 6; radius 5 gives (int)(16.0) =
        // 16 glyphs, each picking table entry i % RUNES.length.
        int runes = Math.max(6, (int) (radius * 3.2f));
        float runeSize = radius * 0.17f;
        for (int i = 0; i < runes; i++) {
            float angle = i * Mth.TWO_PI / runes;
            float cs = Mth.cos(angle);
            float sn = Mth.sin(angle);
            // Glyphs are centred on a circle at 86% of the radius, just inside the outer rings.
            float cr = radius * 0.86f;
            for (float[] seg : RUNES[i % RUNES.length]) {
                float ax = (seg[0] - 0.5f) * runeSize;
                float ay = (seg[1] - 0.5f) * runeSize;
                float bx = (seg[2] - 0.5f) * runeSize;
                float by = (seg[3] - 0.5f) * runeSize;
                // The glyph's local (radial, tangential) pair, radial being cr − ay, is rotated by
                // the slot angle into x and z. At angle 0 this gives x = cr − ay and z = ax; since
                // ay is most negative at the glyph's top, the top points outward.
                float[] va = EnergyDraw.p(
                        cs * (cr - ay) - sn * ax, 0.07f, sn * (cr - ay) + cs * ax);
                float[] vb = EnergyDraw.p(
                        cs * (cr - by) - sn * bx, 0.07f, sn * (cr - by) + cs * bx);
                EnergyDraw.bar(vc, m, va, vb, runeSize * 0.10f, c[0], 0.90f * str);
            }
        }
        pose.popPose();
    }

    // ----- energia / contenção -----

    private static void pillar(PoseStack pose, VertexConsumer vc, float radius, float height,
                               float t, float[][] c, float str) {
        // The pillar spins 3 degrees per tick; because the bars run along the spin axis, only the
        // bar geometry's orientation turns with it.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 3.0f));
        Matrix4f m = pose.last().pose();
        // Three coaxial bars of width 2r, r and 0.4r get stronger toward the centre, giving a
        // faint halo around a bright core; height arrives already scaled by move.
        EnergyDraw.bar(vc, m, EnergyDraw.p(0, 0, 0), EnergyDraw.p(0, height, 0),
                radius * 2f, c[2], 0.20f * str);
        EnergyDraw.bar(vc, m, EnergyDraw.p(0, 0, 0), EnergyDraw.p(0, height, 0),
                radius, c[1], 0.42f * str);
        EnergyDraw.bar(vc, m, EnergyDraw.p(0, 0, 0), EnergyDraw.p(0, height, 0),
                radius * 0.4f, c[0], 0.90f * str);
        EnergyDraw.flatRing(vc, m, 0.06f, radius * 1.3f, radius * 1.5f, 40, c[1], 0.60f * str);
        pose.popPose();
    }

    /**
     * Draws a ground crack running along +z that lengthens with move. Because each step reads the
     * seeded sequence in the same order, a longer crack keeps its earlier points and only adds new
     * ones.
     */
    private static void fissure(PoseStack pose, VertexConsumer vc, int seed, float size,
                                float move, float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        float[] prev = EnergyDraw.p(0, 0.08f, 0);
        // Segment count is size × 1.4 with a floor of 5; size 10 gives 14 segments, and at move
        // 0.5 ceil(7.0) = 7 of them show.
        int segments = Math.max(5, (int) (size * 1.4f));
        int visible = (int) Math.ceil(segments * move);
        for (int i = 1; i <= visible; i++) {
            float z = size * i / segments;
            float x = (random.nextFloat() - 0.5f) * 1.1f;
            float[] point = EnergyDraw.p(x, 0.08f, z);
            // Width tapers with 0.16 × (1.1 − i / segments), so the first of 14 segments is about
            // 0.165 wide and the last 0.016.
            EnergyDraw.glowBar(vc, m, prev, point, 0.16f * (1.1f - (float) i / segments),
                    c[0], c[1], c[2], str);
            // About 40% of points grow a short side branch; the branch's two extra random draws
            // happen only on that path.
            if (random.nextFloat() < 0.40f) {
                float branchX = x + (random.nextFloat() - 0.5f) * 2.2f;
                float branchZ = z + random.nextFloat() * 0.9f;
                EnergyDraw.glowBar(vc, m, point, EnergyDraw.p(branchX, 0.08f, branchZ),
                        0.07f, c[0], c[1], c[2], str * 0.8f);
            }
            prev = point;
        }
    }

    /**
     * The spear extends along +z to size × move; only its last 3.4 units glow as a shaft, and a
     * thin faint bar fills the rest back to the origin.
     */
    private static void spear(PoseStack pose, VertexConsumer vc, float size, float move,
                              float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        float length = size * move;
        // Clamped at zero so that while the spear is shorter than 3.4 the glowing shaft starts at
        // the origin; with size 10 and move 0.5, length 5 gives a glowing stretch from 1.6 to 5.
        float shaftLength = Math.max(0, length - 3.4f);
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(0, 0, shaftLength),
                EnergyDraw.p(0, 0, length), 0.13f, c[0], c[1], c[2], str);
        // Ponta.
        float[] tip = EnergyDraw.p(0, 0, length + 1.1f);
        // Four bars from a 0.3-radius square around the shaft end meet at a point 1.1 beyond it,
        // forming the head.
        for (int i = 0; i < 4; i++) {
            float angle = i * Mth.HALF_PI;
            float[] r = EnergyDraw.p(
                    Mth.cos(angle) * 0.3f, Mth.sin(angle) * 0.3f, length);
            EnergyDraw.glowBar(vc, m, r, tip, 0.07f, c[0], c[1], c[2], str);
        }
        EnergyDraw.bar(vc, m, EnergyDraw.p(0, 0, 0), EnergyDraw.p(0, 0, shaftLength),
                0.05f, c[1], 0.35f * str);
    }

    // ----- combate -----

    private static void blade(PoseStack pose, VertexConsumer vc, float size, float drop,
                              float[][] c, float str) {
        // The blade hangs point-down: its tip sits at the drop height y and its body rises 2.2 ×
        // size above. The half-width is 0.14 × size, so size 2 gives a 0.56-wide, 4.4-long blade.
        Matrix4f m = pose.last().pose();
        float half = size * 0.14f;
        float length = size * 2.2f;
        float y = drop;
        float top = y + length;
        // Corpo e ponta da lâmina.
        EnergyDraw.quad(vc, m, c[1], 0.45f * str,
                EnergyDraw.p(-half, y + length * 0.14f, 0),
                EnergyDraw.p(half, y + length * 0.14f, 0),
                EnergyDraw.p(half, top, 0), EnergyDraw.p(-half, top, 0));
        // The triangle closes the lowest 14% of the length into the point between the body quad
        // and the tip.
        EnergyDraw.triangle(vc, m, c[1], 0.45f * str,
                EnergyDraw.p(-half, y + length * 0.14f, 0),
                EnergyDraw.p(half, y + length * 0.14f, 0), EnergyDraw.p(0, y, 0));
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(0, y, 0), EnergyDraw.p(0, top, 0),
                size * 0.05f, c[0], c[1], c[2], str);
        // The crossguard at the top is three times the blade's half-width on each side.
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(-half * 3, top, 0), EnergyDraw.p(half * 3, top, 0),
                size * 0.06f, c[0], c[1], c[2], str);
        // Cabo.
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(0, top, 0), EnergyDraw.p(0, top + size * 0.5f, 0),
                size * 0.06f, c[0], c[1], c[2], str);
    }

    /**
     * Draws three bowed strokes, top to bottom, that grow with move; the middle stroke is 1.1 ×
     * size tall in each direction, the side ones 0.9 × size.
     */
    private static void claws(PoseStack pose, VertexConsumer vc, float size, float roll,
                              float move, float[][] c, float str) {
        pose.pushPose();
        // roll is used here as a Z rotation in degrees.
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        Matrix4f m = pose.last().pose();
        float wave = size * 0.42f;
        int steps = 12;
        // Segments appear at 1.5 × move and saturate at 12 once move reaches 2/3, with at least 2
        // shown from the start.
        int count = Math.max(2, (int) (steps * Math.min(1f, move * 1.5f)));
        for (int side = -1; side <= 1; side++) {
            float[] prev = null;
            for (int i = 0; i <= count; i++) {
                // p divides by the full 12 steps, not by count, so a partial stroke is the top
                // part of the finished curve rather than a squeezed copy.
                float p = (float) i / steps;
                // sin(pπ) is 0 at both ends and 1 in the middle, so each stroke bows toward +x by
                // up to 0.2 × size and is widest at its centre; the +0.01 keeps end widths above
                // zero.
                float bend = Mth.sin(p * (float) Math.PI);
                float y = size * (1 - 2 * p) * (side == 0 ? 1.1f : 0.9f);
                float[] point = EnergyDraw.p(side * wave + bend * size * 0.2f, y,
                        0);
                if (prev != null) {
                    EnergyDraw.bar(vc, m, prev, point, size * 0.17f * bend + 0.01f,
                            c[2], 0.30f * str);
                    EnergyDraw.glowBar(vc, m, prev, point, size * 0.07f * bend + 0.01f,
                            c[0], c[1], c[2], str);
                }
                prev = point;
            }
        }
        pose.popPose();
    }

    // ----- contenção / portal -----

    private static void coil(PoseStack pose, VertexConsumer vc, float radius, float height,
                             float move, float t, float[][] c, float str) {
        // The coil spins 5 degrees per tick while it winds upward.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 5f));
        Matrix4f m = pose.last().pose();
        // Of 44 steps, a prefix of max(2, 44 × move) is drawn, so the spiral winds up from the
        // ground as move grows.
        int steps = 44;
        int visible = Math.max(2, (int) (steps * move));
        // At least two full turns; height 5 gives 4 turns.
        float turns = Math.max(2f, height * 0.8f);
        float[] prev = null;
        for (int i = 0; i <= visible; i++) {
            float p = (float) i / steps;
            float angle = p * turns * Mth.TWO_PI;
            // The radius narrows to 70% at the top, and the stroke thins from 0.25 at the base to
            // 0.11 there.
            float r = radius * (1 - p * 0.3f);
            float[] point = EnergyDraw.p(r * Mth.cos(angle), height * p, r * Mth.sin(angle));
            if (prev != null) {
                EnergyDraw.glowBar(vc, m, prev, point, 0.11f + 0.14f * (1 - p),
                        c[0], c[1], c[2], str);
            }
            prev = point;
        }
        // A small box marks the current head of the coil at the last drawn point.
        if (prev != null) {
            EnergyDraw.box(vc, m, prev[0] - 0.2f, prev[1] - 0.15f, prev[2] - 0.2f,
                    prev[0] + 0.2f, prev[1] + 0.15f, prev[2] + 0.2f, c[0], 0.90f * str);
        }
        pose.popPose();
    }

    /**
     * Draws a standing disc shield in the local plane; its radius arrives already eased by
     * easeOutBack.
     */
    private static void shield(PoseStack pose, VertexConsumer vc, float radius, float t,
                               float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        // Disco translúcido com aro e raios de reforço.
        EnergyDraw.standingRing(vc, m, 0, radius, 40, c[2], 0.26f * str);
        EnergyDraw.standingRing(vc, m, radius * 0.94f, radius * 1.02f, 48, c[0], 0.95f * str);
        EnergyDraw.standingRing(vc, m, radius * 0.72f, radius * 0.75f, 40, c[1], 0.75f * str);
        int spokes = 8;
        for (int i = 0; i < spokes; i++) {
            // Eight spokes turn slowly, 0.01 radian per tick, running from 20% to 94% of the
            // radius so they stop at the rim.
            float angle = i * Mth.TWO_PI / spokes + t * 0.01f;
            float[] a = EnergyDraw.dial(radius * 0.2f, angle);
            float[] b = EnergyDraw.dial(radius * 0.94f, angle);
            EnergyDraw.glowBar(vc, m, a, b, radius * 0.03f, c[0], c[1], c[2], str * 0.8f);
        }
        // Brilho central.
        EnergyDraw.standingRing(vc, m, 0, radius * 0.2f, 20, c[0], 0.85f * str);
    }

    /**
     * Draws an eye outline in the standing plane, half-width width, with a pulsing iris and solid
     * pupil.
     */
    private static void eye(PoseStack pose, VertexConsumer vc, float width, float t,
                            float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        // Pálpebras vistas de frente: curvas acima e abaixo.
        float[] prevTop = null;
        float[] prevBottom = null;
        for (int i = 0; i <= 18; i++) {
            float p = (float) i / 18;
            float x = (p - 0.5f) * 2f * width;
            // The bow is a parabola: 0 at both ends (p = 0 and p = 1) and width × 0.5 at the
            // centre, so the top and bottom lids meet at the corners.
            float bow = (1 - (2 * p - 1) * (2 * p - 1)) * width * 0.5f;
            float[] top = EnergyDraw.p(x, bow, 0);
            float[] bottom = EnergyDraw.p(x, -bow, 0);
            if (prevTop != null) {
                EnergyDraw.glowBar(vc, m, prevTop, top, width * 0.05f, c[0], c[1], c[2], str);
                EnergyDraw.glowBar(vc, m, prevBottom, bottom, width * 0.05f, c[0], c[1], c[2], str);
            }
            prevTop = top;
            prevBottom = bottom;
        }
        // Íris pulsando em volta da pupila.
        float irisSize = 0.34f + 0.05f * Mth.sin(t * 0.3f);
        EnergyDraw.standingRing(vc, m, width * irisSize * 0.72f, width * irisSize, 24, c[1], 0.85f * str);
        EnergyDraw.standingRing(vc, m, 0, width * 0.14f, 14, c[0], 0.95f * str);
    }

    // ----- linhas (lash / chain / corrente) -----

    private static void line(PoseStack pose, VertexConsumer vc, float[] end, boolean jagged,
                             int seed, float[][] c, float str) {
        // Draws from the local origin to the end vector, either as a paired zig-zag or as a
        // jittered chain.
        Matrix4f m = pose.last().pose();
        float length = Mth.sqrt(end[0] * end[0] + end[1] * end[1] + end[2] * end[2]);
        // Ends closer than 0.05 draw nothing.
        if (length < 0.05f) {
            return;
        }
        if (jagged) {
            // Relâmpago: dois fios em zigue-zague quase paralelos.
            int segs = Math.max(2, (int) (length * 2.4f));
            for (int i = 0; i < segs; i++) {
                float p0 = (i + 0.15f) / segs;
                float p1 = (i + 0.85f) / segs;
                // Even segments split the two strands sideways in x, odd ones in y, so the pair
                // alternates orientation along the line.
                float offsetX = (i % 2 == 0) ? 0.09f : 0f;
                float offsetY = (i % 2 == 0) ? 0f : 0.09f;
                float[] a = EnergyDraw.p(end[0] * p0, end[1] * p0, end[2] * p0);
                float[] b = EnergyDraw.p(end[0] * p1, end[1] * p1, end[2] * p1);
                float[] a2 = EnergyDraw.p(a[0] + offsetX, a[1] + offsetY, a[2]);
                float[] b2 = EnergyDraw.p(b[0] + offsetX, b[1] + offsetY, b[2]);
                float[] a3 = EnergyDraw.p(a[0] - offsetX, a[1] - offsetY, a[2]);
                float[] b3 = EnergyDraw.p(b[0] - offsetX, b[1] - offsetY, b[2]);
                EnergyDraw.glowBar(vc, m, a2, b2, 0.045f, c[0], c[1], c[2], str);
                EnergyDraw.glowBar(vc, m, a3, b3, 0.045f, c[0], c[1], c[2], str);
            }
            return;
        }
        Random random = new Random(seed);
        // Links are length × 1.2 with a floor of 3; the chain always starts at the origin.
        int links = Math.max(3, (int) (length * 1.2f));
        float[] prev = EnergyDraw.p(0, 0, 0);
        for (int i = 1; i <= links; i++) {
            float p = (float) i / links;
            // The jitter amplitude follows 0.55 × sin(pπ), largest mid-chain, and is zero on the
            // last link so the chain ends exactly at end.
            float bob = (i == links) ? 0 : 0.55f * Mth.sin(p * (float) Math.PI);
            float[] point = EnergyDraw.p(
                    end[0] * p + (random.nextFloat() - 0.5f) * bob * 2,
                    end[1] * p + (random.nextFloat() - 0.5f) * bob * 2,
                    end[2] * p + (random.nextFloat() - 0.5f) * bob * 2);
            EnergyDraw.glowBar(vc, m, prev, point, 0.075f, c[0], c[1], c[2], str);
            prev = point;
        }
    }

    // ----- rajadas -----

    private static void slash(PoseStack pose, VertexConsumer vc, float size, float roll,
                              float move, float[][] c, float str) {
        // Rolling around Z lets the same flat arc serve as a slash at any angle.
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        Matrix4f m = pose.last().pose();
        // O arco varre de um lado para o outro; o rasto segue logo atrás.
        float start = 3.3929203f;
        // The head angle moves back from the fixed start as move grows, while the tail trails a
        // fixed span behind it but is clamped to start; at move 0 both equal start, so the arc
        // grows out of nothing.
        float head = start - 3.6442475f * move;
        float tail = Math.min(start, head + 2.5132742f);
        // Three arcs of narrowing band and rising strength, raised 0, 0.01 and 0.02, stack into a
        // soft edge with a bright rim.
        EnergyDraw.flatArc(vc, m, 0, size * 0.68f, size * 1.04f,
                tail, head, 26, c[2], 0.28f * str);
        EnergyDraw.flatArc(vc, m, 0.01f, size * 0.78f, size * 1.01f,
                tail, head, 26, c[1], 0.60f * str);
        EnergyDraw.flatArc(vc, m, 0.02f, size * 0.93f, size,
                tail, head, 26, c[0], 0.95f * str);
        // Cópia logo abaixo, visível pelo outro lado.
        EnergyDraw.flatArc(vc, m, -0.01f, size * 0.93f, size,
                tail, head, 26, c[0], 0.95f * str);
        pose.popPose();
    }

    /**
     * Draws a slowly turning dome, 0.8 degrees per tick, from stacked horizontal rings and
     * vertical quarter arcs.
     */
    private static void dome(PoseStack pose, VertexConsumer vc, float radius, float t,
                             float[][] c, float str) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 0.8f));
        Matrix4f m = pose.last().pose();
        // Aros paralelos + meridianos formam a jaula esférica.
        int parallels = 6;
        for (int i = 0; i < parallels; i++) {
            float phi = (float) Math.PI * i / 12;
            float cr = radius * Mth.sin(phi);
            float y = radius * Mth.cos(phi);
            // Only the first ring uses strength 0.80; the other five use 0.30.
            EnergyDraw.flatRing(vc, m, cr, y - 0.05f, y + 0.05f, 56,
                    c[1], (i == 0 ? 0.80f : 0.30f) * str);
        }
        // Each of the 16 meridians climbs in 8 steps from the equator at (radius, 0) to the top
        // point (0, radius, 0), alternating colour and strength between neighbours.
        int meridians = 16;
        for (int i = 0; i < meridians; i++) {
            float theta = i * Mth.TWO_PI / meridians;
            float[] prev = EnergyDraw.p(radius * Mth.cos(theta), 0, radius * Mth.sin(theta));
            int steps = 8;
            for (int s = 1; s <= steps; s++) {
                float phi = (float) Math.PI / 2 * s / steps;
                float cr = radius * Mth.cos(phi);
                float[] point = EnergyDraw.p(cr * Mth.cos(theta),
                        radius * Mth.sin(phi), cr * Mth.sin(theta));
                EnergyDraw.bar(vc, m, prev, point, 0.07f,
                        i % 2 == 0 ? c[0] : c[1], (i % 2 == 0 ? 0.50f : 0.28f) * str);
                prev = point;
            }
        }
        pose.popPose();
    }

    /**
     * The cage turns 2 degrees per tick; its ten bars lean inward from radius at the base to 72%
     * of it at the top.
     */
    private static void cage(PoseStack pose, VertexConsumer vc, float radius, float height,
                             float t, float[][] c, float str) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.0f));
        Matrix4f m = pose.last().pose();
        int bars = 10;
        for (int i = 0; i < bars; i++) {
            float angle = i * Mth.TWO_PI / bars;
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            EnergyDraw.glowBar(vc, m, EnergyDraw.p(x, 0, z),
                    EnergyDraw.p(x * 0.72f, height, z * 0.72f),
                    0.05f, c[0], c[1], c[2], str);
        }
        EnergyDraw.flatRing(vc, m, 0.05f, radius - 0.07f, radius + 0.07f, 40, c[0], 0.85f * str);
        // The middle ring sits at 0.86 × radius, halfway between 1.0 and 0.72, exactly where the
        // leaning bars cross half height.
        EnergyDraw.flatRing(vc, m, height * 0.5f, radius * 0.86f - 0.04f,
                radius * 0.86f + 0.04f, 40, c[1], 0.70f * str);
        EnergyDraw.flatRing(vc, m, height, radius * 0.72f - 0.07f, radius * 0.72f + 0.07f,
                40, c[0], 0.85f * str);
        pose.popPose();
    }

    // ----- feixe / chuva / órbita (especiais) -----

    private static void beam(PoseStack pose, VertexConsumer vc, float[] end, float width,
                             float t, float[][] c, float str) {
        // The beam's width pulses 12% either side of the given width; end is used directly, in the
        // unrotated frame render keeps for this kind.
        Matrix4f m = pose.last().pose();
        float pulse = width * (1f + 0.12f * Mth.sin(t * 1.4f));
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(0, 0, 0), EnergyDraw.p(end[0], end[1], end[2]),
                pulse, c[0], c[1], c[2], str);
    }

    /**
     * Draws a ring of ground spikes whose heights scale with rise. The seed fixes each spike's
     * slot jitter of up to 0.2 rad, radius of 55–100% of size and height of 50–100% of rise.
     */
    private static void spikes(PoseStack pose, VertexConsumer vc, int seed, float size,
                               float rise, float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        // Spike count grows with size at four per unit, with a floor of 8.
        int count = Math.max(8, (int) (size * 4f));
        for (int i = 0; i < count; i++) {
            float angle = i * Mth.TWO_PI / count + random.nextFloat() * 0.2f;
            float radius = size * (0.55f + random.nextFloat() * 0.45f);
            float height = rise * (0.5f + random.nextFloat() * 0.5f);
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            // Base width grows with height, and the tip is pushed 12% further out than the base,
            // so spikes lean outward.
            float width = 0.14f + height * 0.08f;
            float[] tip = EnergyDraw.p(x * 1.12f, height, z * 1.12f);
            // Two crossed triangles, one across x and one across z, keep each spike visible from
            // any side.
            EnergyDraw.triangle(vc, m, c[1], 0.60f * str,
                    EnergyDraw.p(x - width, 0, z), EnergyDraw.p(x + width, 0, z), tip);
            EnergyDraw.triangle(vc, m, c[1], 0.60f * str,
                    EnergyDraw.p(x, 0, z - width), EnergyDraw.p(x, 0, z + width), tip);
            EnergyDraw.bar(vc, m, EnergyDraw.p(x, 0, z), tip, 0.035f, c[0], 0.90f * str);
        }
    }

    /**
     * Draws a fast-spinning burst of radial arms, 24 degrees per tick, plus a flat and a standing
     * ring at the current radius size × move.
     */
    private static void collapse(PoseStack pose, VertexConsumer vc, float size, float move, float t,
                                 float[][] c, float str) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 24f));
        Matrix4f m = pose.last().pose();
        float radius = size * move;
        int arms = 14;
        float inner = radius * 0.55f;
        for (int i = 0; i < arms; i++) {
            // i % 3 puts the arms on three latitudes, −0.6, 0 and +0.6 radians, so they fan out
            // above and below the horizontal.
            float lat = (i % 3 - 1) * 0.6f;
            float lon = i * Mth.TWO_PI / arms;
            float cl = Mth.cos(lat);
            float[] from = EnergyDraw.p(cl * Mth.cos(lon) * inner,
                    Mth.sin(lat) * inner, cl * Mth.sin(lon) * inner);
            // Each arm runs from 55% of the radius out to the full radius.
            float[] to = EnergyDraw.p(cl * Mth.cos(lon) * radius,
                    Mth.sin(lat) * radius, cl * Mth.sin(lon) * radius);
            EnergyDraw.glowBar(vc, m, from, to, size * 0.035f, c[0], c[1], c[2], str);
        }
        EnergyDraw.flatRing(vc, m, 0, Math.max(0, radius * 0.92f), radius, 40, c[1], 0.80f * str);
        EnergyDraw.standingRing(vc, m, Math.max(0, radius * 0.92f), radius, 40, c[0], 0.70f * str);
        pose.popPose();
    }

    /**
     * Draws arms rising from the ground around the centre, each ending in four fingers. The seeded
     * jitter (angle up to 0.3 rad, radius 35–100% of size, height 60–100% of rise) keeps every arm
     * in place between frames.
     */
    private static void hands(PoseStack pose, VertexConsumer vc, int seed, float size, float rise,
                              float t, float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        int arms = Math.max(7, (int) (size * 3f));
        for (int i = 0; i < arms; i++) {
            float angle = i * Mth.TWO_PI / arms + random.nextFloat() * 0.3f;
            float radius = size * (0.35f + random.nextFloat() * 0.65f);
            float height = rise * (0.6f + random.nextFloat() * 0.4f);
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            // Each arm sways with its own phase, offset by its index i, up to 0.14 to the side.
            float sway = Mth.sin(t * 0.20f + i) * 0.14f;
            float[] tip = EnergyDraw.p(x * 0.88f + sway, height, z * 0.88f - sway);
            EnergyDraw.glowBar(vc, m, EnergyDraw.p(x, 0, z), tip, 0.07f, c[0], c[1], c[2], str);
            // Dedos na palma.
            for (int f = 0; f < 4; f++) {
                // The four fingers fan out around the arm's tangent, angle + π/2, at offsets
                // −0.75, −0.25, 0.25 and 0.75 radians.
                float spread = angle + Mth.HALF_PI + (f - 1.5f) * 0.5f;
                float len = 0.32f;
                float[] knuckle = EnergyDraw.p(tip[0] + Mth.cos(spread) * len * 0.6f,
                        height + len * 0.7f, tip[2] + Mth.sin(spread) * len * 0.6f);
                // Fingertips rise above the knuckles and pull slightly back toward the centre by
                // 5% of the arm's base position.
                float[] fingerTip = EnergyDraw.p(knuckle[0] - x * 0.05f,
                        height + len * 1.2f, knuckle[2] - z * 0.05f);
                EnergyDraw.glowBar(vc, m, tip, knuckle, 0.03f, c[0], c[1], c[2], str);
                EnergyDraw.glowBar(vc, m, knuckle, fingerTip, 0.022f, c[0], c[1], c[2], str);
            }
        }
    }

    private static void vortex(PoseStack pose, VertexConsumer vc, float radius, float height,
                               float t, float[][] c, float str) {
        // Três braços em espiral abrindo enquanto sobem.
        pose.pushPose();
        // The vortex spins 16 degrees per tick on top of the twist built into each arm.
        pose.mulPose(Axis.YP.rotationDegrees(t * 16f));
        Matrix4f m = pose.last().pose();
        for (int arm = 0; arm < 3; arm++) {
            float[] prev = null;
            for (int i = 0; i <= 26; i++) {
                float p = (float) i / 26;
                // Each arm twists through 9 radians from bottom to top; the three arms start a
                // third of a turn apart.
                float angle = p * 9f + arm * Mth.TWO_PI / 3;
                // The radius widens from 20% at the base to 100% at the top, which opens the
                // funnel upward.
                float r = radius * (0.2f + p * 0.8f);
                float[] point = EnergyDraw.p(r * Mth.cos(angle), height * p, r * Mth.sin(angle));
                if (prev != null) {
                    EnergyDraw.glowBar(vc, m, prev, point, 0.09f, c[0], c[1], c[2], str * 0.75f);
                }
                prev = point;
            }
        }
        pose.popPose();
    }

    // ----- construções novas -----

    private static float outCubic(float p) {
        // Ease-out cubic, 1 − (1 − p)³: 0 maps to 0, 0.5 to 0.875 and 1 to 1, so growth is fast
        // early and settles at the end.
        float f = 1 - p;
        return 1 - f * f * f;
    }

    private static void shock(PoseStack pose, VertexConsumer vc, float radius, float height,
                              float[][] c, float str) {
        // Uma onda de choque no chão: parede cilíndrica em duas faixas + anel brilhante.
        Matrix4f m = pose.last().pose();
        // Segment count follows the circumference, with a floor of 28; radius 6 gives 42.
        int segs = Math.max(28, (int) (radius * 7f));
        for (int i = 0; i < segs; i++) {
            float a0 = Mth.TWO_PI * i / segs;
            float a1 = Mth.TWO_PI * (i + 1) / segs;
            float x0 = radius * Mth.cos(a0);
            float z0 = radius * Mth.sin(a0);
            float x1 = radius * Mth.cos(a1);
            float z1 = radius * Mth.sin(a1);
            // The lower 55% of the wall uses c[1] at 0.22 strength, and the upper band c[2] at a
            // fainter 0.13, so the wall fades toward its top.
            EnergyDraw.quad(vc, m, c[1], 0.22f * str,
                    EnergyDraw.p(x0, 0, z0), EnergyDraw.p(x1, 0, z1),
                    EnergyDraw.p(x1, height * 0.55f, z1), EnergyDraw.p(x0, height * 0.55f, z0));
            EnergyDraw.quad(vc, m, c[2], 0.13f * str,
                    EnergyDraw.p(x0, height * 0.55f, z0), EnergyDraw.p(x1, height * 0.55f, z1),
                    EnergyDraw.p(x1, height, z1), EnergyDraw.p(x0, height, z0));
            EnergyDraw.bar(vc, m, EnergyDraw.p(x0, 0.05f, z0), EnergyDraw.p(x1, 0.05f, z1),
                    0.16f, c[0], 0.85f * str);
        }
        EnergyDraw.flatRing(vc, m, 0.06f, Math.max(0, radius * 0.72f), radius, segs, c[1], 0.30f * str);
    }

    /**
     * Draws crack strands that wander outward from the centre on the ground, each step drawn with
     * a small random turn, with the visible prefix growing with move.
     */
    private static void cracks(PoseStack pose, VertexConsumer vc, int seed, float size, int branches,
                               float move, float[][] c, float str) {
        // Rachaduras ramificando no chão, crescendo conforme anima.
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        // There are at least three strands, even when branches is lower.
        int strands = Math.max(3, branches);
        for (int b = 0; b < strands; b++) {
            float angle = b * Mth.TWO_PI / strands + random.nextFloat() * 0.5f;
            float length = size * (0.65f + random.nextFloat() * 0.35f);
            int segs = Math.max(4, (int) (length * 1.3f));
            int visible = (int) Math.ceil(segs * move);
            float[] prev = EnergyDraw.p(0, 0.07f, 0);
            for (int i = 1; i <= visible; i++) {
                float p = (float) i / segs;
                // Each step keeps the strand's base angle plus up to ±0.275 rad, so strands wander
                // but keep their overall heading.
                float dir = angle + (random.nextFloat() - 0.5f) * 0.55f;
                float[] point = EnergyDraw.p(prev[0] + Mth.cos(dir) * length / segs, 0.07f,
                        prev[2] + Mth.sin(dir) * length / segs);
                // Width tapers with 0.20 × (1.05 − p), from about 0.21 near the centre to 0.01 at
                // a strand's full length.
                EnergyDraw.glowBar(vc, m, prev, point, 0.20f * (1.05f - p), c[0], c[1], c[2], str);
                // About 30% of steps fork off by ±0.9 rad, with a fork length of 0.5 to 1.4.
                if (random.nextFloat() < 0.30f) {
                    float fork = dir + (random.nextBoolean() ? 0.9f : -0.9f);
                    float forkLen = 0.5f + random.nextFloat() * 0.9f;
                    EnergyDraw.glowBar(vc, m, point, EnergyDraw.p(point[0] + Mth.cos(fork) * forkLen,
                            0.07f, point[2] + Mth.sin(fork) * forkLen), 0.07f, c[0], c[1], c[2], str * 0.8f);
                }
                prev = point;
            }
        }
    }

    private static void helix(PoseStack pose, VertexConsumer vc, float radius, float height,
                              float move, float t, float[][] c, float str) {
        // Duas hélices entrelaçadas subindo (DNA) em torno do eixo.
        pose.pushPose();
        // The helix spins 14 degrees per tick.
        pose.mulPose(Axis.YP.rotationDegrees(t * 14f));
        Matrix4f m = pose.last().pose();
        int steps = 34;
        // Of 34 steps, at least 2 are drawn and the rest appear with move, so both strands climb
        // together.
        int visible = Math.max(2, (int) (steps * move));
        for (int strand = 0; strand < 2; strand++) {
            float[] prev = null;
            for (int i = 0; i <= visible; i++) {
                float p = (float) i / steps;
                // The two strands sit π apart, on opposite sides, and each twists 11 radians over
                // the full height.
                float angle = p * 11f + strand * (float) Math.PI;
                // The radius narrows to 45% at the top, and the stroke thins from 0.18 to 0.05.
                float r = radius * (1 - p * 0.55f);
                float[] point = EnergyDraw.p(r * Mth.cos(angle), height * p, r * Mth.sin(angle));
                if (prev != null) {
                    EnergyDraw.glowBar(vc, m, prev, point, 0.05f + 0.13f * (1 - p), c[0], c[1], c[2], str);
                }
                prev = point;
            }
        }
        pose.popPose();
    }

    /**
     * Draws 14 rays in seeded random directions around a cubic core; size arrives already scaled
     * by outCubic.
     */
    private static void starburst(PoseStack pose, VertexConsumer vc, int seed, float size, float[][] c, float str) {
        // Lâminas irradiando do núcleo que cresce e some.
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        int blades = 14;
        for (int i = 0; i < blades; i++) {
            float yaw = random.nextFloat() * Mth.TWO_PI;
            // Pitch spans ±1.1 radians, so the rays spread around the horizontal without reaching
            // straight up or down.
            float pitch = (random.nextFloat() - 0.5f) * 2.2f;
            float cp = Mth.cos(pitch);
            float len = size * (0.45f + random.nextFloat() * 0.55f);
            float dx = cp * Mth.cos(yaw);
            float dy = Mth.sin(pitch);
            float dz = cp * Mth.sin(yaw);
            // Each ray starts at 14% of its length, leaving the middle to the core boxes drawn
            // after.
            EnergyDraw.glowBar(vc, m, EnergyDraw.p(dx * len * 0.14f, dy * len * 0.14f, dz * len * 0.14f),
                    EnergyDraw.p(dx * len, dy * len, dz * len), 0.03f + size * 0.018f, c[0], c[1], c[2], str);
        }
        // The core is a faint cube of half-size 0.2 × size around a brighter one half as large.
        float core = size * 0.20f;
        EnergyDraw.box(vc, m, -core, -core, -core, core, core, core, c[1], 0.32f * str);
        EnergyDraw.box(vc, m, -core * 0.5f, -core * 0.5f, -core * 0.5f, core * 0.5f, core * 0.5f, core * 0.5f,
                c[0], 0.80f * str);
    }

    /**
     * Draws three nested rings, at 100%, 80% and 60% of the radius, each tumbling on its own pair
     * of axes.
     */
    private static void gyro(PoseStack pose, VertexConsumer vc, float radius, float t, float[][] c, float str) {
        // Anéis giroscópicos girando em eixos cruzados (runas-astrolábio).
        for (int ring = 0; ring < 3; ring++) {
            float r = radius * (1 - ring * 0.20f);
            pose.pushPose();
            // Per ring, the X spin rate is 3, 5.6 and 8.2 degrees per tick and the Z rate 2.4,
            // −3.4 and 2.4, so the rings never stay lined up; the push and pop per ring keep the
            // rotations from adding up.
            pose.mulPose(Axis.XP.rotationDegrees(ring * 60f + t * (3f + ring * 2.6f)));
            pose.mulPose(Axis.ZP.rotationDegrees(ring * 45f + t * (ring % 2 == 0 ? 2.4f : -3.4f)));
            Matrix4f m = pose.last().pose();
            EnergyDraw.flatRing(vc, m, 0, r * 0.95f, r, 56, c[0], 0.90f * str);
            EnergyDraw.flatRing(vc, m, 0, r * 0.82f, r * 0.95f, 56, c[2], 0.30f * str);
            // Twelve tick marks run from 84% of the ring's radius to its rim.
            for (int g = 0; g < 12; g++) {
                float angle = g * Mth.TWO_PI / 12;
                EnergyDraw.bar(vc, m, EnergyDraw.p(r * 0.84f * Mth.cos(angle), 0,
                        r * 0.84f * Mth.sin(angle)), EnergyDraw.p(r * Mth.cos(angle), 0, r * Mth.sin(angle)),
                        r * 0.025f, c[1], 0.90f * str);
            }
            pose.popPose();
        }
    }

    /**
     * Draws a box-headed hammer whose head bottom sits at the drop height, with a handle above and
     * sparks that jump every two ticks as the seed changes.
     */
    private static void hammer(PoseStack pose, VertexConsumer vc, float size, float drop, int seed,
                               float[][] c, float str) {
        // Martelo colossal caindo: cabeça retangular + cabo + faíscas.
        Matrix4f m = pose.last().pose();
        float head = size * 0.8f;
        float depth = size * 0.42f;
        float y = drop;
        float top = drop + size * 0.8f;
        // The head spans ±0.8 × size in x, ±0.42 × size in z and 0.8 × size in height.
        EnergyDraw.box(vc, m, -head, y, -depth, head, top, depth, c[1], 0.30f * str);
        // Corners 0–3 are the bottom face and 4–7 the top, in the same order, so index i + 4 sits
        // directly above i.
        float[][] corners = {
                EnergyDraw.p(-head, y, -depth), EnergyDraw.p(head, y, -depth),
                EnergyDraw.p(head, y, depth), EnergyDraw.p(-head, y, depth),
                EnergyDraw.p(-head, top, -depth), EnergyDraw.p(head, top, -depth),
                EnergyDraw.p(head, top, depth), EnergyDraw.p(-head, top, depth)};
        // Each pass of this loop draws one bottom edge, one top edge and one vertical, which adds
        // up to all twelve edges of the box.
        for (int i = 0; i < 4; i++) {
            EnergyDraw.glowBar(vc, m, corners[i], corners[(i + 1) % 4], size * 0.05f, c[0], c[1], c[2], str);
            EnergyDraw.glowBar(vc, m, corners[i + 4], corners[(i + 1) % 4 + 4], size * 0.05f, c[0], c[1], c[2], str);
            EnergyDraw.glowBar(vc, m, corners[i], corners[i + 4], size * 0.05f, c[0], c[1], c[2], str);
        }
        EnergyDraw.glowBar(vc, m, EnergyDraw.p(0, top, 0), EnergyDraw.p(0, top + size * 1.5f, 0),
                size * 0.13f, c[0], c[1], c[2], str);
        // Faíscas saltando dos cantos.
        Random random = new Random(seed);
        // Four sparks leave randomly chosen corners toward points within ±0.8 × size on each axis.
        for (int i = 0; i < 4; i++) {
            float[] origin = corners[random.nextInt(8)];
            float[] target = EnergyDraw.p(origin[0] + (random.nextFloat() - 0.5f) * size * 1.6f,
                    origin[1] + (random.nextFloat() - 0.5f) * size * 1.6f,
                    origin[2] + (random.nextFloat() - 0.5f) * size * 1.6f);
            EnergyDraw.glowBar(vc, m, origin, target, 0.04f, c[0], c[1], c[2], str);
        }
    }

    /**
     * Draws a two-column arched portal: the first half of move raises it, and the second half
     * drives the flash that spreads the rays and fades in the veil.
     */
    private static void gate(PoseStack pose, VertexConsumer vc, float size, float move, float t,
                             float[][] c, float str) {
        // Um portal em arco se materializando; raios divergem quando ativa.
        Matrix4f m = pose.last().pose();
        float fullHeight = size * 2.4f;
        // rise uses 2 × move, capped at 1, so the raising curve finishes at move 0.5; flash stays
        // 0 until then and reaches 1 at move 1.
        float rise = EnergyDraw.easeOutBack(Math.min(1f, move * 2f));
        float height = fullHeight * rise;
        float flash = Math.max(0, move * 2 - 1);
        // Colunas e arco.
        for (int s = -1; s <= 1; s += 2) {
            EnergyDraw.glowBar(vc, m, EnergyDraw.p(s * size, 0, 0), EnergyDraw.p(s * size, height, 0),
                    size * 0.10f, c[0], c[1], c[2], str);
            float[] prev = EnergyDraw.p(s * size, height, 0);
            for (int i = 1; i <= 8; i++) {
                float a = i * Mth.HALF_PI / 8;
                // Each side's quarter arc runs from its column top to x = 0, where the two halves
                // meet at 0.7 × size × rise above the columns.
                float[] point = EnergyDraw.p(s * size * Mth.cos(a), height + size * 0.7f * Mth.sin(a)
                        * rise, 0);
                EnergyDraw.glowBar(vc, m, prev, point, size * 0.08f, c[0], c[1], c[2], str);
                prev = point;
            }
            // Raios internos.
            for (int r = 0; r < 4; r++) {
                // Ray offsets start at 0.12, 0.34, 0.56 and 0.78 of size; the flash term adds 0.88
                // − 0.22r, so at flash 1 every ray reaches 1.0 and merges with its column.
                float sp = s * size * (0.12f + r * 0.22f + flash * (1 - r * 0.22f - 0.12f));
                // Ray heights reach 1.1 × height for the innermost ray down to 1.0 × height for
                // the outermost.
                EnergyDraw.glowBar(vc, m, EnergyDraw.p(sp, 0, 0),
                        EnergyDraw.p(sp, height * (1f + 0.1f * (3 - r) / 3), 0),
                        size * 0.035f, c[1], c[1], c[2], str * 0.85f);
            }
        }
        // Véu brilhante que abre quando está pronto.
        float veil = 0.20f + 0.06f * Mth.sin(t * 0.3f);
        // The veil's strength is multiplied by flash, so the portal face stays invisible until
        // move passes 0.5.
        EnergyDraw.quad(vc, m, c[2], veil * flash * str,
                EnergyDraw.p(-size, 0, 0), EnergyDraw.p(size, 0, 0),
                EnergyDraw.p(size, height, 0), EnergyDraw.p(-size, height, 0));
    }

    /**
     * Draws a sun in the standing plane from four concentric bands and sixteen rays; the radius
     * arrives already eased by easeOutBack.
     */
    private static void sun(PoseStack pose, VertexConsumer vc, float radius, float t,
                            float[][] c, float str) {
        // Sol de 16 pontas: plasma, aro e coroa.
        Matrix4f m = pose.last().pose();
        // The bands are a core out to 0.42, a softer band to 0.62, a bright rim to 0.68 and a
        // faint corona out to 1.10 of the radius.
        EnergyDraw.standingRing(vc, m, 0, radius * 0.42f, 32, c[0], 0.75f * str);
        EnergyDraw.standingRing(vc, m, radius * 0.42f, radius * 0.62f, 40, c[1], 0.42f * str);
        EnergyDraw.standingRing(vc, m, radius * 0.62f, radius * 0.68f, 48, c[0], 0.90f * str);
        EnergyDraw.standingRing(vc, m, radius * 0.68f, radius * 1.10f, 48, c[2], 0.14f * str);
        int rays = 16;
        for (int i = 0; i < rays; i++) {
            // Even rays turn at +0.03 and odd rays at −0.02 radian per tick, so the long and short
            // sets counter-rotate.
            float angle = i * Mth.TWO_PI / rays + t * (i % 2 == 0 ? 0.03f : -0.02f);
            // Even rays reach 1.5 × the radius and odd ones 1.08 ×; all start at 0.72 ×.
            float reach = i % 2 == 0 ? 1.50f : 1.08f;
            float[] inner = EnergyDraw.dial(radius * 0.72f, angle);
            float[] outer = EnergyDraw.dial(radius * reach, angle);
            EnergyDraw.glowBar(vc, m, inner, outer, radius * 0.035f, c[0], c[1], c[2], str);
        }
    }

    /**
     * Draws a wall of water 2 × size wide, built from 22 columns and 7 rows of quads, pushed
     * forward along +z by drop, with a glowing strip along its crest.
     */
    private static void seaWave(PoseStack pose, VertexConsumer vc, float size, float reach, float drop,
                                float t, float[][] c, float str) {
        // Muralha d'água avançando: parede translúcida com crista espumante.
        Matrix4f m = pose.last().pose();
        int columns = 22;
        int rows = 7;
        for (int i = 0; i < columns; i++) {
            float p0 = (float) i / columns;
            float p1 = (float) (i + 1) / columns;
            float x0 = (p0 * 2 - 1) * size;
            float x1 = (p1 * 2 - 1) * size;
            // Crista em arco: alta no centro da muralha, baixa nas pontas.
            float h0 = reach * Mth.sqrt(Math.max(0, 1 - (x0 * x0) / (size * size)));
            float h1 = reach * Mth.sqrt(Math.max(0, 1 - (x1 * x1) / (size * size)));
            for (int j = 0; j < rows; j++) {
                float v0 = (float) j / rows;
                float v1 = (float) (j + 1) / rows;
                // Avanço curvo: a base empurra o topo para frente (onda quebrando).
                float[] a0 = wavePoint(x0, h0, drop, v0, t);
                float[] a1 = wavePoint(x1, h1, drop, v0, t);
                float[] b1 = wavePoint(x1, h1, drop, v1, t);
                float[] b0 = wavePoint(x0, h0, drop, v1, t);
                // Only the top two rows (j = 5 and 6) use c[1]; strength rises with height, from
                // 0.20 + 0.24/7 at the bottom row to 0.44 at the top.
                EnergyDraw.quad(vc, m, j > rows - 3 ? c[1] : c[2],
                        (0.20f + v1 * 0.24f) * str, a0, a1, b1, b0);
            }
            // Crista espumante.
            float[] crown0 = wavePoint(x0, h0, drop, 1f, t);
            float[] crown1 = wavePoint(x1, h1, drop, 1f, t);
            EnergyDraw.glowBar(vc, m, crown0, crown1, 0.12f, c[0], c[1], c[2], str);
        }
    }

    /**
     * Maps a column position x, its crest height and a row fraction v (0 at the base, 1 at the
     * crest) to a point on the curling wave.
     */
    private static float[] wavePoint(float x, float height, float drop, float v, float t) {
        float y = height * v;
        // The forward lean grows with v³, so the base stays near drop while the crest leans 0.55 ×
        // height ahead (only about 0.07 × height at v = 0.5); the sine term adds a 0.08 × height
        // ripple that travels along x over time.
        float z = drop + height * 0.55f * v * v * v + 0.08f * height * Mth.sin(t * 0.5f + x);
        return EnergyDraw.p(x, y, z);
    }

    /**
     * Draws six side-by-side coloured bands arching from the origin to end, building out from the
     * origin as move grows.
     */
    private static void bridge(PoseStack pose, VertexConsumer vc, float[] end, float width,
                               float move, float t, float str) {
        // Ponte de faixas coloridas (Bifrost) arqueando até o destino.
        Matrix4f m = pose.last().pose();
        float length = Mth.sqrt(end[0] * end[0] + end[1] * end[1] + end[2] * end[2]);
        // Ends closer than 0.1 draw nothing.
        if (length < 0.1f) {
            return;
        }
        // The arch rises at least 2, or 28% of the distance: an end 10 away gives a sag of 2.8 and
        // 15 segments.
        float sag = Math.max(2f, length * 0.28f);
        int segs = Math.max(10, (int) (length * 1.5f));
        int visible = Math.max(1, (int) (segs * move));
        // Direção lateral (perpendicular ao destino no plano horizontal).
        float lx = end[2];
        float lz = -end[0];
        float len = Mth.sqrt(lx * lx + lz * lz);
        // When the end lies almost straight above or below, the side vector has no length, so the
        // x axis is used instead to avoid dividing by zero.
        if (len < 0.01f) {
            lx = 1;
            lz = 0;
            len = 1;
        }
        lx /= len;
        lz /= len;
        int strands = 6;
        for (int s = 0; s < strands; s++) {
            // Each band takes its own hue, offset by s / 6 and drifting slowly with time, so the
            // colours cycle along the bands.
            float[] c = NorsePalette.hue((float) s / strands + t * 0.006f);
            float off0 = ((float) s / strands - 0.5f) * width * 2f;
            float off1 = ((float) (s + 1) / strands - 0.5f) * width * 2f;
            for (int i = 0; i < visible; i++) {
                float p0 = (float) i / segs;
                float p1 = (float) (i + 1) / segs;
                // Height is a straight climb to end[1] plus the parabola 4 × sag × p(1 − p), which
                // peaks at exactly sag halfway along.
                float y0 = end[1] * p0 + sag * 4f * p0 * (1 - p0);
                float y1 = end[1] * p1 + sag * 4f * p1 * (1 - p1);
                EnergyDraw.quad(vc, m, c, 0.60f * str,
                        EnergyDraw.p(end[0] * p0 + lx * off0, y0, end[2] * p0 + lz * off0),
                        EnergyDraw.p(end[0] * p0 + lx * off1, y0, end[2] * p0 + lz * off1),
                        EnergyDraw.p(end[0] * p1 + lx * off1, y1, end[2] * p1 + lz * off1),
                        EnergyDraw.p(end[0] * p1 + lx * off0, y1, end[2] * p1 + lz * off0));
            }
        }
    }

    /**
     * Draws falling streaks in a disc of radius size, looping from height depth down to the
     * ground; each drop keeps its seeded position, speed and phase.
     */
    private static void rain(PoseStack pose, VertexConsumer vc, int seed, float size,
                             float depth, float t, float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        // Drop count is 1.1 × size² with a floor of 14, and the loop stops at 50: size 5 gives 27
        // drops, while size 8 would give 70 and is held to 50.
        int drops = Math.max(14, (int) (size * size * 1.1f));
        for (int i = 0; i < Math.min(drops, 50); i++) {
            float angle = random.nextFloat() * Mth.TWO_PI;
            // Taking the square root of the random value spreads drops evenly over the disc area
            // instead of crowding them at the centre.
            float radius = size * Mth.sqrt(random.nextFloat());
            float offset = random.nextFloat();
            float speed = 0.05f + random.nextFloat() * 0.05f;
            // Each drop cycles every 1 / speed ticks, 10 to 20, starting at its own offset; the
            // modulo wraps it back to the top.
            float fall = (t * speed + offset) % 1f;
            float y = depth * (1 - fall);
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            // Faster drops trail longer halos: 1.1 + 12 × speed gives lengths from 1.7 to 2.3.
            EnergyDraw.bar(vc, m, EnergyDraw.p(x, y, z), EnergyDraw.p(x, y + 1.1f + speed * 12f, z),
                    0.13f, c[1], 0.40f * str);
            EnergyDraw.bar(vc, m, EnergyDraw.p(x, y, z), EnergyDraw.p(x, y + 0.7f, z),
                    0.05f, c[0], 0.90f * str);
        }
    }

    /**
     * Draws at least two flat triangular blades spaced evenly and spinning at 15 degrees per tick.
     */
    private static void orbit(PoseStack pose, VertexConsumer vc, float radius, int blades,
                              float t, float[][] c, float str) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(t * 15f));
        Matrix4f m = pose.last().pose();
        int count = Math.max(2, blades);
        for (int i = 0; i < count; i++) {
            float angle = i * Mth.TWO_PI / count;
            float cs = Mth.cos(angle);
            float sn = Mth.sin(angle);
            // Lâmina triangular: raio chapado + laterais.
            float outer = radius * 0.7f + radius * 0.55f;
            float half = radius * 0.1f;
            float[] ia = EnergyDraw.p(cs * radius * 0.7f, 0, sn * radius * 0.7f);
            float[] oa = EnergyDraw.p(cs * outer, 0, sn * outer);
            // (−sn, cs) is the tangent at the blade's angle, so l and r sit 0.1 × radius to either
            // side of the inner point, forming the blade's base.
            float[] l = EnergyDraw.p(ia[0] - sn * half, 0, ia[2] + cs * half);
            float[] r = EnergyDraw.p(ia[0] + sn * half, 0, ia[2] - cs * half);
            EnergyDraw.triangle(vc, m, c[1], 0.55f * str, l, r, oa);
            EnergyDraw.glowBar(vc, m, ia, oa, radius * 0.03f, c[0], c[1], c[2], str);
            EnergyDraw.glowBar(vc, m, l, r, radius * 0.035f, c[0], c[1], c[2], str);
        }
        pose.popPose();
    }

    /**
     * Draws tendrils rising from scattered ground points, each waving with its own seeded phase
     * and thinning toward its tip.
     */
    private static void tendrils(PoseStack pose, VertexConsumer vc, int seed, float size,
                                 float rise, float t, float[][] c, float str) {
        Matrix4f m = pose.last().pose();
        Random random = new Random(seed);
        // Count grows with size, 2.2 per unit, with a floor of 6; roots lie at 30–100% of size
        // from the centre and reach 55–100% of rise.
        int count = Math.max(6, (int) (size * 2.2f));
        for (int i = 0; i < count; i++) {
            float angle = i * Mth.TWO_PI / count + random.nextFloat() * 0.4f;
            float radius = size * (0.3f + random.nextFloat() * 0.7f);
            float height = rise * (0.55f + random.nextFloat() * 0.45f);
            float phase = random.nextFloat() * 6f;
            float x = radius * Mth.cos(angle);
            float z = radius * Mth.sin(angle);
            float[] prev = EnergyDraw.p(x, 0, z);
            int segs = 9;
            for (int s = 1; s <= segs; s++) {
                float p = (float) s / segs;
                // The sideways wave is scaled by p, so the root stays fixed while the tip swings
                // up to 0.55 away, along the direction angle + 1.5 rad.
                float wave = Mth.sin(t * 0.24f + phase + p * 5f) * 0.55f * p;
                // Each tendril draws inward as it rises, ending at 60% of its root distance.
                float[] point = EnergyDraw.p(
                        x * (1 - p * 0.4f) + Mth.cos(angle + 1.5f) * wave,
                        height * p,
                        z * (1 - p * 0.4f) + Mth.sin(angle + 1.5f) * wave);
                // Width tapers from 0.14 at the root to 0.03 at the tip.
                EnergyDraw.glowBar(vc, m, prev, point, 0.03f + 0.11f * (1 - p),
                        c[0], c[1], c[2], str);
                prev = point;
            }
        }
    }
}
