// Stand-in for Minecraft's ComponentContents: what a component says before its style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
}
