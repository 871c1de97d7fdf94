/*
 * Restyles shadow clones at two points in LivingEntityRenderer. getRenderType is replaced
 * outright, and the colour passed to the model's renderToBuffer inside render is given the shadow
 * alpha. Both hooks test the same entity, so a clone gets both changes and any other entity gets
 * neither.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.client.vfx.ShadowClone;
import com.daltario.tensura_ragnarok.client.vfx.ShadowRenderType;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws a {@link ShadowClone} through {@link ShadowRenderType#shadowGrayscale} of its own texture, with the model's
 * colour at the shadow's alpha; every other living entity is drawn as usual.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class ShadowCloneRendererMixin<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {

    /**
     * Required because the class extends EntityRenderer; that superclass is what lets the handler
     * call getTextureLocation.
     */
    protected ShadowCloneRendererMixin(EntityRendererProvider.Context context) {
        super(context);
    }

    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void tensura_ragnarok$shadowType(T entity, boolean bodyVisible, boolean translucent, boolean glowing,
                                             CallbackInfoReturnable<RenderType> cir) {
        // A clone's bodyVisible, translucent and glowing flags are ignored, so it gets the
        // grayscale type whatever vanilla would have chosen from them.
        if (ShadowClone.is(entity)) cir.setReturnValue(ShadowRenderType.shadowGrayscale(getTextureLocation(entity)));
    }

    @ModifyArg(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"),
            index = 4)
    private int tensura_ragnarok$shadowAlpha(int color, @Local(argsOnly = true) LivingEntity entity) {
        return ShadowClone.is(entity) ? ShadowClone.withAlpha(color) : color;
    }
}
