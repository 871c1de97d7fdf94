// Stand-in for Tensura's material items (plain items), registered when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TensuraMaterialItems {
    private static final Registrar<Item> REGISTRAR = new Registrar<>(Registries.ITEM);

    public static final RegistrySupplier<Item> MAGIC_ORE = item("magic_ore");
    public static final RegistrySupplier<Item> PURE_MAGISTEEL_NUGGET = item("pure_magisteel_nugget");

    private TensuraMaterialItems() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }

    private static RegistrySupplier<Item> item(String name) {
        return REGISTRAR.register(Tensura.id(name), () -> new Item(new Item.Properties()));
    }
}
