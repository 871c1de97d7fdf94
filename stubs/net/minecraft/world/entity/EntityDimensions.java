// Stand-in for Minecraft's EntityDimensions: an entity type's width, height and eye height at scale 1.
package net.minecraft.world.entity;

/**
 * Unlike the game's record, it has no attachments and no fixed flag.
 */
public record EntityDimensions(float width, float height, float eyeHeight) {
}
