// Stand-in for Tensura's ShockWaveParticleOptions: colour, duration, size, tilt and flatness of a shock wave ring.
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record ShockWaveParticleOptions(float red, float green, float blue, float duration, float size, float tilt,
                                       boolean vertical) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return TensuraParticleTypes.SHOCK_WAVE.get();
    }
}
