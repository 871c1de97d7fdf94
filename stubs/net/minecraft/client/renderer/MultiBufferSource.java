// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; BufferSource keeps them so a run can see what was drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** One recording buffer per render type, in the order first asked for. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Keeps every buffer and has no endBatch, unlike the game's BufferSource, which
            // flushes its buffers and reuses them.
            return buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }
    }
}
