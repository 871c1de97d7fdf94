/*
 * Draws a one-slot HUD for the armed relic and turns two key mappings into cycle and use actions.
 * Each client tick and each render rebuild the list of relics the player is using: native relics
 * from ModRelics come first, then Olympus relics equipped through Curios. The armed choice is kept
 * in shared static state only as a registry id, so when that relic leaves the list the selection
 * falls back to the first entry. The key mappings come from registerKeys, or, when Olympus is
 * present, from a name lookup on a later tick. A use press sends a server payload for a native
 * relic and hands other relics to Olympus, while render places the slot under Tensura's ability
 * row with a seconds countdown.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.network.RelicAbilityPayload;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.manasmods.tensura.client.screen.widgets.OverlayElement;
import io.github.manasmods.tensura.handler.client.OverlayHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;

import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class RelicHud {
    // Tensura Olympus's relic layer and key mapping names.
    private static final ResourceLocation OLYMPUS_LAYER =
            ResourceLocation.fromNamespaceAndPath("tensura_olympus", "relic_ability");
    private static final String OLYMPUS_USE = "key.tensura_olympus.relic_ability";
    private static final String OLYMPUS_CYCLE = "key.tensura_olympus.relic_cycle";

    private static KeyMapping use;
    private static KeyMapping cycle;

    /**
     * How many ticks the armed relic's name stays on screen after a cycle. Render sets its alpha
     * to nameTicks * 12, clamped to 255, so the name is fully opaque down to 22 ticks (264
     * clamped) and fades over the last 21.
     */
    private static final int NAME_TICKS = 50;

    private static final ResourceLocation SLOT = TensuraRagnarok.id("textures/gui/relic_slot.png");
    private static final ResourceLocation COOLDOWN =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/player_hud/abilities/cooldown_icon.png");
    /**
     * Edge of the slot texture in pixels before scaling. The item is drawn at offset 3 with scale
     * 1.75 (16 * 1.75 = 28), and the 28-pixel cooldown icon also sits at offset 3, so both fit
     * inside 34.
     */
    private static final int SLOT_SIZE = 34;
    // Height of Tensura's ability row, before scaling.
    private static final float TENSURA_HEIGHT = 104;
    /**
     * The slot is drawn at 80% of Tensura's ability scale.
     */
    private static final float SHRINK = 0.8f;
    private static final int COOLDOWN_TEXT = 0xFFFF5555;

    /**
     * Registry id of the selected relic, or null until current() first picks one. Keeping an id
     * instead of an Item lets a relic that is no longer worn simply fall back to the first in the
     * list.
     */
    private static ResourceLocation armed;
    private static int nameTicks;

    // Reflective access to ItemCooldowns internals for the exact countdown, with a
    // percent-based fallback if that ever fails.
    private static Field cooldowns;
    private static Field tickCount;
    private static Field endTime;
    /**
     * Set once any reflective lookup or read throws. From then on, secondsLeft always uses the
     * percent-based estimate.
     */
    private static boolean reflectionFailed;

    private RelicHud() {}

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // With Tensura Olympus present its key mappings are used and none of our own are bound.
        if (OlympusRelics.present()) {
            RelicItem.useKey = OLYMPUS_USE;
            // In this case use and cycle stay null here, and findKeys fills them from the game
            // options on a later tick.
            return;
        }
        use = new KeyMapping("key.tensura_ragnarok.relic_ability", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J,
                "key.categories.tensura_ragnarok");
        cycle = new KeyMapping("key.tensura_ragnarok.relic_cycle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I,
                "key.categories.tensura_ragnarok");
        event.register(use);
        event.register(cycle);
    }

    // Hides Olympus's own relic layer; this HUD draws both kinds of relic.
    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        if (OLYMPUS_LAYER.equals(event.getName())) {
            event.setCanceled(true);
        }
    }

    /**
     * Searches only while use is null. If no mapping matches Olympus's names, both fields stay
     * null, onClientTick returns early, and the scan repeats on the next tick.
     */
    private static void findKeys(Minecraft mc) {
        if (use != null) {
            return;
        }
        for (KeyMapping key : mc.options.keyMappings) {
            if (key.getName().equals(OLYMPUS_USE)) {
                use = key;
            }
            if (key.getName().equals(OLYMPUS_CYCLE)) {
                cycle = key;
            }
        }
    }

    public static void registerLayer(RegisterGuiLayersEvent event) {
        // Registered above the vanilla hotbar layer, so it draws after the hotbar.
        event.registerAbove(VanillaGuiLayers.HOTBAR, TensuraRagnarok.id("relic_ability"), RelicHud::render);
    }

    // Worn native relics first, then equipped Olympus relics.
    private static List<Item> actives(LocalPlayer player) {
        List<Item> list = new ArrayList<>();
        for (DeferredItem<RelicItem> relic : ModRelics.ALL) {
            if (relic.get().isActive() && relic.get().isWornBy(player)) {
                list.add(relic.get());
            }
        }
        Optional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(player);
        if (curios.isPresent()) {
            for (Item relic : OlympusRelics.actives()) {
                if (curios.get().isEquipped(relic)) {
                    list.add(relic);
                }
            }
        }
        return list;
    }

    /**
     * Returns the relic whose id matches armed. If none matches (first call, or the armed relic is
     * gone), it arms and returns the first entry. The list must not be empty, because list.get(0)
     * would throw; both callers check for this first.
     */
    private static Item current(List<Item> list) {
        for (Item relic : list) {
            if (BuiltInRegistries.ITEM.getKey(relic).equals(armed)) {
                return relic;
            }
        }
        Item first = list.get(0);
        armed = BuiltInRegistries.ITEM.getKey(first);
        return first;
    }

    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        // The countdown runs before the key check, so the name still fades even when no mappings
        // are found.
        if (nameTicks > 0) {
            nameTicks--;
        }
        findKeys(mc);
        if (use == null || cycle == null) {
            return;
        }
        List<Item> list = actives(player);
        // The list is built once and then used for every queued press. Each cycle press moves one
        // step and wraps around: with three relics and index 1 armed, one press arms index 2 and
        // the next arms (2 + 1) % 3 = 0. With fewer than two relics, presses are drained and
        // ignored.
        while (cycle.consumeClick()) {
            if (list.size() < 2) {
                continue;
            }
            int index = list.indexOf(current(list));
            armed = BuiltInRegistries.ITEM.getKey(list.get((index + 1) % list.size()));
            nameTicks = NAME_TICKS;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.5f));
        }
        while (use.consumeClick()) {
            // Use presses are drained even with no relics, so they can't pile up and fire later
            // once a relic is worn.
            if (list.isEmpty()) {
                continue;
            }
            Item active = current(list);
            // Gate locally too so a miss doesn't even cost a packet.
            if (player.getCooldowns().isOnCooldown(active)) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.4f));
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(active);
            // Native relics go to our own server handler, the rest to Olympus.
            if (active instanceof RelicItem) {
                PacketDistributor.sendToServer(new RelicAbilityPayload(id));
            } else {
                OlympusRelics.fire(id);
            }
        }
    }

    /**
     * Skips drawing when the GUI is hidden, the player is a spectator, or no relic is worn.
     */
    private static void render(GuiGraphics gui, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.options.hideGui || player.isSpectator()) {
            return;
        }
        List<Item> list = actives(player);
        if (list.isEmpty()) {
            return;
        }
        Item active = current(list);
        ItemStack stack = new ItemStack(active);

        // Directly beneath Tensura's ability row, on its side and with its scale.
        OverlayElement tensura = OverlayHandler.ABILITIES_LAYER;
        // The floor of 0.05 keeps the slot visible when Tensura's scale is zero or negative. For
        // example, a scale of 1.0 gives 0.8 and a 27.2-pixel slot.
        float scale = Math.max(0.05f, tensura.getScale()) * SHRINK;
        float slot = SLOT_SIZE * scale;
        boolean left = OverlayHandler.isLeftSide(2);
        // On the left the slot sits 1 pixel from the edge; on the right, its scaled width plus 1
        // pixel in from the right edge.
        float x = left ? 1 : gui.guiWidth() - slot - 1;
        // The row height uses Tensura's own scale, without SHRINK, plus a 2-unit gap. For example,
        // posY 10 at scale 1 gives y = 10 + 104 + 2 = 116.
        float y = tensura.getPosY() + TENSURA_HEIGHT * tensura.getScale() + 2 * tensura.getScale();

        PoseStack pose = gui.pose();
        // The outer push sets the slot's origin and scale, and the inner push enlarges only the
        // item. Every push is popped in reverse order so later layers don't inherit these
        // transforms.
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1);
        gui.blit(SLOT, 0, 0, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
        pose.pushPose();
        pose.translate(3, 3, 0);
        pose.scale(1.75f, 1.75f, 1);
        gui.renderItem(stack, 0, 0);
        pose.popPose();

        // Cooldown overlay with the remaining seconds.
        int shown = secondsLeft(player, active);
        if (shown > 0) {
            pose.pushPose();
            // Moves the overlay and its number forward in depth so they draw over the rendered
            // item.
            pose.translate(0, 0, 200);
            RenderSystem.enableBlend();
            gui.blit(COOLDOWN, 3, 3, 0, 0, 28, 28, 28, 28);
            RenderSystem.disableBlend();
            String count = String.valueOf(shown);
            // Centres the number in the 28-pixel icon using integer division. For example, a text
            // width of 11 gives x = 3 + 17 / 2 = 11.
            gui.drawString(mc.font, count, 3 + (28 - mc.font.width(count)) / 2, 13, COOLDOWN_TEXT, true);
            pose.popPose();
        }
        pose.popPose();

        if (list.size() > 1) {
            // Shows the armed position, such as "2/3", beside the slot on the side away from the
            // screen edge, with its bottom aligned to the slot's bottom (9 pixels for the font
            // line).
            String text = (list.indexOf(active) + 1) + "/" + list.size();
            int tx = (int) (left ? x + slot + 2 : x - mc.font.width(text) - 2);
            gui.drawString(mc.font, text, tx, (int) (y + slot - 9), 0xFF9A9A9A, true);
        }
        if (nameTicks > 0) {
            int alpha = Mth.clamp(nameTicks * 12, 0, 255);
            Component name = active.getDescription();
            int nx = (int) (left ? x + slot + 4 : x - mc.font.width(name) - 4);
            // The fading alpha is combined with a fixed gold RGB, and the name is vertically
            // centred on the slot.
            gui.drawString(mc.font, name, nx, (int) (y + slot / 2 - 4), (alpha << 24) | 0xF2D68A, true);
        }
    }

    /** Exact seconds remaining, via ItemCooldowns' own Instance.endTime vs tickCount. */
    private static int secondsLeft(LocalPlayer player, Item item) {
        ItemCooldowns itemCooldowns = player.getCooldowns();
        // Returns 0 when the item is not cooling down, so render draws no overlay.
        if (!itemCooldowns.isOnCooldown(item)) {
            return 0;
        }
        if (!reflectionFailed) {
            try {
                if (cooldowns == null) {
                    cooldowns = ItemCooldowns.class.getDeclaredField("cooldowns");
                    tickCount = ItemCooldowns.class.getDeclaredField("tickCount");
                    cooldowns.setAccessible(true);
                    tickCount.setAccessible(true);
                }
                // Fields are resolved once and cached; endTime is taken from the runtime class of
                // the first cooldown entry read. If the item has no entry, the code falls through
                // to the estimate without marking reflection as failed.
                Object instance = ((Map<?, ?>) cooldowns.get(itemCooldowns)).get(item);
                if (instance != null) {
                    if (endTime == null) {
                        endTime = instance.getClass().getDeclaredField("endTime");
                        endTime.setAccessible(true);
                    }
                    int remaining = endTime.getInt(instance) - tickCount.getInt(itemCooldowns);
                    // Rounds the remaining ticks up to whole seconds, with a minimum of 1. For
                    // example, 21 ticks gives (21 + 19) / 20 = 2, and 20 ticks gives 1.
                    return Math.max(1, (remaining + 19) / 20);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                reflectionFailed = true;
            }
        }
        // The fallback multiplies the cooldown fraction left by the ability's cooldown value and
        // rounds up; for example, 0.5 of 100 gives 50. A non-native relic has a duration of 0 and
        // always shows 1.
        RelicItem.Ability ability = item instanceof RelicItem r ? r.ability() : null;
        int duration = ability == null ? 0 : ability.cooldown();
        return Math.max(1, (int) Math.ceil(itemCooldowns.getCooldownPercent(item, 0) * duration));
    }
}
