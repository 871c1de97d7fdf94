// Stand-in for Minecraft's EntityRenderer: the base renderer; its render posts RenderNameTagEvent and keeps the name tag shown.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    /** The name tag drawn by the last render call, or null. */
    public Component lastNameTag;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** The stand-in levels keep no block light, so this is 0. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        // The game's renderer gives 15 for a burning entity and the level's block light otherwise.
        return 0;
    }

    /** Block and sky light packed as the renderers take them (sky light is full in the stand-in levels). */
    public final int getPackedLightCoords(T entity, float partialTick) {
        // The sky term is fixed at 15 here; the game reads the sky light at the entity's position.
        return getBlockLightLevel(entity, entity.blockPosition()) << 4 | 15 << 20;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName(), this, poseStack, bufferSource,
                packedLight, partialTick);
        NeoForge.EVENT_BUS.post(event);
        // Only records the content; the game draws the tag when the event allows it or the entity
        // shows its name by default.
        lastNameTag = event.getContent();
    }
}
