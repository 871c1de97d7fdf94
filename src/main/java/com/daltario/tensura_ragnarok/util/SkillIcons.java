package com.daltario.tensura_ragnarok.util;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.resources.ResourceLocation;

/**
 * Builds an icon texture path: {@code textures/<folder>/<kind>/<id path>.png}, with "unknown" in
 * place of a missing id.
 */
public final class SkillIcons {
    private SkillIcons() {
    }

    /**
     * A null id gives the unknown icon. The id's namespace is dropped, so the path always sits in
     * this mod's namespace.
     */
    public static ResourceLocation of(ResourceLocation id, String folder, String kind) {
        return TensuraRagnarok.id("textures/" + folder + "/" + kind + "/"
                + (id == null ? "unknown" : id.getPath()) + ".png");
    }
}
