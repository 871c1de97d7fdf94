// Stand-in for Minecraft's Enchantment: a data-driven entry (data/<ns>/enchantment/*.json) kept with its description.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's record also holds the definition, exclusive set and effects.
 */
public record Enchantment(Component description) {
}
