// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event that places HUD layers in the ordered layer list.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** Layer ids in drawing order; the host starts it with the vanilla ids. */
    public final List<ResourceLocation> order;
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public RegisterGuiLayersEvent(List<ResourceLocation> vanillaLayers) {
        this.order = new ArrayList<>(vanillaLayers);
    }

    /** Puts {@code id} right after {@code other}, so it is drawn on top of it. */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = order.indexOf(other);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown GUI layer " + other);
        }
        if (layers.containsKey(id) || order.contains(id)) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
        order.add(index + 1, id);
        layers.put(id, layer);
    }
}
