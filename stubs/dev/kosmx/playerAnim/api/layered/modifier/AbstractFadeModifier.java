// Stand-in for playerAnimator's AbstractFadeModifier: a blend between two animations over some ticks.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected final Ease ease;

    protected AbstractFadeModifier(int length, Ease ease) {
        this.length = length;
        this.ease = ease;
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        // Blends nothing; playerAnimator's version returns an eased alpha over progress.
        return new AbstractFadeModifier(length, ease) {
        };
    }
}
