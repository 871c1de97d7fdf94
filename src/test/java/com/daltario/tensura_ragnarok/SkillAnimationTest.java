/*
 * Sends the play and stop animation payloads from the server and reads what the client's player
 * animation data holds under the "skill_layer" id. It covers the caster, an unknown animation
 * name, a stop, and a second player seen from this client. The checks follow each payload with no
 * tick between them, so the change must show on the client at once.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltario.tensura_ragnarok.network.RagnarokNetwork;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import example.ExampleServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Skill animations play and stop on the players' animation layer (playerAnimator loaded). */
class SkillAnimationTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    private static final ServerPlayer DEV = HOST.login("Dev");

    /**
     * Gives the name of the keyframe animation running on the player's skill layer, or null when
     * none runs. The layer must already be registered, because a null layer fails at
     * `getAnimation`; an animation that is not a KeyframeAnimationPlayer fails the cast.
     */
    private static String playing(AbstractClientPlayer player) {
        ModifierLayer<?> layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(player)
                .get(TensuraRagnarok.id("skill_layer"));
        return layer.getAnimation() == null ? null : ((KeyframeAnimationPlayer) layer.getAnimation()).getData().getName();
    }

    @Test
    void animationsPlayAndStopOnTheCasterAsTheClientSeesIt() {
        Minecraft mc = Minecraft.getInstance();
        RagnarokNetwork.playAnimation(DEV, "odin_eye");
        assertEquals("odin_eye", playing(mc.player));
        // An unknown name leaves the running animation; a stop fades it out.
        RagnarokNetwork.playAnimation(DEV, "no_such_move");
        assertEquals("odin_eye", playing(mc.player));
        RagnarokNetwork.stopAnimation(DEV);
        assertNull(playing(mc.player));

        // Another caster is animated on this client too, once the client has it in its level.
        ServerPlayer thor = HOST.login("Thor");
        // The tick lets the client add Thor's entity to its level; without it, `getEntity` below
        // would find nothing to animate.
        HOST.tick(1);
        RagnarokNetwork.playAnimation(thor, "thor_javelin");
        // The client entity is looked up by the server-side id, and Thor's animation leaves the
        // local player's stopped layer untouched.
        assertEquals("thor_javelin", playing((AbstractClientPlayer) mc.level.getEntity(thor.getId())));
        assertNull(playing(mc.player));
    }
}
