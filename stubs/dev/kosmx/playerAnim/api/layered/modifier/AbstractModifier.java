// Stand-in for playerAnimator's AbstractModifier: a modifier on a ModifierLayer.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;

/**
 * Empty here; playerAnimator's modifier wraps an animation and forwards its calls.
 */
public abstract class AbstractModifier implements IAnimation {
}
