// Stand-in for Minecraft's Options: the hide-GUI flag and the key mappings.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    /**
     * This is empty here, while the game's array holds every registered mapping.
     */
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
