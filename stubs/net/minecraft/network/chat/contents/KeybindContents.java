// Stand-in for Minecraft's KeybindContents: names a key binding; shown as its translated name.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String name) implements ComponentContents {
    public String getName() {
        return name;
    }
}
