/*
 * Owns the shared item register and two creative tabs, one listing ModRelics.ALL and one listing
 * ModWeapons.ALL. Icons and contents are suppliers, so items are looked up only when a tab is
 * shown, after registration. init loads ModRelics and ModWeapons before attaching ITEMS, then
 * attaches the tab register.
 */
package com.daltario.tensura_ragnarok.registry.item;

import com.daltario.tensura_ragnarok.TensuraRagnarok;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    private ModItems() {}

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(TensuraRagnarok.MODID);

    /**
     * Private because the tabs are reached only through the two holders below.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, TensuraRagnarok.MODID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> RELICS_TAB =
            TABS.register("relics", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tensura_ragnarok.relics"))
                    .icon(() -> new ItemStack(ModRelics.MJOLNIR_PENDANT.get()))
                    .displayItems((params, output) ->
                            ModRelics.ALL.forEach(h -> output.accept(h.get())))
                    .build());

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEAPONS_TAB =
            TABS.register("weapons", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.tensura_ragnarok.weapons"))
                    .icon(() -> new ItemStack(ModWeapons.GRAM.get()))
                    .displayItems((params, output) ->
                            ModWeapons.ALL.forEach(h -> output.accept(h.get())))
                    .build());

    public static void init(IEventBus bus) {
        // These run before ITEMS is attached, so anything they add to ITEMS during init is
        // included in registration.
        ModRelics.init();
        ModWeapons.init();
        ITEMS.register(bus);
        // Tabs register after items; their suppliers resolve item holders only when the tabs are
        // displayed.
        TABS.register(bus);
    }
}
