package com.daltario.tensura_ragnarok.registry.world;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Resource keys for the mod's custom dimensions. */
public final class ModDimensions {
    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private ModDimensions() {
    }

    /** The True Name trial dimension. */
    public static final ResourceKey<Level> TRUE_NAME_TRIAL = ResourceKey.create(
            Registries.DIMENSION, TensuraRagnarok.id("true_name_trial"));
}
