/*
 * Registers four weapon items on the shared ModItems.ITEMS register. Each is a NorseWeaponItem
 * built from a name string matching its registry id, two Grip values, a WeaponSkills entry and
 * default Item.Properties. ALL lists them in declaration order.
 */
package com.daltario.tensura_ragnarok.registry.item;

import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;
import com.daltario.tensura_ragnarok.item.weapon.WeaponSkills;

import java.util.List;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The four unique weapons, each with two grips and a signature skill.
 */
public final class ModWeapons {

    /**
     * Private so the class is never instantiated; it only holds static registrations.
     */
    private ModWeapons() {
    }

    /**
     * In all four weapons the first Grip has the larger first number, and the second Grip has 0 in
     * its fourth slot.
     */
    public static final DeferredItem<NorseWeaponItem> GRAM = ModItems.ITEMS.register("gram",
            () -> new NorseWeaponItem("gram",
                    new NorseWeaponItem.Grip(9, -2.5f, 1, 0.35, 15),
                    new NorseWeaponItem.Grip(8, -2.7f, 1, 0, 10),
                    WeaponSkills.ANVIL_SPLITTER,
                    new Item.Properties()));

    public static final DeferredItem<NorseWeaponItem> FREYRS_SWORD = ModItems.ITEMS.register("freyrs_sword",
            () -> new NorseWeaponItem("freyrs_sword",
                    new NorseWeaponItem.Grip(8, -2.4f, 1, 0.35, 20),
                    new NorseWeaponItem.Grip(7, -2.6f, 1, 0, 15),
                    WeaponSkills.SWORD_THAT_FIGHTS_ALONE,
                    new Item.Properties()));

    public static final DeferredItem<NorseWeaponItem> LAEVATEINN = ModItems.ITEMS.register("laevateinn",
            () -> new NorseWeaponItem("laevateinn",
                    new NorseWeaponItem.Grip(11, -3.1f, 2, 0.6, 10),
                    new NorseWeaponItem.Grip(-49, -4.0f, 2, 0, 0),
                    WeaponSkills.NINE_LOCKS,
                    new Item.Properties()));

    public static final DeferredItem<NorseWeaponItem> MISTILTEINN = ModItems.ITEMS.register("mistilteinn",
            () -> new NorseWeaponItem("mistilteinn",
                    new NorseWeaponItem.Grip(7, -2.6f, 2.5, 0, 20),
                    new NorseWeaponItem.Grip(6, -2.9f, 2.5, 0, 15),
                    WeaponSkills.HODRS_THROW,
                    new Item.Properties()));

    /** Every unique weapon item. */
    public static final List<DeferredItem<NorseWeaponItem>> ALL = List.of(
            GRAM,
            FREYRS_SWORD,
            LAEVATEINN,
            MISTILTEINN
    );

    /**
     * Empty: calling it loads the class so the register calls run. ALL must stay below the fields,
     * or it would read nulls and List.of would throw.
     */
    public static void init() {
    }
}
