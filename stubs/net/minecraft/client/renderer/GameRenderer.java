// Stand-in for Minecraft's GameRenderer: only the core position-colour shader slot (no shaders are loaded here).
package net.minecraft.client.renderer;

public class GameRenderer {
    /** Set when the host loads core shaders; null until then, as in the game before loading. */
    public static ShaderInstance positionColorShader;

    /**
     * The field is public here so a host can set it; the game keeps it private and fills it when
     * it reloads shaders.
     */
    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }
}
