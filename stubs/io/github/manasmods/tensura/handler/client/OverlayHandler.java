// Stand-in for Tensura's OverlayHandler: the ability bar's HUD element and which screen side each element sits on.
package io.github.manasmods.tensura.handler.client;

import io.github.manasmods.tensura.client.screen.widgets.OverlayElement;
import java.util.HashSet;
import java.util.Set;

public final class OverlayHandler {
    /** The ability slot row: full scale, 10 px from the top. */
    public static final OverlayElement ABILITIES_LAYER = new OverlayElement(1.0F, 10.0F);
    /** Elements drawn on the right; every other element is on the left. */
    public static final Set<Integer> RIGHT_SIDE = new HashSet<>();

    private OverlayHandler() {
    }

    public static boolean isLeftSide(int element) {
        return !RIGHT_SIDE.contains(element);
    }
}
