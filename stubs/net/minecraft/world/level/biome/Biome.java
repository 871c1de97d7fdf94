// Stand-in for Minecraft's Biome: only its temperature, which decides snow versus rain.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    /** Below 0.15 it snows; above y 80 the air cools by 0.05 every 40 blocks, as in the game (without its noise). */
    public boolean coldEnoughToSnow(BlockPos pos) {
        float temperature = baseTemperature;
        if (pos.getY() > 80) temperature -= (pos.getY() - 80) * 0.05F / 40.0F;
        return temperature < 0.15F;
    }
}
