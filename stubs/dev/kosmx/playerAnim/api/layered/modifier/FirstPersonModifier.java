// Stand-in for playerAnimator's FirstPersonModifier: how the animation shows in first person.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

public class FirstPersonModifier extends AbstractModifier {
    public enum FirstPersonConfigEnum {
        ENABLE_BOTH_ARMS
    }

    /**
     * Never read here; playerAnimator's modifier reports them to first-person rendering.
     */
    private FirstPersonMode mode;
    private FirstPersonConfigEnum config;

    public void setCurrentFirstPersonMode(FirstPersonMode mode) {
        this.mode = mode;
    }

    public void setCurrentFirstPersonConfig(FirstPersonConfigEnum config) {
        this.config = config;
    }
}
