// Stand-in for playerAnimator's FirstPersonMode: how a player animation shows in first person.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    THIRD_PERSON_MODEL
}
