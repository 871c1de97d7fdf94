/*
 * Gives the client an outline around whatever RagnarokSight.marks accepts: a marked entity is
 * answered true before vanilla runs, and any other entity reaches the unmodified method.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.client.RagnarokSight;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * At the head of {@link Minecraft#shouldEntityAppearGlowing(Entity)}, outlines every entity that
 * {@link RagnarokSight#marks} marks; any other falls through to the vanilla check.
 */
@Mixin(Minecraft.class)
public abstract class RagnarokSightGlowMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void tensura_ragnarok$sight(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue also cancels the callback, so this hook only adds outlines and never
        // removes one that vanilla would draw.
        if (RagnarokSight.marks(entity)) cir.setReturnValue(true);
    }
}
