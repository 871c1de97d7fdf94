/*
 * Draws the spectral blade entity with a GeckoLib model, made translucent and faded in by its
 * render colour. Each frame, render pushes a pose and turns it to the entity's facing. It then
 * either hovers and spins the blade while strokeProgress is negative, or swings it along one of
 * three arcs picked by strokeKind. Finally it scales the pose, hands off to GeoEntityRenderer at
 * full brightness and pops the pose.
 */
package com.daltario.tensura_ragnarok.client.renderer;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.entity.skill.SpectralBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

public class SpectralBladeRenderer extends GeoEntityRenderer<SpectralBladeEntity> {
    private static final float SCALE = 0.6F;

    public SpectralBladeRenderer(EntityRendererProvider.Context context) {
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(SpectralBladeEntity entity) {
                return TensuraRagnarok.id("geo/item/freyrs_sword.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(SpectralBladeEntity entity) {
                return TensuraRagnarok.id("textures/item/weapon/freyrs_sword.png");
            }

            @Override
            public ResourceLocation getAnimationResource(SpectralBladeEntity entity) {
                return TensuraRagnarok.id("animations/item/freyrs_sword.animation.json");
            }
        });
        // A zero radius draws no ground shadow under the floating blade.
        this.shadowRadius = 0.0F;
    }

    @Override
    public RenderType getRenderType(SpectralBladeEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // A translucent type is needed so the alpha from getRenderColor blends instead of being
        // ignored.
        return RenderType.entityTranslucentEmissive(texture);
    }

    /** Ghostly and translucent, fading in over its first ticks. */
    @Override
    public Color getRenderColor(SpectralBladeEntity animatable, float partialTick, int packedLight) {
        // Alpha ramps linearly over six ticks, then holds: at tickCount 3 with partialTick 0,
        // spawn is 0.5 and alpha is 67; from tick 6 on it stays at 135 of 255.
        float spawn = Mth.clamp((animatable.tickCount + partialTick) / 6.0F, 0.0F, 1.0F);
        int alpha = (int) (135 * spawn);
        return Color.ofARGB(alpha, 255, 240, 214);
    }

    @Override
    public void render(SpectralBladeEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        // This is applied first, so every hover or swing rotation below is relative to the
        // entity's facing.
        poseStack.mulPose(Axis.YP.rotationDegrees(-entity.facing()));

        float stroke = entity.strokeProgress(partialTick);
        if (stroke < 0.0F) {
            // Waiting phase: float with a gentle hover, spinning in place.
            float t = entity.tickCount + partialTick;
            // The bob is 0.08 blocks high with a period of about 52 ticks; the spin turns 3
            // degrees a tick, one turn per 120 ticks.
            poseStack.translate(0.0F, Mth.sin(t * 0.12F) * 0.08F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(t * 3.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
        } else {
            // Short wind-up for the first 30% of the stroke, then an eased swing.
            float eased = stroke < 0.30F ? -0.25F * (stroke / 0.30F)
                    : easeOut((stroke - 0.30F) / 0.70F);
            // The wind-up drives eased down to -0.25, which swings slightly backwards: case 0
            // reaches a yaw of 165. At stroke 0.65, eased is 0.875 and the yaw is 110 - 192.5 =
            // -82.5.
            switch (entity.strokeKind()) {
                case 0 -> {
                    // Broad flat horizontal slash.
                    poseStack.mulPose(Axis.YP.rotationDegrees(110.0F - 220.0F * eased));
                    poseStack.mulPose(Axis.XP.rotationDegrees(88.0F));
                }
                case 1 -> {
                    // Overhead slam.
                    poseStack.mulPose(Axis.XP.rotationDegrees(-35.0F + 150.0F * eased));
                }
                // Any strokeKind other than 0 or 1 lands here.
                default -> {
                    // Tilted diagonal swing.
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-40.0F));
                    poseStack.mulPose(Axis.XP.rotationDegrees(130.0F - 140.0F * eased));
                }
            }
        }
        // The scale comes after the rotations, so it shrinks the model about the rotated origin
        // without changing the swing angles.
        poseStack.scale(SCALE, SCALE, SCALE);
        // Fullbright: the blade glows on its own.
        super.render(entity, 0.0F, partialTick, poseStack, bufferSource, 0xF000F0);
        // Popping keeps these transforms from leaking into whatever renders next on the same
        // stack.
        poseStack.popPose();
    }

    /**
     * Cubic ease-out computes 1 - (1 - t)^3 on a clamped t: t = 0.5 gives 0.875, so the swing
     * starts fast and settles at 1.
     */
    private static float easeOut(float t) {
        float p = 1.0F - Mth.clamp(t, 0.0F, 1.0F);
        return 1.0F - p * p * p;
    }
}
