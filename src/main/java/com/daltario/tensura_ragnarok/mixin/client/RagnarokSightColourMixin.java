/*
 * Changes the outline colour of entities that RagnarokSight marks, before the game looks up their
 * team.
 */
package com.daltario.tensura_ragnarok.mixin.client;

import com.daltario.tensura_ragnarok.client.RagnarokSight;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * At the head of {@link Entity#getTeamColor()}, gives an entity that {@link RagnarokSight#marks} marks the outline
 * colour of {@link RagnarokSight#colour()}; any other keeps its team's colour.
 */
@Mixin(Entity.class)
public abstract class RagnarokSightColourMixin {

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void tensura_ragnarok$sightColour(CallbackInfoReturnable<Integer> cir) {
        // Setting the return value on a cancellable head injection returns at once, so the team
        // lookup is skipped only for marked entities.
        if (RagnarokSight.marks((Entity) (Object) this)) cir.setReturnValue(RagnarokSight.colour());
    }
}
