// Stand-in for Minecraft's PlayerModel: no geometry; keeps the tint of every draw so a run can see it.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    private final boolean slim;
    /** ARGB tint of each renderToBuffer call, in order. */
    public final List<Integer> drawnColors = new ArrayList<>();

    public PlayerModel(boolean slim) {
        this.slim = slim;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
        drawnColors.add(color);
    }
}
