/*
 * Recolours tooltips for the mod's items during the tooltip colour event. Relics get one fixed
 * pale-blue-to-dark-blue border. Norse weapons get a border looked up by weapon name that fades to
 * a third of its brightness. Both share a dark background, and every other item keeps its default
 * colours.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.item.weapon.NorseWeaponItem;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Frames Ragnarok's relics and Norse weapons in their own tooltip colours.
 */
public final class RagnarokTooltipColors {
    /**
     * ARGB values with alpha 0xF0, so the background stays slightly translucent.
     */
    private static final int BACKGROUND_TOP = 0xF00E141C;
    private static final int BACKGROUND_BOTTOM = 0xF0080C12;
    // Border colour per Norse weapon, by name.
    private static final Map<String, Integer> WEAPON = Map.of(
            "gram", 0xE0B44A,
            "freyrs_sword", 0xEAD7B0,
            "laevateinn", 0x7CCED6,
            "mistilteinn", 0x7CD98A);

    private RagnarokTooltipColors() {
    }

    public static void onTooltipColor(RenderTooltipEvent.Color event) {
        ItemStack stack = event.getItemStack();
        if (stack.getItem() instanceof RelicItem) {
            frame(event, 0xF0A6C8E0, 0xF0344A5E);
        } else if (stack.getItem() instanceof NorseWeaponItem weapon) {
            // Unlisted names fall back to 0xA6C8E0; the map holds RGB only, so alpha 0xF0 is OR'd
            // in here.
            int colour = WEAPON.getOrDefault(weapon.name(), 0xA6C8E0);
            frame(event, 0xF0000000 | colour, 0xF0000000 | darker(colour));
        }
    }

    private static void frame(RenderTooltipEvent.Color event, int borderStart, int borderEnd) {
        event.setBackgroundStart(BACKGROUND_TOP);
        event.setBackgroundEnd(BACKGROUND_BOTTOM);
        event.setBorderStart(borderStart);
        event.setBorderEnd(borderEnd);
    }

    private static int darker(int colour) {
        // Each channel is integer-divided by 3: 0xE0B44A gives 0x4A3C18.
        int red = ((colour >> 16) & 0xFF) / 3;
        int green = ((colour >> 8) & 0xFF) / 3;
        int blue = (colour & 0xFF) / 3;
        return red << 16 | green << 8 | blue;
    }
}
