// Stand-in for Minecraft's FluidState: whether a block state holds a fluid.
package net.minecraft.world.level.material;

public class FluidState {
    /**
     * Emptiness only, no fluid type.
     */
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
