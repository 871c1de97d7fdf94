// Stand-in for playerAnimator's KeyframeAnimation: a loaded player animation, known by its name.
package dev.kosmx.playerAnim.core.data;

/**
 * Only a name here; playerAnimator's class holds keyframes.
 */
public final class KeyframeAnimation {
    private final String name;

    public KeyframeAnimation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "KeyframeAnimation[" + name + "]";
    }
}
