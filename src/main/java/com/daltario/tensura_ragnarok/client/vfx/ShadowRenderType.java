/*
 * Provides a translucent entity render type per texture, all drawn with one shader held in a
 * static field. onRegisterShaders loads that shader and stores it through a callback. The memoized
 * factory builds render types whose shader shard reads the field at draw time. The field stays
 * null until the callback has run, so drawing with these types relies on the event having fired
 * first.
 */
package com.daltario.tensura_ragnarok.client.vfx;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Translucent entity render type drawn through the {@code shadow_grayscale}
 * program. Cached per texture; the shader instance is set when
 * {@link RegisterShadersEvent} fires.
 */
public final class ShadowRenderType {

    /**
     * This is written only by the registerShader callback and read lazily by the shard supplier.
     */
    private static ShaderInstance shadowShader;

    /**
     * The supplier is evaluated at draw time, so render types created before the shader loaded
     * still pick up the current instance.
     */
    private static final RenderStateShard.ShaderStateShard SHADOW_SHADER_SHARD =
            new RenderStateShard.ShaderStateShard(() -> shadowShader);

    /**
     * Util.memoize caches by texture, so repeated calls with an equal ResourceLocation return the
     * same RenderType. The type uses a 1536-byte buffer, crumbling and sort-on-upload are enabled
     * for translucency, and it draws into the item-entity target.
     */
    private static final Function<ResourceLocation, RenderType> SHADOW = Util.memoize(tex -> RenderType.create(
            "tensura_ragnarok:shadow_grayscale",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
            1536, true, true, RenderType.CompositeState.builder()
                    .setShaderState(SHADOW_SHADER_SHARD)
                    .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                    .createCompositeState(true)));

    private ShadowRenderType() {}

    /** Grayscale-shadow translucent entity RenderType for the given texture. */
    public static RenderType shadowGrayscale(ResourceLocation texture) {
        return SHADOW.apply(texture);
    }

    /** Registers the {@code shadow_grayscale} shader program with the game. */
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The callback stores the loaded instance into shadowShader, which is what the shard
            // supplier later returns.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "shadow_grayscale"),
                    DefaultVertexFormat.NEW_ENTITY), instance -> shadowShader = instance);
        } catch (IOException exception) {
            // A load IOException is rethrown unchecked, so a missing or broken shader fails loudly
            // instead of leaving the field null.
            throw new RuntimeException("Failed to load the shadow grayscale shader", exception);
        }
    }
}
