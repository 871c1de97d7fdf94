/*
 * Adds a True Name Trial button to Tensura's main screen while the server reports the player as
 * eligible, and turns boss music on and off. register must be called for onScreenInit to run at
 * all. update stores the eligibility and resizes an open MainScreen, which re-runs its init so the
 * button is added or dropped immediately. Clicking the button sends a start payload to the server.
 */
package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.client.screen.TrueNameScreen;
import com.daltario.tensura_ragnarok.network.TrueNameStartPayload;

import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class TrueNameClient {
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(TensuraRagnarok.MODID, "textures/gui/main/true_name_awaken.png");
    private static final int PANEL_W = 256;
    private static final int PANEL_H = 163;
    private static final int SIZE = 36;
    /**
     * The offsets are measured from the top-left of a 256x163 panel centred on screen. On a
     * 480x270 screen the button lands at x = 112 - 50 = 62 and y = 53 + 71 = 124.
     */
    private static final int OFFSET_X = -50;
    private static final int OFFSET_Y = 71;

    public static boolean eligible = false;
    private static BossMusicInstance music;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(TrueNameClient::onScreenInit);
    }

    public static void update(boolean e) {
        eligible = e;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof MainScreen s)
            s.resize(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    public static void openScreen() {
        Minecraft.getInstance().setScreen(new TrueNameScreen());
    }

    /**
     * A new instance is created only when none is playing, so repeated calls don't stack tracks,
     * while a track that has finished gets replaced. Stopping also clears the reference.
     */
    public static void setMusic(boolean on) {
        Minecraft mc = Minecraft.getInstance();
        if (on) {
            if (music == null || !mc.getSoundManager().isActive(music)) {
                music = new BossMusicInstance();
                mc.getSoundManager().play(music);
            }
        } else if (music != null) {
            mc.getSoundManager().stop(music);
            music = null;
        }
    }

    private static void onScreenInit(ScreenEvent.Init.Post e) {
        // Only the main screen gets the button, and only while eligible, since any other screen or
        // state returns here.
        if (!(e.getScreen() instanceof MainScreen s) || !eligible) return;
        int x = (s.width - PANEL_W) / 2;
        int y = (s.height - PANEL_H) / 2;
        SpriteButton btn = new SpriteButton(x + OFFSET_X, y + OFFSET_Y);
        btn.setTooltip(Tooltip.create(Component.literal("Answer the Norns: True Name Trial")
                .withStyle(ChatFormatting.RED)));
        e.addListener(btn);
    }

    private static class SpriteButton extends Button {

        SpriteButton(int x, int y) {
            super(x, y, SIZE, SIZE, Component.empty(),
                    b -> PacketDistributor.sendToServer(TrueNameStartPayload.INSTANCE), Button.DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
            // Scales the full 128x128 texture down into the 36-pixel button; no label or separate
            // hover look is drawn.
            g.blit(ICON, getX(), getY(), SIZE, SIZE, 0, 0, 128, 128, 128, 128);
        }
    }
}
