/*
 * Hooks Tensura's reset scroll so that, after it has reset a player, the player's True Name trial
 * completion is cleared as well.
 */
package com.daltario.tensura_ragnarok.mixin;

import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;

import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the {@link TrueNameTrial} completion flag whenever the Tensura reset scroll runs.
 * Injected after {@code resetEverything}.
 */
@Mixin(value = ResetScrollItem.class, remap = false)
public class ResetScrollMixin {

    /**
     * TAIL puts the call after the scroll's own reset work. The full descriptor pins the
     * ServerPlayer overload, and remap is false because the target is a Tensura method, not a
     * vanilla one.
     */
    @Inject(method = "resetEverything(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private static void ragnarok$clearTrueName(ServerPlayer player, CallbackInfo ci) {
        TrueNameTrial.clearDone(player);
    }
}
