// Stand-in for Minecraft's DamageType: the data-driven kind of a damage source (read from data/<ns>/damage_type/*.json).
package net.minecraft.world.damagesource;

/**
 * Only msgId and exhaustion; the game's record also holds scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
