/*
 * Drives the relic HUD on the example host. Relics go into Curios slots on the server player,
 * simulated key clicks are followed by a tick, and the relic GUI layer is drawn into a GuiGraphics
 * whose recorded blits, items and strings are inspected. A single test runs the whole sequence
 * because each step depends on the armed index, the cooldown and the name fade left by the step
 * before. DEV is also the client's player, so server effects and client cooldowns can be checked
 * on the same person.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;
import com.mojang.blaze3d.platform.InputConstants;

import example.ExampleServer;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * The relic keys cycle and use the armed relic; the HUD draws its slot, item, cooldown,
 * place and name.
 */
class RelicHudTest {
    /**
     * As static fields, the server and its first player exist before any test method runs.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    private static void wear(String slot, ItemLike relic) {
        // Always fills index 0 of the named slot, so each relic here needs a different slot type.
        CuriosApi.getCuriosInventory(DEV).orElseThrow().setEquippedCurio(slot, 0, new ItemStack(relic));
    }

    /** A key pressed on the keyboard, then one tick. */
    private static void press(int key) {
        // The tick lets the click be handled before the caller checks what it did.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        HOST.tick(1);
    }

    /** One frame of the relic layer, as the HUD draws it. */
    private static GuiGraphics draw() {
        GuiGraphics gui = new GuiGraphics(Minecraft.getInstance());
        // Looks up the layer by the mod's id in the host's layer map and draws it with a zero
        // delta, so partial-tick timing plays no part in what is recorded.
        HOST.guiLayers.layers.get(TensuraRagnarok.id("relic_ability")).render(gui, DeltaTracker.ZERO);
        return gui;
    }

    private static List<String> texts(GuiGraphics gui) {
        return gui.strings.stream().map(GuiGraphics.Text::text).toList();
    }

    private static ResourceLocation lastSound() {
        List<?> played = Minecraft.getInstance().getSoundManager().played;
        // Only the newest played sound is returned, so a key's sound has to be checked right after
        // its press.
        return ((net.minecraft.client.resources.sounds.SoundInstance) played.get(played.size() - 1)).getLocation();
    }

    @Test
    void keysCycleAndUseTheArmedRelicAndTheHudShowsIt() {
        // Nothing worn: nothing drawn.
        assertTrue(draw().blits.isEmpty());

        // Three actives worn (the triggered fang does not count): the first is armed, the slot shows it and "1/3".
        wear("head", ModRelics.HELM_OF_AWE.get());
        wear("belt", ModRelics.MEGINGJORD.get());
        wear("body", ModRelics.SVALINN.get());
        wear("necklace", ModRelics.GARMS_FANG.get());
        // One tick after wearing the relics, before anything is drawn.
        HOST.tick(1);
        GuiGraphics gui = draw();
        // Blit 0 is the slot frame; once the relic is on cooldown, the cooldown icon is drawn as
        // blit 1.
        assertEquals(TensuraRagnarok.id("textures/gui/relic_slot.png"), gui.blits.get(0).texture());
        assertEquals(ModRelics.HELM_OF_AWE.get(), gui.items.get(0).getItem());
        assertEquals(List.of("1/3"), texts(gui));

        // The cycle key arms the next one with a click and shows its name for a while.
        press(GLFW.GLFW_KEY_I);
        assertEquals(SoundEvents.UI_BUTTON_CLICK.value().getLocation(), lastSound());
        gui = draw();
        assertEquals(ModRelics.MEGINGJORD.get(), gui.items.get(0).getItem());
        assertEquals(List.of("2/3", "Megingjord"), texts(gui));

        // The use key fires it on the server; the slot then shows the cooldown and its seconds.
        press(GLFW.GLFW_KEY_J);
        // Amplifier 2 is Strength III, Megingjord's effect, which shows that the press reached the
        // server.
        assertEquals(2, DEV.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        gui = draw();
        assertEquals(ResourceLocation.fromNamespaceAndPath("tensura", "textures/player_hud/abilities/cooldown_icon.png"),
                gui.blits.get(1).texture());
        // The seconds left on the fresh cooldown come first in the drawn strings. With
        // Megingjord's 1000-tick cooldown that reads 50.
        assertEquals("50", texts(gui).get(0));

        // On cooldown the key only sounds a low note; nothing reaches the server. The name has faded by then.
        HOST.tick(60);
        press(GLFW.GLFW_KEY_J);
        assertEquals(SoundEvents.NOTE_BLOCK_BASS.value().getLocation(), lastSound());
        // The effect lasts 160 ticks, and 61 have passed (the tick of the first press plus 60), so
        // an unchanged countdown shows the second press did not reapply it.
        assertEquals(160 - 61, DEV.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
        // 61 ticks into the 1000-tick cooldown leaves 939, drawn as 47, so a part second counts as
        // a whole one; the name is no longer among the strings.
        assertEquals(List.of("47", "2/3"), texts(draw()));

        // Cycling wraps round: Svalinn, then the helm again.
        press(GLFW.GLFW_KEY_I);
        // Two presses from the second of three relics reach the third, then wrap round to the
        // first.
        press(GLFW.GLFW_KEY_I);
        assertEquals(ModRelics.HELM_OF_AWE.get(), draw().items.get(0).getItem());

        // With the GUI hidden nothing is drawn.
        Minecraft.getInstance().options.hideGui = true;
        assertTrue(draw().blits.isEmpty());
        // The flag lives on the shared client options, so it must be reset or the layer would stay
        // hidden for the steps that follow.
        Minecraft.getInstance().options.hideGui = false;
        assertFalse(draw().blits.isEmpty());

        // A change of level gives the client a new player: Curios sends it the worn relics, the cooldowns come back.
        DEV.teleportTo(HOST.server.getLevel(ModDimensions.TRUE_NAME_TRIAL), 0, 64, 0, 0, 0);
        assertEquals(ModRelics.HELM_OF_AWE.get(), draw().items.get(0).getItem());
        // The cooldown is read from the client's player, which the level change replaced, so it
        // must have been restored after the change.
        assertTrue(Minecraft.getInstance().player.getCooldowns().isOnCooldown(ModRelics.MEGINGJORD.get()));
    }
}
