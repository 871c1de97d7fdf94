/*
 * Turns translated text into tooltip lines. Each helper appends styled components to the caller's
 * list in order. Lore, body, paragraph and bullet text first becomes a plain string, then goes
 * through the greedy wrap, so the wrapping counts characters and styling inside a translation is
 * lost. The public styles are shared colours for callers building their own lines.
 */
package com.daltario.tensura_ragnarok.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Shared tooltip styles and helpers for Ragnarok items: lore, kind lines, {@code •} boons and
 * {@code •} costs, titles and paragraphs, wrapped by hand.
 */
public final class RagnarokTooltip {

    /**
     * The width counts characters, not pixels. Indented and bulleted text wraps at 42, so with its
     * two-character prefix every line fits in 44.
     */
    private static final int WIDTH = 44;

    public static final Style LORE    = Style.EMPTY.withColor(TextColor.fromRgb(0xA89BC4)).withItalic(true);
    public static final Style KIND    = Style.EMPTY.withColor(TextColor.fromRgb(0x7D7D8C));
    public static final Style TEXT    = Style.EMPTY.withColor(ChatFormatting.GRAY);
    public static final Style FADED   = Style.EMPTY.withColor(ChatFormatting.DARK_GRAY);
    public static final Style BOON    = Style.EMPTY.withColor(TextColor.fromRgb(0x7BD88F));
    public static final Style COST    = Style.EMPTY.withColor(TextColor.fromRgb(0xE07070));
    public static final Style COST_TEXT = Style.EMPTY.withColor(TextColor.fromRgb(0xC9A0A0));

    private RagnarokTooltip() {}

    /** Adds the translated lore text, wrapped, in the lore style. */
    public static void lore(List<Component> out, String translationKey) {
        for (String line : wrap(Component.translatable(translationKey).getString(), WIDTH)) {
            out.add(Component.literal(line).withStyle(LORE));
        }
    }

    /** Adds a one-line descriptor in the kind style. */
    public static void kind(List<Component> out, Component descriptor) {
        // KIND is set on an empty parent, so the descriptor inherits it, while parts of the
        // descriptor with their own colour keep that colour.
        out.add(Component.empty().append(descriptor).withStyle(KIND));
    }

    /** Adds a blank line. */
    public static void gap(List<Component> out) {
        out.add(Component.empty());
    }

    public static void boon(List<Component> out, String translationKey) {
        bullet(out, "• ", BOON, translationKey, TEXT);
    }

    public static void cost(List<Component> out, String translationKey) {
        bullet(out, "• ", COST, translationKey, COST_TEXT);
    }

    /** Adds a heading: a symbol and a bold name, with an optional faded tail. */
    public static void title(List<Component> out, String symbol, Component name, Style symbolStyle, Component tail) {
        MutableComponent line = Component.literal(symbol).withStyle(symbolStyle)
                .append(name.copy().withStyle(symbolStyle.withBold(true)));
        if (tail != null) {
            // The two spaces and the tail sit under one literal styled FADED, so the tail inherits
            // the faded colour unless it sets its own.
            line.append(Component.literal("  ").append(tail).withStyle(FADED));
        }
        out.add(line);
    }

    public static void body(List<Component> out, String translationKey, Style style) {
        paragraph(out, List.of(translationKey), style);
    }

    /**
     * One block of body text: the translated keys joined with spaces, wrapped together and indented.
     */
    public static void paragraph(List<Component> out, List<String> keys, Style style) {
        StringBuilder composed = new StringBuilder();
        for (String key : keys) {
            // A space goes only between keys, so the text never starts with one. The keys "a" and
            // "b" give "A B", wrapped as one block.
            if (composed.length() > 0) composed.append(' ');
            composed.append(Component.translatable(key).getString());
        }
        for (String line : wrap(composed.toString(), WIDTH - 2)) {
            out.add(Component.literal("  " + line).withStyle(style));
        }
    }

    private static void bullet(List<Component> out, String marker, Style markerStyle, String translationKey, Style textStyle) {
        List<String> lines = wrap(Component.translatable(translationKey).getString(), WIDTH - 2);
        for (int i = 0; i < lines.size(); i++) {
            // Only the first line gets the marker. Later lines get two spaces, so they line up
            // under the first line's text.
            out.add(Component.literal(i == 0 ? marker : "  ").withStyle(markerStyle)
                    .append(Component.literal(lines.get(i)).withStyle(textStyle)));
        }
    }

    /** Greedy word wrap at spaces. */
    static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // For example, at width 10 the words "alpha beta gamma" wrap as follows. Adding "beta"
            // gives 5+1+4=10, which is not over 10, so it stays on the line. Adding "gamma" would
            // give 16, so the line is flushed, giving "alpha beta" and "gamma". A word longer than
            // the width is never split and sits alone on its line.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // For empty text the split gives one empty word and the line stays empty, so no line is
        // returned and nothing is added.
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }
}
