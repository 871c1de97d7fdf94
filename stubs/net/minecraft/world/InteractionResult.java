// Stand-in for Minecraft's InteractionResult: the outcome of using an item.
package net.minecraft.world;

/**
 * No SUCCESS, SUCCESS_NO_ITEM_USED or CONSUME_PARTIAL, which the game's enum has.
 */
public enum InteractionResult {
    CONSUME,
    PASS,
    FAIL
}
