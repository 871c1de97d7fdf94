// Stand-in for Minecraft's MoverType: why an entity moves.
package net.minecraft.world.entity;

/**
 * Only SELF of the game's movement causes is here.
 */
public enum MoverType {
    SELF
}
