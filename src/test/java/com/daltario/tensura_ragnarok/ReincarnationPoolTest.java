/*
 * Checks that a server start adds the mod's unique skills and the Ashborn to Tensura's
 * reincarnation config, and that the file is written back only when a list changed. A static block
 * seeds the config file on disk before the shared example server boots, so the first test sees the
 * lists exactly as that boot left them. The second test posts further server-start events itself
 * and rewrites the file between them, then reads the file back to tell whether anything was saved.
 * Both tests read and change the same config objects from the registry, so each step builds on the
 * one before.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltario.tensura_ragnarok.config.RagnarokConfigs;

import example.ExampleServer;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * At server start ReincarnationPool puts the mod's unique skills and the Ashborn in Tensura's reincarnation lists.
 * The second test starts further worlds on the state the boot left, so the tests run in name order.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ReincarnationPoolTest {
    private static final Path POOL = Path.of("config", "tensura", "reincarnation_config.json");

    static {
        // Clearing comes before the seeding write, and the boot comes after it, so the boot reads
        // only the lists seeded here.
        ConfigFirstStartTest.clearConfig();
        // Tensura's own ids, a doubled entry, one of the mod's skills and the Ashborn in one race list already.
        write("{\"Skills\": {\"startingSkills\": [\"tensura:a\", \"tensura_ragnarok:thunderlord\", \"tensura:a\"]},"
                + " \"Races\": {\"startingRaces\": [\"tensura:human\", \"tensura_ragnarok:ashborn\"]}}");
        // The boot runs inside the static block, so the merge has already run by the time either
        // test starts.
        ExampleServer.boot(true);
    }

    /**
     * Any I/O failure becomes an unchecked exception, so a failed seed stops class setup instead
     * of letting the tests run on a stale file.
     */
    private static void write(String json) {
        try {
            Files.createDirectories(POOL.getParent());
            Files.writeString(POOL, json);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another world started in the same game: the server start the pool listens to. */
    private static String restart() throws IOException {
        // Posting on the global bus reaches the pool's listener as a real start would; the file is
        // read afterwards so the caller can see whether the listener saved.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        return Files.readString(POOL);
    }

    @AfterAll
    static void restoreDefaults() {
        ConfigFirstStartTest.clearConfig();
    }

    @Test
    void aStartCompletesTheListsAndSavesThem() throws IOException {
        ReincarnationConfig pool = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // The doubled "tensura:a" is gone and thunderlord keeps its place, so the first mod skill
        // not yet listed follows right after it: entries are appended without reordering what was
        // there.
        assertEquals(List.of("tensura:a", "tensura_ragnarok:thunderlord", "tensura_ragnarok:unchained_fury"),
                pool.Skills.startingSkills.subList(0, 3));
        assertEquals(19, pool.Skills.startingSkills.size());
        // The Ashborn was already in startingRaces, so that list is left as it was and does not
        // get a second copy.
        assertEquals(List.of("tensura:human", "tensura_ragnarok:ashborn"), pool.Races.startingRaces);
        assertEquals(List.of("tensura_ragnarok:ashborn"), pool.Races.reincarnationRandomRaces);
        assertEquals(19, ConfigFirstStartTest.read("tensura/reincarnation_config").getAsJsonObject("Skills")
                .getAsJsonArray("startingSkills").size());
    }

    @Test
    void savedOnlyWhenSomethingChanged() throws IOException {
        ReincarnationConfig pool = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // Nothing to add: the file is left as it is.
        write("{}");
        // The listener works on the in-memory config, which already holds everything, so the "{}"
        // on disk is not overwritten.
        assertEquals("{}", restart());
        // Only a race list lacks the Ashborn: saved.
        pool.Races.randomRaces.clear();
        restart();
        assertEquals(List.of("tensura_ragnarok:ashborn"), pool.Races.randomRaces);
        assertEquals(1, ConfigFirstStartTest.read("tensura/reincarnation_config").getAsJsonObject("Races")
                .getAsJsonArray("randomRaces").size());
        // Switched off with nothing of the mod's left to take out: not saved either.
        RagnarokConfigs.general().General.joinReincarnationPool = false;
        // This start takes the mod's entries out and saves. The "{}" written next then shows that
        // a later switched-off start, with nothing left to remove, does not save.
        restart();
        write("{}");
        assertEquals("{}", restart());
        // Only Tensura's own ids remain, and the doubled entry stays gone.
        assertEquals(List.of("tensura:a"), pool.Skills.startingSkills);
        assertEquals(List.of("tensura:human"), pool.Races.startingRaces);
    }
}
