// Stand-in for Minecraft's GuiGraphics: no GL; keeps every fill, blit, string and item drawn in plain lists.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final float[] color = {1F, 1F, 1F, 1F};
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Text> strings = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    /** Each item tooltip drawn, with the frame colours its listeners left. */
    public final List<RenderTooltipEvent.Color> tooltips = new ArrayList<>();

    public record Fill(int x0, int y0, int x1, int y1, int argb) {
    }

    /** A texture drawn at (x, y) with the given size and the shader colour in force then (r, g, b, a). */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float[] color) {
    }

    public record Text(String text, int x, int y, int argb) {
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills.add(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), argb));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        // The u, v and texture size are ignored, so which part of the texture was drawn is not
        // recorded.
        blits.add(new Blit(texture, x, y, width, height, color.clone()));
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height, color.clone()));
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
                     int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height, color.clone()));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /** An item's tooltip at the mouse; NeoForge lets listeners colour its frame (the game's default colours first). */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only RenderTooltipEvent.Color is posted, while NeoForge first posts the cancellable Pre
        // event, which can stop the tooltip altogether.
        tooltips.add(NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(stack, 0xF0100010, 0x505000FF, 0x5028007F)));
    }

    /** Returns the x just past the text, as the game does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(new Text(text, x, y, color));
        // With dropShadow set, the game's version returns one more than this.
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawString(font, s, x - font.width(s) / 2, y, color, true);
    }
}
