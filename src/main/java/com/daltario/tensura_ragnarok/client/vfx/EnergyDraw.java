package com.daltario.tensura_ragnarok.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Static vertex primitives shared by the skill visuals. Every face carries
 * a single color and alpha and emits both winding orders, so it is visible
 * from either side.
 */
public final class EnergyDraw {

    private EnergyDraw() {}

    /** A four-corner face, vertex order p1→p2→p3→p4 and back, no culling needed. */
    public static void quad(VertexConsumer consumer, Matrix4f matrix, float[] rgb, float alpha,
                            float[] p1, float[] p2, float[] p3, float[] p4) {
        // Each call emits eight vertices: the four corners, then the same four reversed.
        vertex(consumer, matrix, p1, rgb, alpha);
        vertex(consumer, matrix, p2, rgb, alpha);
        vertex(consumer, matrix, p3, rgb, alpha);
        vertex(consumer, matrix, p4, rgb, alpha);
        vertex(consumer, matrix, p4, rgb, alpha);
        vertex(consumer, matrix, p3, rgb, alpha);
        vertex(consumer, matrix, p2, rgb, alpha);
        vertex(consumer, matrix, p1, rgb, alpha);
    }

    /** A triangle as a degenerate quad (p3 repeated). */
    public static void triangle(VertexConsumer consumer, Matrix4f matrix, float[] rgb, float alpha,
                                float[] p1, float[] p2, float[] p3) {
        // Repeating p3 collapses one edge, leaving a triangle.
        quad(consumer, matrix, rgb, alpha, p1, p2, p3, p3);
    }

    /**
     * A square-section bar from {@code a} to {@code b}: a six-faced solid of
     * constant {@code width}, oriented along the segment. Nothing is drawn for
     * a zero-length segment.
     */
    public static void bar(VertexConsumer consumer, Matrix4f matrix,
                           float[] a, float[] b, float width,
                           float[] rgb, float alpha) {
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float dz = b[2] - a[2];
        float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Guards the division by length below.
        if (length < 1.0E-4F) return;
        float ux = dx / length;
        float uy = dy / length;
        float uz = dz / length;
        // u × someAxis, picking the axis least parallel to the bar.
        float refX = Math.abs(uy) > 0.9F ? 1.0F : 0.0F;
        float refZ = Math.abs(uy) > 0.9F ? 0.0F : 1.0F;
        float p0x = -uz * refZ;
        float p0y = uz * refX;
        float p0z = ux * refZ - uy * refX;
        float pl = Mth.sqrt(p0x * p0x + p0y * p0y + p0z * p0z);
        p0x = p0x / pl * width / 2F;
        p0y = p0y / pl * width / 2F;
        p0z = p0z / pl * width / 2F;
        // w = u × p
        float wx = uy * p0z - uz * p0y;
        float wy = uz * p0x - ux * p0z;
        float wz = ux * p0y - uy * p0x;
        float wl = Mth.sqrt(wx * wx + wy * wy + wz * wz);
        wx = wx / wl * width / 2F;
        wy = wy / wl * width / 2F;
        wz = wz / wl * width / 2F;

        // Corner index bits: bit 2 picks the end (a or b), bit 0 the sign along p0, bit 1 the sign
        // along w. For example, corner 6 is b - p0 + w.
        float[][] corner = new float[8][];
        for (int i = 0; i < 8; i++) {
            float[] centre = (i & 4) == 0 ? a : b;
            float sp = (i & 1) == 0 ? -1F : 1F;
            float sw = (i & 2) == 0 ? -1F : 1F;
            corner[i] = new float[]{
                    centre[0] + p0x * sp + wx * sw,
                    centre[1] + p0y * sp + wy * sw,
                    centre[2] + p0z * sp + wz * sw};
        }
        // The end caps come first, then the four sides. The order 0,1,3,2 goes round the square
        // instead of across its diagonal.
        quad(consumer, matrix, rgb, alpha, corner[0], corner[1], corner[3], corner[2]);
        quad(consumer, matrix, rgb, alpha, corner[4], corner[5], corner[7], corner[6]);
        quad(consumer, matrix, rgb, alpha, corner[0], corner[1], corner[5], corner[4]);
        quad(consumer, matrix, rgb, alpha, corner[2], corner[3], corner[7], corner[6]);
        quad(consumer, matrix, rgb, alpha, corner[0], corner[2], corner[6], corner[4]);
        quad(consumer, matrix, rgb, alpha, corner[1], corner[3], corner[7], corner[5]);
    }

    /**
     * Bar with a soft glow halo: three concentric {@link #bar}s, drawn from the
     * widest and faintest halo to the narrow, most opaque core.
     */
    public static void glowBar(VertexConsumer consumer, Matrix4f matrix,
                               float[] a, float[] b, float width,
                               float[] coreRgb, float[] midRgb, float[] haloRgb, float alpha) {
        // Drawn widest first, so the core ends up on top. Alpha 1 gives 0.14, 0.38 and 0.85.
        bar(consumer, matrix, a, b, width * 3.2F, haloRgb, alpha * 0.14F);
        bar(consumer, matrix, a, b, width * 1.8F, midRgb, alpha * 0.38F);
        bar(consumer, matrix, a, b, width, coreRgb, alpha * 0.85F);
    }

    /** A six-faced box spanning the given corners. */
    public static void box(VertexConsumer consumer, Matrix4f matrix,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           float[] rgb, float alpha) {
        // Either corner may be the smaller one; only the six faces are drawn.
        quad(consumer, matrix, rgb, alpha, p(x0, y0, z0), p(x1, y0, z0), p(x1, y1, z0), p(x0, y1, z0));
        quad(consumer, matrix, rgb, alpha, p(x0, y0, z1), p(x1, y0, z1), p(x1, y1, z1), p(x0, y1, z1));
        quad(consumer, matrix, rgb, alpha, p(x0, y0, z0), p(x0, y1, z0), p(x0, y1, z1), p(x0, y0, z1));
        quad(consumer, matrix, rgb, alpha, p(x1, y0, z0), p(x1, y1, z0), p(x1, y1, z1), p(x1, y0, z1));
        quad(consumer, matrix, rgb, alpha, p(x0, y0, z0), p(x1, y0, z0), p(x1, y0, z1), p(x0, y0, z1));
        quad(consumer, matrix, rgb, alpha, p(x0, y1, z0), p(x1, y1, z0), p(x1, y1, z1), p(x0, y1, z1));
    }

    public static void flatRing(VertexConsumer consumer, Matrix4f matrix, float y,
                                float inner, float outer, int segments,
                                float[] rgb, float alpha) {
        // A full turn, 0 to 2π.
        flatArc(consumer, matrix, y, inner, outer, 0F, (float) (Math.PI * 2D), segments, rgb, alpha);
    }

    /** A horizontal arc/ring at height {@code y} between the given radii. */
    public static void flatArc(VertexConsumer consumer, Matrix4f matrix, float y,
                               float inner, float outer, float fromRad, float toRad, int segments,
                               float[] rgb, float alpha) {
        // A segments value of 0 or less draws nothing. Angles run from +X towards +Z; for example,
        // 4 segments over 2π step by a quarter turn.
        for (int i = 0; i < segments; i++) {
            float a0 = fromRad + (toRad - fromRad) * i / segments;
            float a1 = fromRad + (toRad - fromRad) * (i + 1) / segments;
            quad(consumer, matrix, rgb, alpha,
                    p(inner * Mth.cos(a0), y, inner * Mth.sin(a0)),
                    p(outer * Mth.cos(a0), y, outer * Mth.sin(a0)),
                    p(outer * Mth.cos(a1), y, outer * Mth.sin(a1)),
                    p(inner * Mth.cos(a1), y, inner * Mth.sin(a1)));
        }
    }

    public static void standingRing(VertexConsumer consumer, Matrix4f matrix,
                                    float inner, float outer, int segments,
                                    float[] rgb, float alpha) {
        standingArc(consumer, matrix, inner, outer, 0F, (float) (Math.PI * 2D), segments, rgb, alpha);
    }

    /** A vertical arc/ring in the XY plane, between the given radii. */
    public static void standingArc(VertexConsumer consumer, Matrix4f matrix,
                                   float inner, float outer, float fromRad, float toRad, int segments,
                                   float[] rgb, float alpha) {
        for (int i = 0; i < segments; i++) {
            float a0 = fromRad + (toRad - fromRad) * i / segments;
            float a1 = fromRad + (toRad - fromRad) * (i + 1) / segments;
            quad(consumer, matrix, rgb, alpha,
                    dial(inner, a0), dial(outer, a0), dial(outer, a1), dial(inner, a1));
        }
    }

    /** A point on a vertical dial (0 = up, clockwise). */
    public static float[] dial(float radius, float rad) {
        // Angle 0 gives (0, r) and π/2 gives (r, 0).
        return p(radius * Mth.sin(rad), radius * Mth.cos(rad), 0F);
    }

    public static float[] p(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /** Standard ease-out-back overshoot, for pop-in animations. */
    public static float easeOutBack(float t) {
        // Maps 0 to 0 and 1 to 1, overshooting to about 1.10 near t = 0.58. The input is not
        // clamped.
        float c1 = 1.70158F;
        float c3 = c1 + 1F;
        return 1F + c3 * (float) Math.pow(t - 1F, 3) + c1 * (float) Math.pow(t - 1F, 2);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float[] p,
                               float[] rgb, float alpha) {
        // Only alpha is clamped, so callers may scale alpha above 1; the rgb values are passed as
        // given.
        consumer.addVertex(matrix, p[0], p[1], p[2])
                .setColor(rgb[0], rgb[1], rgb[2], Mth.clamp(alpha, 0F, 1F));
    }
}
