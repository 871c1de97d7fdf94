/*
 * Lets the client draw a player with a disguise skin: every getSkin call on a client player first
 * asks DisguiseClient, and only falls back to the vanilla skin lookup when no skin comes back.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.client.DisguiseClient;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * At the head of {@link AbstractClientPlayer#getSkin()}, returns the skin from
 * {@link DisguiseClient#skinFor} when it has one; a {@code null} falls through to the vanilla lookup.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class DisguiseSkinMixin {

    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void tensura_ragnarok$disguise(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerSkin skin = DisguiseClient.skinFor((AbstractClientPlayer) (Object) this);
        // Setting the return value on a cancellable HEAD inject ends the call before any vanilla
        // code runs.
        if (skin != null) cir.setReturnValue(skin);
    }
}
