// Stand-in for Minecraft's FastColor: packing and unpacking of ARGB colour ints.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    /**
     * Has no alpha accessor, unlike the game's ARGB32, which also unpacks the top byte.
     */
    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
