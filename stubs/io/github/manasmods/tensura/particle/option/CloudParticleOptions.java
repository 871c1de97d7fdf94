// Stand-in for Tensura's CloudParticleOptions: colour, alpha, scale values and lifetime of a cloud particle.
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record CloudParticleOptions(float red, float green, float blue, float alpha, float startScale, float endScale,
                                   float speed, int lifetime) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return TensuraParticleTypes.CLOUD.get();
    }
}
