// Stand-in for Tensura's OverlayElement: a HUD element's scale and vertical position (settable by the host).
package io.github.manasmods.tensura.client.screen.widgets;

public class OverlayElement {
    private float scale;
    private float posY;

    public OverlayElement(float scale, float posY) {
        this.scale = scale;
        this.posY = posY;
    }

    public float getScale() {
        return scale;
    }

    public float getPosY() {
        return posY;
    }
}
