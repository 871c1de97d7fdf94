// Stand-in for Minecraft's RegistryAccess: looks registries up by key (data-driven ones first, then built-in).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** Access over the given registry of registries (e.g. the host's data-pack registries) and the built-in ones. */
    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Object found = registries.get(key.location());
                if (found == null) {
                    // Falling back to the built-in registries is this stub's own; the game's
                    // version looks only in the registry it was given.
                    found = BuiltInRegistries.REGISTRY.get(key.location());
                }
                return Optional.ofNullable((Registry<E>) found);
            }
        };
    }
}
