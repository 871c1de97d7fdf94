package com.daltario.tensura_ragnarok.client.vfx;

import io.github.manasmods.tensura.entity.human.CloneEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shadow clone detection: clone entities whose custom name starts with
 * "Shadow of " are rendered as shadows.
 */
public final class ShadowClone {

    /** ~80% opaque. */
    public static final int ALPHA = 204;

    private ShadowClone() {}

    public static boolean is(LivingEntity entity) {
        if (!(entity instanceof CloneEntity)) return false;
        Component name = entity.getCustomName();
        // An entity with no custom name is not a shadow. The prefix match is case-sensitive.
        return name != null && name.getString().startsWith("Shadow of ");
    }

    /** Replaces the alpha of an ARGB color with the shadow's opacity. */
    public static int withAlpha(int argb) {
        // The input's own alpha is discarded; 204/255 is about 0.8.
        return FastColor.ARGB32.color(ALPHA,
                FastColor.ARGB32.red(argb),
                FastColor.ARGB32.green(argb),
                FastColor.ARGB32.blue(argb));
    }
}
