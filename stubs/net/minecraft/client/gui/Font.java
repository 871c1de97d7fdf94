// Stand-in for Minecraft's Font: text measured at the default glyph advance of 6 px per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public int width(String text) {
        // This is a fixed 6 px per char, formatting codes included, while the game measures each
        // glyph.
        return text.length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }
}
