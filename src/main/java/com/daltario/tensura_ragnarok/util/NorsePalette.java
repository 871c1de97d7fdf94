package com.daltario.tensura_ragnarok.util;

import net.minecraft.util.Mth;

/**
 * One palette per Norse figure: a bright "core", a mid "glow" and a dark "deep" colour.
 */
public final class NorsePalette {
    private NorsePalette() {
    }

    /**
     * Each id is a row index into TABLE, so these values must follow the table's row order.
     */
    public static final int THOR = 0;
    public static final int FENRIR = 1;
    public static final int BALDUR = 2;
    public static final int TYR = 3;
    public static final int JORMUNGANDR = 4;
    public static final int HEIMDALL = 5;
    public static final int LOKI = 6;
    public static final int ODIN = 7;
    public static final int FAFNIR = 8;
    public static final int FREYA = 9;
    public static final int YMIR = 10;
    public static final int SURTR = 11;
    public static final int MIMIR = 12;
    public static final int HEL = 13;
    public static final int NJORD = 14;
    public static final int SIGURD = 15;
    public static final int ANGRBODA = 16;
    public static final int RATATOSKR = 17;

    /**
     * Turns 0-255 channels into 0-1 floats, e.g. c(255, 90, 70) gives about {1.0, 0.353, 0.275}.
     */
    private static float[] c(int r, int g, int b) {
        return new float[]{r / 255f, g / 255f, b / 255f};
    }

    /** {core, glow, deep} per entry, indexed by the constants above. */
    private static final float[][][] TABLE = {
            {c(226, 238, 252), c(92, 136, 192), c(30, 74, 140)},   // Thor - storm silver
            {c(255, 90, 70), c(112, 72, 176), c(66, 18, 128)},     // Fenrir - soul crimson
            {c(255, 250, 232), c(216, 192, 126), c(206, 164, 62)}, // Baldur - dawn gold
            {c(255, 224, 176), c(226, 96, 72), c(124, 44, 32)},    // Tyr - sacrifice ember
            {c(216, 255, 132), c(100, 224, 152), c(32, 112, 84)},  // Jormungandr - toxic emerald
            {c(250, 250, 255), c(170, 150, 240), c(70, 60, 130)},  // Heimdall - bifrost (hue drifts)
            {c(226, 255, 188), c(122, 202, 54), c(150, 80, 220)},  // Loki - fae green + trickster violet
            {c(255, 255, 255), c(150, 170, 225), c(50, 70, 130)},  // Odin - all-seeing ice
            {c(255, 226, 130), c(236, 186, 64), c(110, 170, 40)},  // Fafnir - hoard gold + venom
            {c(255, 238, 220), c(255, 170, 110), c(214, 84, 118)}, // Freya - starlight rose
            {c(246, 252, 255), c(150, 200, 232), c(92, 166, 224)}, // Ymir - rime blue
            {c(255, 238, 156), c(255, 134, 34), c(152, 40, 6)},    // Surtr - eternal flame
            {c(244, 224, 136), c(124, 206, 214), c(42, 104, 124)}, // Mimir - elder teal
            {c(190, 240, 200), c(190, 195, 185), c(70, 110, 85)},  // Hel - grave pallor
            {c(208, 240, 255), c(64, 168, 224), c(18, 70, 130)},   // Njord - tempest azure
            {c(232, 204, 255), c(160, 72, 245), c(58, 16, 112)},   // Sigurd - hero plum
            {c(240, 130, 150), c(160, 24, 64), c(50, 6, 28)},      // Angrboda/Helheim - activated crimson
            {c(255, 228, 176), c(234, 122, 40), c(150, 56, 14)},   // Ratatoskr - leaf fall
    };

    /** The live palette for a figure at the given time (Heimdall cycles his rainbow). {@code [core, glow, deep]}. */
    public static float[][] of(int id, float time) {
        // Out-of-range ids are clamped, so a negative id gets Thor's row and anything past 17 gets
        // Ratatoskr's, instead of throwing.
        float[][] base = TABLE[Mth.clamp(id, 0, TABLE.length - 1)];
        if (id != HEIMDALL) {
            // This returns the shared table rows, not copies, so writing into them changes the
            // palette for every later caller.
            return base;
        }
        // Glow and deep are one hue a third of a cycle apart. At time 100 the hues are 0.2 and
        // 0.53, and the cycle repeats every ~83 time units.
        return new float[][]{base[0], hue(time * 0.012f), hue(time * 0.012f + 0.33f)};
    }

    public static float[] glow(int id) {
        return TABLE[Mth.clamp(id, 0, TABLE.length - 1)][1];
    }

    public static float[] core(int id) {
        return TABLE[Mth.clamp(id, 0, TABLE.length - 1)][0];
    }

    /** A full-bright hue cycle for Heimdall's rainbow. */
    public static float[] hue(float t) {
        // Only the fractional part of t is used, so the hue wraps every 1.0 and negative t still
        // lands in 0-1.
        int rgb = Mth.hsvToRgb(t - (float) Math.floor(t), 0.62f, 1.0f);
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
    }

    /** The palette glow packed as an ARGB colour. */
    public static int argb(int id, int alpha) {
        float[] g = glow(id);
        // Channels are truncated, not rounded. Alpha must stay within 0-255, because higher bits
        // shift out past bit 31.
        return (alpha << 24) | ((int) (g[0] * 255f) << 16) | ((int) (g[1] * 255f) << 8) | (int) (g[2] * 255f);
    }
}
