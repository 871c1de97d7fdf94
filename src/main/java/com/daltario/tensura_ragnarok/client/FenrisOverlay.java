package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Red "veins" overlay painted over everything whenever the player has Fenrir's Form. Purely a
 * client cue for the transformation; it does not affect gameplay.
 */
public final class FenrisOverlay {
    private static final ResourceLocation VEINS =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/overlay/red_veins.png");

    private FenrisOverlay() {
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn with no player, while the GUI is hidden, or without Fenrir's Form.
        if (player == null || mc.options.hideGui || !player.hasEffect(ModEffects.FENRIS_FORM)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // A slow pulse rather than a flat tint.
        float pulse = 0.82f + 0.18f * Mth.sin((player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.11f);

        // Alpha swings with pulse: 42 × 0.64 ≈ 26 at the dimmest and 42 at the brightest, out of
        // 255. It is shifted into the top byte above the 0x5A0008 red.
        g.fill(0, 0, w, h, ((int) (42 * pulse) << 24) | 0x5A0008);
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, 0.85f * pulse);
        g.blit(VEINS, 0, 0, 0, 0f, 0f, w, h, w, h);
        // Put the shader colour back to opaque white so GUI drawn after this isn't tinted or
        // faded.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
