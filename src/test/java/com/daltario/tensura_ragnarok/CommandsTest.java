/*
 * Runs /ragnarok subcommands as console text on the booted host and compares the single reply each
 * one returns. It then checks the effect on the player directly: the Herald skill's Awakened tag,
 * True Name trial state and max EP.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /ragnarok typed at the host's console, through the registered command tree. */
class CommandsTest {
    /**
     * Shared by all tests in this class; each test logs in a differently named player.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /**
     * Fails unless the command produced exactly one reply, naming the command in the message, then
     * returns the reply's plain text.
     */
    private static String reply(String command) {
        List<Component> replies = HOST.run(command);
        assertEquals(1, replies.size(), command);
        return replies.get(0).getString();
    }

    @Test
    void versionReplies() {
        assertEquals("Tensura Ragnarok is loaded.", reply("ragnarok version"));
    }

    @Test
    void heraldAwakensAndSealsOnlyAHolder() {
        ServerPlayer player = HOST.login("Herald");
        // Before the skill is learned, the command is refused with this reply.
        assertEquals("Herald doesn't have Ragnarok's Herald.", reply("ragnarok herald awaken Herald"));
        SkillAPI.getSkillsFrom(player).learnSkill(UniqueSkills.RAGNAROKS_HERALD.get());
        // Fetched once; the commands change this same instance's tag, so reading it after each
        // command shows the change.
        ManasSkillInstance herald = SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.RAGNAROKS_HERALD.get()).orElseThrow();
        assertEquals("Awakened Ragnarok's Herald for Herald.", reply("ragnarok herald awaken Herald"));
        assertTrue(herald.getOrCreateTag().getBoolean("Awakened"));
        assertEquals("Sealed Ragnarok's Herald for Herald.", reply("ragnarok herald seal Herald"));
        assertFalse(herald.getOrCreateTag().getBoolean("Awakened"));
    }

    @Test
    void trueNameSubcommands() {
        ServerPlayer player = HOST.login("Named");
        assertEquals("Named True Name done: false, currently in trial: false", reply("ragnarok truename status Named"));
        assertEquals("Started the True Name Trial for Named.", reply("ragnarok truename start Named"));
        assertTrue(TrueNameTrial.isInTrial(player));
        // A second start while the player is already in the trial is refused.
        assertEquals("Could not start the trial for Named.", reply("ragnarok truename start Named"));
        double ep = EnergyHelper.getMaxEP(player);
        assertEquals("Granted True Name reward (3x EP) to Named.", reply("ragnarok truename complete Named"));
        // Complete triples max EP; the 1e-6 tolerance absorbs floating-point error.
        assertEquals(ep * 3, EnergyHelper.getMaxEP(player), 1e-6);
        // Completing marks the trial done but does not end it, so the player is still in the
        // trial.
        assertEquals("Named True Name done: true, currently in trial: true", reply("ragnarok truename status Named"));
        assertEquals("Reset True Name completion for Named.", reply("ragnarok truename reset Named"));
        // Reset clears the done flag checked here.
        assertFalse(TrueNameTrial.hasDone(player));
    }

    @Test
    void unknownPlayerGetsBrigadiersError() {
        // An unknown name gets Brigadier's player-argument error as the single reply.
        assertEquals("No player was found", reply("ragnarok truename status Nobody"));
    }
}
