/*
 * Boots the host with "playeranimator" as an extra argument, the case where that library is
 * absent, then checks that the play and stop payloads still reach the client without a skill layer
 * appearing on the local player.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltario.tensura_ragnarok.network.RagnarokNetwork;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import example.ExampleServer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Without playerAnimator installed, no layer is registered and animation payloads change nothing. */
class SkillAnimationAbsentTest {
    /**
     * The extra argument is what sets this class apart from SkillAnimationTest, which boots with
     * `true` alone.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true, "playeranimator");
    private static final ServerPlayer DEV = HOST.login("Dev");

    @Test
    void animationPayloadsAreIgnored() {
        RagnarokNetwork.playAnimation(DEV, "odin_eye");
        RagnarokNetwork.stopAnimation(DEV);
        HOST.tick(1);
        // A null lookup under the "skill_layer" id means no layer was registered, so the payloads
        // had nothing to drive.
        assertNull(PlayerAnimationAccess.getPlayerAssociatedData(Minecraft.getInstance().player)
                .get(TensuraRagnarok.id("skill_layer")));
    }
}
