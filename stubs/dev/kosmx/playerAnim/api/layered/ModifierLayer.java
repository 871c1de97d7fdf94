// Stand-in for playerAnimator's ModifierLayer: holds the animation currently played and its modifiers.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    @Nullable
    private T animation;

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
    }

    /** Switches to {@code newAnimation} (null stops); the fade is the blend a real player would show. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) {
        // fadeModifier is ignored, so the switch is immediate; playerAnimator blends over the
        // fade's length.
        this.animation = newAnimation;
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }
}
