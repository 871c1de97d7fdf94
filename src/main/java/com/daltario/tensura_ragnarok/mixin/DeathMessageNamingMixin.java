/*
 * Raises a static flag in LokiDisguise for exactly as long as CombatTracker builds a death
 * message, so code that reads the flag during that call can tell it is running inside death
 * message assembly.
 */
package com.daltario.tensura_ragnarok.mixin;

import com.daltario.tensura_ragnarok.handler.LokiDisguise;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.CombatTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets {@link LokiDisguise#writingDeathMessage} for the duration of
 * {@link CombatTracker#getDeathMessage()}.
 */
@Mixin(CombatTracker.class)
public abstract class DeathMessageNamingMixin {

    /**
     * HEAD runs before any part of the message is built, so every name lookup made inside
     * getDeathMessage sees the flag set.
     */
    @Inject(method = "getDeathMessage", at = @At("HEAD"))
    private void tensura_ragnarok$start(CallbackInfoReturnable<Component> cir) {
        LokiDisguise.writingDeathMessage = true;
    }

    @Inject(method = "getDeathMessage", at = @At("RETURN"))
    private void tensura_ragnarok$end(CallbackInfoReturnable<Component> cir) {
        // RETURN injects at every return point of the method, so the flag is cleared on each
        // normal exit path.
        LokiDisguise.writingDeathMessage = false;
    }
}
