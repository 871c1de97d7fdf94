// Stand-in for Blaze3D's BufferBuilder: keeps each vertex's position and colour in a plain list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    /** One entry per vertex: x, y, z, then red, green, blue, alpha (0..255). */
    public final List<float[]> vertices = new ArrayList<>();
    private boolean built;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private float[] last() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building any vertex");
        }
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (built) {
            throw new IllegalStateException("Not building");
        }
        // Starts white and never checks the previous vertex for unset elements, which Blaze3D's
        // builder rejects with an exception.
        vertices.add(new float[] {x, y, z, 255, 255, 255, 255});
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        float[] v = last();
        v[3] = red;
        v[4] = green;
        v[5] = blue;
        v[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last();
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        last();
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        last();
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last();
        return this;
    }

    /** The finished mesh; throws when no vertex was added, as the game does. */
    public MeshData buildOrThrow() {
        built = true;
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new MeshData(mode, format, List.copyOf(vertices));
    }
}
