// Stand-in for NeoForge's RegisterDimensionSpecialEffectsEvent: mod-bus event that maps an effects id to sky/fog effects.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    private final Map<ResourceLocation, DimensionSpecialEffects> effects;

    public RegisterDimensionSpecialEffectsEvent(Map<ResourceLocation, DimensionSpecialEffects> effects) {
        this.effects = effects;
    }

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        if (this.effects.putIfAbsent(dimensionType, effects) != null) {
            throw new IllegalStateException("Duplicate dimension special effects for " + dimensionType);
        }
    }
}
