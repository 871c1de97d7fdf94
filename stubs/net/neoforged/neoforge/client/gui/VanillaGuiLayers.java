// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers the mod places its own around.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    /**
     * Only the hotbar id here.
     */
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");
}
