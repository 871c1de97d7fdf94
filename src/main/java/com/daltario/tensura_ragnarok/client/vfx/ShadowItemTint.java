package com.daltario.tensura_ragnarok.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Wraps a buffer source so every vertex it emits is flattened to a dark gray,
 * keeping the original positions, texture coordinates, lighting, normals and alpha.
 */
public final class ShadowItemTint {

    private ShadowItemTint() {}

    /** Dark gray tint applied to every vertex. */
    private static final int TINT_R = 0x10;
    private static final int TINT_G = 0x10;
    private static final int TINT_B = 0x14;

    /** Wrap {@code source} so each emitted vertex is tinted dark gray. */
    public static MultiBufferSource wrap(MultiBufferSource source) {
        // Every getBuffer call wraps the buffer that the source returns for that type in a new
        // Tinted.
        return type -> new Tinted(source.getBuffer(type));
    }

    /**
     * Each override returns this rather than the delegate, so chained calls keep going through the
     * wrapper and the tint is not skipped.
     */
    private static final class Tinted implements VertexConsumer {
        private final VertexConsumer delegate;
        Tinted(VertexConsumer delegate) { this.delegate = delegate; }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            this.delegate.addVertex(x, y, z);
            return this;
        }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // The incoming RGB is ignored and only alpha is passed through, so translucency is
            // kept.
            this.delegate.setColor(TINT_R, TINT_G, TINT_B, alpha);
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            this.delegate.setUv(u, v);
            return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            this.delegate.setUv1(u, v);
            return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            this.delegate.setUv2(u, v);
            return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            this.delegate.setNormal(x, y, z);
            return this;
        }
    }
}
