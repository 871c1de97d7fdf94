/*
 * Swaps the buffer source parameter of ItemInHandLayer.render at method entry, so every held-item
 * draw in that call goes through the wrapper. Only shadow clones get the wrapped source; other
 * entities keep the source they were given.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.client.vfx.ShadowClone;
import com.daltario.tensura_ragnarok.client.vfx.ShadowItemTint;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands {@link ItemInHandLayer#render} a {@link ShadowItemTint}-wrapped buffer source for a {@link ShadowClone}, so
 * the shadow's held items come out dark gray.
 */
@Mixin(ItemInHandLayer.class)
public abstract class ShadowItemTintMixin {

    @ModifyVariable(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), argsOnly = true)
    private MultiBufferSource tensura_ragnarok$shadowItems(MultiBufferSource buffer, @Local(argsOnly = true) LivingEntity entity) {
        // Only this call's parameter is replaced, so the caller's buffer source object is handed
        // back unchanged for non-clones.
        return ShadowClone.is(entity) ? ShadowItemTint.wrap(buffer) : buffer;
    }
}
