// Stand-in for Minecraft's ParticleOptions: what a level is asked to show as particles, and its kind.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
