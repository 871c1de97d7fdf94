// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinate for "no hurt/white flash".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** u 0, v 10 packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
