// Stand-in for Minecraft's RenderStateShard: named pieces of render state (no GL); the shards the mod names are public here, as the game's access transformer makes them.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency");
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard("lightmap");
    public static final OverlayStateShard OVERLAY = new OverlayStateShard("overlay");
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target");

    protected final String name;

    /**
     * Takes only a name here; the game's shards also take setup and clear actions that change GL
     * state.
     */
    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The supplier is only stored; the game's shard sets this shader when its state is set up.
         */
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader");
            this.shader = shader;
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * blur and mipmap are dropped here; the game's shard keeps them and sets the texture's
         * filtering with them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
        }

        public ResourceLocation texture() {
            return texture;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(String name) {
            super(name);
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(String name) {
            super(name);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name);
        }
    }
}
