/*
 * Lays out a centred name box and a confirm button. The button routes through confirm, which sends
 * the name and closes the screen only when the trimmed text is non-empty. Drawing happens in two
 * layers: renderBackground blits a 256x176 panel centred on screen, and render draws the widgets,
 * then the red title over them. The game keeps running while the screen is open.
 */
package com.daltario.tensura_ragnarok.client.screen;

import com.daltario.tensura_ragnarok.TensuraRagnarok;
import com.daltario.tensura_ragnarok.network.TrueNameSubmitPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The True Name screen: a single text field whose trimmed, non-empty value is
 * sent to the server. It cannot be closed with ESC.
 */
public class TrueNameScreen extends Screen {

    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            TensuraRagnarok.MODID, "textures/gui/true_name_background.png");
    private static final int BG_W = 256;
    private static final int BG_H = 176;

    private EditBox nameBox;

    public TrueNameScreen() {
        super(Component.literal("True Name"));
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;

        this.nameBox = new EditBox(this.font, cx - 90, cy - 12, 180, 20, Component.empty());
        // The limit is checked before trimming, so leading or trailing spaces use up part of the
        // 10 characters.
        this.nameBox.setMaxLength(10);
        this.nameBox.setHint(Component.literal("the name to carve").withStyle(ChatFormatting.DARK_GRAY));
        this.addRenderableWidget(this.nameBox);
        // With initial focus set, typing goes straight into the box without a click.
        this.setInitialFocus(this.nameBox);

        this.addRenderableWidget(Button.builder(Component.literal("Carve It"), b -> this.confirm())
                .bounds(cx - 60, cy + 28, 120, 20).build());
    }

    private void confirm() {
        String name = this.nameBox.getValue().trim();
        if (!name.isEmpty()) {
            PacketDistributor.sendToServer(new TrueNameSubmitPayload(name));
            // On blank input nothing is sent and the screen stays open; since ESC is disabled,
            // this button is the only way out shown here.
            this.onClose();
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // This centres the panel: on an 854-wide screen, x is (854 - 256) / 2 = 299.
        int x = (this.width - BG_W) / 2;
        int y = (this.height - BG_H) / 2;
        // The whole 256x176 texture is copied at 1:1 size, with UV origin 0,0.
        graphics.blit(BACKGROUND, x, y, 0.0F, 0.0F, BG_W, BG_H, BG_W, BG_H);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and widgets first, so the title drawn afterwards sits
        // on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, Component.literal("Carve Your True Name")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                this.width / 2, this.height / 2 - 55, 0xFFFFFF);
    }

    /** No escape. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
