// Stand-in for Minecraft's Items: the vanilla items the mod hands out, plus air, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /**
     * A plain Item here; in Minecraft, air and ancient debris are block items of their blocks.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item.Properties().fireResistant());
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item.Properties());
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals", new Item.Properties());
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item.Properties());

    private static Item register(String id, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(properties));
    }
}
