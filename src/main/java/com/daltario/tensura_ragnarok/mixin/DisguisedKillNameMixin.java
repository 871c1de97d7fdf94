/*
 * Lets LokiDisguise replace the name a Player shows: before vanilla getDisplayName runs, it asks
 * LokiDisguise for a name and, when one comes back, returns it and skips the vanilla body.
 */
package com.daltario.tensura_ragnarok.mixin;

import com.daltario.tensura_ragnarok.handler.LokiDisguise;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides {@link Player#getDisplayName()} with the name from
 * {@link LokiDisguise#nameInDeathMessage} whenever that returns one.
 */
@Mixin(Player.class)
public abstract class DisguisedKillNameMixin {

    @Inject(method = "getDisplayName", at = @At("HEAD"), cancellable = true)
    private void tensura_ragnarok$wornName(CallbackInfoReturnable<Component> cir) {
        Component name = LokiDisguise.nameInDeathMessage((Player) (Object) this);
        // A null leaves the callback untouched, so the vanilla display name is built as usual.
        if (name != null) cir.setReturnValue(name);
    }
}
