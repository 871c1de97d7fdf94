package com.daltario.tensura_ragnarok.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModList;

/**
 * Builds a styled literal component. When TextAnimator is loaded the text is wrapped in the given
 * animation tag; otherwise it stays plain text.
 */
public final class TextAnim {
    private TextAnim() {
    }

    public static MutableComponent wrap(String key, String text, ChatFormatting... formats) {
        // The same key opens and closes the tag, e.g. key "shake" gives "<shake>text</shake>";
        // without TextAnimator no tags are added.
        String wrapped = ModList.get().isLoaded("textanimator") ? "<" + key + ">" + text + "</" + key + ">" : text;
        return Component.literal(wrapped).withStyle(formats);
    }
}
