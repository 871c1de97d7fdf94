// Stand-in for Tensura's tool items (a plain single-stack item), registered when RegisterEvent is posted.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.Registrar;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class TensuraToolItems {
    private static final Registrar<Item> REGISTRAR = new Registrar<>(Registries.ITEM);

    public static final RegistrySupplier<Item> HIHIIROKANE_SCYTHE =
            REGISTRAR.register(Tensura.id("hihiirokane_scythe"), () -> new Item(new Item.Properties().stacksTo(1)));

    private TensuraToolItems() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, REGISTRAR::onRegister);
    }
}
