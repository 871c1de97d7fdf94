/*
 * Exposes FishingHook's timeUntilLured counter for reading and writing; callers cast a hook to
 * this interface to reach it.
 */
package com.daltario.tensura_ragnarok.mixin;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** {@link FishingHookAccessor} provides access to the fields of vanilla's {@code FishingHook}. */
@Mixin(FishingHook.class)
public interface FishingHookAccessor {

    @Accessor("timeUntilLured")
    int ragnarok$getTimeUntilLured();

    @Accessor("timeUntilLured")
    void ragnarok$setTimeUntilLured(int value);
}
