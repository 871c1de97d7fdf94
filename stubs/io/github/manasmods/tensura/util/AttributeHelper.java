// Stand-in for Tensura's AttributeHelper: Presence Sense of a given radius as a modifier on PRESENCE_SENSE_RADIUS.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AttributeHelper {
    private AttributeHelper() {
    }

    public static void addPresenceSense(LivingEntity entity, double radius) {
        AttributeInstance instance = entity.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS);
        if (instance == null) return;
        ResourceLocation id = senseId(radius);
        instance.removeModifier(id);
        instance.addTransientModifier(new AttributeModifier(id, radius, AttributeModifier.Operation.ADD_VALUE));
    }

    public static void removePresenceSense(LivingEntity entity, double radius) {
        AttributeInstance instance = entity.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS);
        if (instance != null) instance.removeModifier(senseId(radius));
    }

    private static ResourceLocation senseId(double radius) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "presence_sense_" + (int) Math.round(radius * 10));
    }
}
