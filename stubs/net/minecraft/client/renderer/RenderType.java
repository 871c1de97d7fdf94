// Stand-in for Minecraft's RenderType: a named vertex format, mode and state set (no GL); create is public, as the game's access transformer makes it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    /**
     * Has no shader or output state here, unlike the game's lightning type, which also names its
     * shader and weather target.
     */
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true,
            CompositeState.builder().setTransparencyState(LIGHTNING_TRANSPARENCY).createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_EMISSIVE = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> CUTOUT_NO_CULL = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final CompositeState state;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    /** One render type per texture, as the game memoizes it. */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        // No shader, cull or write-mask state is set here, so two types for the same texture
        // differ only by the texture shard.
        return TRANSLUCENT_EMISSIVE.computeIfAbsent(texture, t -> create("entity_translucent_emissive",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }

    /** One render type per texture, as the game memoizes it. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        // Transparency is left null here; the game's type also sets its entity cutout shader, no
        // transparency and no culling.
        return CUTOUT_NO_CULL.computeIfAbsent(texture, t -> create("entity_cutout_no_cull",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setTextureState(new TextureStateShard(t, false, false))
                        .setLightmapState(LIGHTMAP).setOverlayState(OVERLAY).createCompositeState(true)));
    }

    /** A new type per call (the texture offset u, v changes every frame). */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        // u and v are ignored here; the game's type adds an offset texturing shard from them and
        // sets the energy swirl shader.
        return create("energy_swirl", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY).setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY).createCompositeState(false));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public CompositeState state() {
        return state;
    }

    public static final class CompositeState {
        public final RenderStateShard.ShaderStateShard shaderState;
        public final RenderStateShard.TextureStateShard textureState;
        public final RenderStateShard.TransparencyStateShard transparencyState;
        public final RenderStateShard.LightmapStateShard lightmapState;
        public final RenderStateShard.OverlayStateShard overlayState;
        public final RenderStateShard.OutputStateShard outputState;
        public final boolean outline;

        private CompositeState(CompositeStateBuilder b, boolean outline) {
            this.shaderState = b.shaderState;
            this.textureState = b.textureState;
            this.transparencyState = b.transparencyState;
            this.lightmapState = b.lightmapState;
            this.overlayState = b.overlayState;
            this.outputState = b.outputState;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        /**
         * Only these six setters exist here; the game's builder also sets cull, depth test, write
         * mask, layering and other states.
         */
        public static class CompositeStateBuilder {
            private RenderStateShard.ShaderStateShard shaderState;
            private RenderStateShard.TextureStateShard textureState;
            private RenderStateShard.TransparencyStateShard transparencyState;
            private RenderStateShard.LightmapStateShard lightmapState;
            private RenderStateShard.OverlayStateShard overlayState;
            private RenderStateShard.OutputStateShard outputState;

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
                shaderState = state;
                return this;
            }

            public CompositeStateBuilder setTextureState(RenderStateShard.TextureStateShard state) {
                textureState = state;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                transparencyState = state;
                return this;
            }

            public CompositeStateBuilder setLightmapState(RenderStateShard.LightmapStateShard state) {
                lightmapState = state;
                return this;
            }

            public CompositeStateBuilder setOverlayState(RenderStateShard.OverlayStateShard state) {
                overlayState = state;
                return this;
            }

            public CompositeStateBuilder setOutputState(RenderStateShard.OutputStateShard state) {
                outputState = state;
                return this;
            }

            /**
             * Only stores the flag; the game turns it into an outline property that decides
             * whether the type gets an outline pass.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
