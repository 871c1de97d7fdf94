// Stand-in for Minecraft's WorldBorder: the square the game keeps players in (the default size, centred on 0, 0).
package net.minecraft.world.level.border;

public class WorldBorder {
    /**
     * Fixed, unlike Minecraft's movable, resizable border.
     */
    private static final double HALF_SIZE = 5.9999968E7 / 2.0;

    public boolean isWithinBounds(double x, double z) {
        return x >= -HALF_SIZE && x < HALF_SIZE && z >= -HALF_SIZE && z < HALF_SIZE;
    }
}
