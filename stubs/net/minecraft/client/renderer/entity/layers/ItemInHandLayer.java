// Stand-in for Minecraft's ItemInHandLayer: draws each held item into the buffer source (one white quad of the block atlas each, no item models).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public ItemInHandLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (entity.getItemInHand(hand).isEmpty()) {
                continue;
            }
            VertexConsumer items = buffer.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
            // Writes the unit square (0,0), (0,1), (1,1), (1,0) in place of the item's model; the
            // game renders the real item at the arm.
            for (int corner = 0; corner < 4; corner++) {
                float u = corner / 2;
                float v = corner % 3 == 0 ? 0 : 1;
                items.addVertex(poseStack.last().pose(), u, v, 0).setColor(255, 255, 255, 255).setUv(u, v)
                        .setUv2(packedLight & 0xFFFF, packedLight >> 16);
            }
        }
    }
}
