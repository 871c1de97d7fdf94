/*
 * Paints a full-screen colour flash that fades out after a server payload. handle stores the
 * colour, the length in ticks and the start game time in shared static fields. After each GUI
 * render, the elapsed time including the partial tick sets a quadratically falling alpha until the
 * flash's life runs out.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.network.ScreenFlashPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class ScreenFlash {
    private static int argb;
    private static int life;
    private static long started;

    private ScreenFlash() {}

    public static void handle(ScreenFlashPayload payload) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        argb = payload.argb();
        life = payload.ticks();
        started = Minecraft.getInstance().level.getGameTime();
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (life <= 0 || mc.level == null || mc.options.hideGui) {
            return;
        }
        float delta = mc.level.getGameTime() - started + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // A flash that has run its length, or one whose elapsed time is negative because game time
        // went backwards, is ended by zeroing life.
        if (delta >= life || delta < 0) {
            life = 0;
            return;
        }
        float fade = 1 - delta / life;
        // Squaring the fade makes the flash drop off fast. Halfway through, fade is 0.5 and the
        // alpha is a quarter of the payload's.
        int alpha = (int) ((argb >>> 24) * fade * fade);
        GuiGraphics gui = event.getGuiGraphics();
        gui.fill(0, 0, gui.guiWidth(), gui.guiHeight(), (alpha << 24) | (argb & 0xFFFFFF));
    }
}
