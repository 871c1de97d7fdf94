// Stand-in for Minecraft's BlockState: a block's state (this host keeps one state per block, without properties).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final FluidState fluidState;

    public BlockState(Block block) {
        this.block = block;
        // The fluid state is just empty or not, without Minecraft's fluid type and level.
        this.fluidState = new FluidState(!block.isLiquid);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean isAir() {
        return block.isAir;
    }

    public FluidState getFluidState() {
        return fluidState;
    }

    /** Whether entities and rays collide with it: anything but air and liquids. */
    public boolean blocksMotion() {
        return !isAir() && fluidState.isEmpty();
    }
}
