/*
 * Exercises client-drawn HUD pieces on the booted example host. HOST.frame renders one frame and
 * hands back what its GuiGraphics recorded: fills, blits, items and strings. State is driven from
 * the server side through network sends, effects and Curios slots, and HOST.tick advances time
 * before each frame is inspected.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;
import com.daltario.tensura_ragnarok.registry.item.ModWeapons;

import example.ExampleServer;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** The screen flash, Fenrir overlay, tooltip colours and the Olympus bridge, as the client draws them. */
class ClientHudTest {
    /**
     * One host and one client player serve the whole class, so each test restores what it changes:
     * GUI visibility, effects and curio slots.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    /** The flash covers the screen at its alpha, fades quadratically, and is not drawn while the GUI is hidden. */
    @Test
    void screenFlashFades() {
        Minecraft mc = Minecraft.getInstance();
        // The flash starts at alpha 0xC0, and its fade spans 20 ticks, as the two tick(10) steps
        // below check.
        RagnarokNetwork.sendFlash(DEV.serverLevel(), DEV.position(), 8, 0xC0FF2000, 20);
        GuiGraphics gui = HOST.frame(0).gui();
        // On its first frame the flash fills the whole GUI at its full starting colour.
        assertTrue(gui.fills.contains(new GuiGraphics.Fill(0, 0, gui.guiWidth(), gui.guiHeight(), 0xC0FF2000)));
        HOST.tick(10);
        // Halfway: 0xC0 * 0.5² = 0x30.
        assertTrue(HOST.frame(0).gui().fills.stream().anyMatch(fill -> fill.argb() == 0x30FF2000));
        mc.options.hideGui = true;
        // With the GUI hidden, nothing is filled at all, not even a transparent flash.
        assertTrue(HOST.frame(0).gui().fills.isEmpty());
        // Restored at once, since the client options are shared with later tests.
        mc.options.hideGui = false;
        HOST.tick(10);
        // After 20 ticks no fill of the flash's RGB remains at any alpha; masking off the alpha
        // stops a faint leftover from slipping past.
        assertTrue(HOST.frame(0).gui().fills.stream().noneMatch(fill -> (fill.argb() & 0xFFFFFF) == 0xFF2000));
    }

    /** While the client's player has Fenrir's Form, a pulsing red fill and the veins cover the screen. */
    @Test
    void fenrirOverlayFollowsTheEffect() {
        // 100 ticks keeps the effect running through the single tick before the frame.
        DEV.addEffect(new MobEffectInstance(ModEffects.FENRIS_FORM, 100));
        HOST.tick(1);
        GuiGraphics gui = HOST.frame(0).gui();
        // The pulse follows the player's age: 0.82 + 0.18 sin(0.11 t), from 0.64 to 1.
        float pulse = 0.82F + 0.18F * Mth.sin(Minecraft.getInstance().player.tickCount * 0.11F);
        // The fill's alpha is 42 scaled by the pulse. At pulse 1 it is 42; at 0.64 it is (int)
        // 26.88 = 26, truncated by the cast.
        assertTrue(gui.fills.contains(new GuiGraphics.Fill(0, 0, gui.guiWidth(), gui.guiHeight(), (int) (42 * pulse) << 24 | 0x5A0008)));
        // The veins blit is picked out among all of the frame's blits by its texture file name.
        GuiGraphics.Blit veins = gui.blits.stream().filter(b -> b.texture().getPath().endsWith("red_veins.png")).findFirst().orElseThrow();
        assertEquals(gui.guiWidth(), veins.width());
        // The veins' alpha follows the same pulse, scaled by 0.85.
        assertEquals(0.85F * pulse, veins.color()[3], 1e-5);
        DEV.removeEffect(ModEffects.FENRIS_FORM);
        HOST.tick(1);
        // Once the effect is gone, no blit is drawn at all, veins included.
        assertTrue(HOST.frame(0).gui().blits.isEmpty());
    }

    /** Relics and Norse weapons get their own tooltip frames; other items keep the game's. */
    @Test
    void tooltipColours() {
        // A bare GuiGraphics rather than a rendered frame, so its tooltips list holds only the
        // four tooltips drawn below, in the same order.
        GuiGraphics gui = new GuiGraphics(Minecraft.getInstance());
        Minecraft mc = Minecraft.getInstance();
        for (ItemStack stack : List.of(new ItemStack(ModRelics.HELM_OF_AWE.get()), new ItemStack(ModWeapons.GRAM.get()),
                new ItemStack(ModWeapons.LAEVATEINN.get()), new ItemStack(Items.DIAMOND))) {
            gui.renderTooltip(mc.font, stack, 10, 10);
        }
        List<int[]> frames = gui.tooltips.stream().map(c -> new int[] {c.getBackgroundStart(), c.getBackgroundEnd(),
                c.getBorderStart(), c.getBorderEnd()}).toList();
        // The helm, Gram and Laevateinn share one background pair and differ only in their border
        // colours.
        assertEquals(List.of(0xF00E141C, 0xF0080C12, 0xF0A6C8E0, 0xF0344A5E), box(frames.get(0)));
        assertEquals(List.of(0xF00E141C, 0xF0080C12, 0xF0E0B44A, 0xF04A3C18), box(frames.get(1)));
        assertEquals(List.of(0xF00E141C, 0xF0080C12, 0xF07CCED6, 0xF0294447), box(frames.get(2)));
        // The diamond keeps the game's default tooltip colours.
        assertEquals(List.of(0xF0100010, 0xF0100010, 0x505000FF, 0x5028007F), box(frames.get(3)));
    }

    /**
     * Boxes the ints into a List so assertEquals compares values; two int arrays would be compared
     * by identity.
     */
    private static List<Integer> box(int[] values) {
        return java.util.Arrays.stream(values).boxed().toList();
    }

    /** Without tensura_olympus the bridge yields no relics, and the relic HUD shows the mod's own relic alone. */
    @Test
    @SuppressWarnings("unchecked")
    void olympusBridgeIsEmptyWithoutTheAddon() throws Exception {
        // Looked up by name and made accessible, then invoked with a null receiver because actives
        // is static.
        Method actives = Class.forName("com.daltario.tensura_ragnarok.client.OlympusRelics").getDeclaredMethod("actives");
        actives.setAccessible(true);
        assertTrue(((List<Object>) actives.invoke(null)).isEmpty());
        // The client's copy of the player wears the relic (what Curios syncs to the client).
        Minecraft mc = Minecraft.getInstance();
        // Equipping on mc.player rather than DEV changes what the client-side HUD reads.
        CuriosApi.getCuriosInventory(mc.player).orElseThrow().setEquippedCurio("charm", 0, new ItemStack(ModRelics.VEGVISIR.get()));
        GuiGraphics gui = HOST.frame(0).gui();
        // Only the Vegvisir is drawn as an item, inside the relic slot frame checked next.
        assertEquals(List.of(ModRelics.VEGVISIR.get()), gui.items.stream().map(ItemStack::getItem).toList());
        assertTrue(gui.blits.stream().anyMatch(b -> b.texture().equals(TensuraRagnarok.id("textures/gui/relic_slot.png"))));
        // One relic: no "i/N" counter.
        assertTrue(gui.strings.isEmpty());
        // Empties the charm slot so later tests on the shared client player see no relic.
        CuriosApi.getCuriosInventory(mc.player).orElseThrow().setEquippedCurio("charm", 0, ItemStack.EMPTY);
    }
}
