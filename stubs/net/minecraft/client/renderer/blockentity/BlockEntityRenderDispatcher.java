// Stand-in for Minecraft's BlockEntityRenderDispatcher: only handed to item renderers; no block entities are drawn here.
package net.minecraft.client.renderer.blockentity;

/**
 * Empty here; the game's dispatcher holds and runs the block entity renderers.
 */
public class BlockEntityRenderDispatcher {
}
