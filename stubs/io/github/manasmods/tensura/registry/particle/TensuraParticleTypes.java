// Stand-in for Tensura's particle types, registered under tensura:<name> when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.particle;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TensuraParticleTypes {
    private static final Registrar<ParticleType<?>> REGISTRAR = new Registrar<>(Registries.PARTICLE_TYPE);

    public static final RegistrySupplier<SimpleParticleType> CLOUD = particle("cloud");
    public static final RegistrySupplier<SimpleParticleType> ILLUSION_FIRE = particle("illusion_fire");
    public static final RegistrySupplier<SimpleParticleType> SHOCK_WAVE = particle("shock_wave");

    private TensuraParticleTypes() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }

    private static RegistrySupplier<SimpleParticleType> particle(String name) {
        return REGISTRAR.register(Tensura.id(name), () -> new SimpleParticleType(false));
    }
}
