// Stand-in for Architectury's Registrar: collects (id, supplier) entries for one registry and creates them when
// NeoForge's RegisterEvent is posted for that registry (the owning library's entry class forwards the event).
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Registrar<T> {
    private final ResourceKey<Registry<T>> key;
    private final List<Consumer<RegisterEvent>> pending = new ArrayList<>();

    public Registrar(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        RegistrySupplier<E> entry = new RegistrySupplier<>(id);
        pending.add(event -> event.register(key, id, () -> {
            E value = supplier.get();
            entry.bind(value);
            return value;
        }));
        return entry;
    }

    /** Creates every queued entry when the event is for this registry. */
    public void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(key)) return;
        pending.forEach(entry -> entry.accept(event));
        pending.clear();
    }
}
