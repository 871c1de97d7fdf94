// Stand-in for Minecraft's LayeredDraw: only its Layer, one HUD layer drawn with the partial tick.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
