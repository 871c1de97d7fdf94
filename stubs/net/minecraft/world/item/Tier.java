// Stand-in for Minecraft's Tier: a tool material. The values the game reads from it (uses, speed, damage bonus,
// enchantability, repair item) are not used by this host, so it declares none.
package net.minecraft.world.item;

public interface Tier {
}
