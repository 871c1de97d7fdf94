// Stand-in for playerAnimator's IAnimation: anything that can sit in a player's animation stack.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}
