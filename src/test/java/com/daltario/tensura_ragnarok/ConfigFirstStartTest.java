/*
 * Boots the server once on an empty config/ and checks the default files it writes and the pool
 * entries it adds to Tensura's reincarnation config. It also provides clearConfig and read, which
 * ConfigChangedTest uses to reset and inspect the same directory. The order is clear, then boot,
 * then read the files.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.ExampleServer;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A first start (no config/ yet) writes the three config files with their defaults, and they drive the mod. */
class ConfigFirstStartTest {
    @BeforeAll
    static void firstStart() {
        // Clearing before the boot is what makes this a first start. The booted host is not kept,
        // because the test reads only files and ConfigRegistry.
        clearConfig();
        ExampleServer.boot(true);
    }

    /** Deletes config/ in the working directory (target/test-run), as on a fresh game directory. */
    static void clearConfig() {
        // A missing config/ gives an empty stream, so clearing twice is harmless. Reverse order
        // puts config/a/b before config/a, so each folder is empty by the time it is deleted.
        // File::delete's result is dropped, so a failed delete goes unnoticed.
        try (Stream<Path> files = Files.exists(Path.of("config")) ? Files.walk(Path.of("config")) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of("config", file + ".json"))).getAsJsonObject();
    }

    @Test
    void writesTheDefaultsAndJoinsTheReincarnationPool() throws IOException {
        assertTrue(read("tensura_ragnarok/general").getAsJsonObject("General").get("joinReincarnationPool").getAsBoolean());
        JsonObject uniques = read("tensura_ragnarok/ability/skill/unique_config");
        assertEquals(1.0, uniques.getAsJsonObject("Global").get("cooldownMultiplier").getAsDouble());
        assertEquals(1.0, uniques.getAsJsonObject("FafnirsBane").get("costMultiplier").getAsDouble());
        assertEquals(90.0, read("tensura_ragnarok/race/ashborn_config").getAsJsonObject("Einherjar").get("maxHealth").getAsDouble());
        // joinReincarnationPool is on: the 18 unique skills and the Ashborn went into Tensura's pools, and were saved.
        ReincarnationConfig pool = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // Only ids in the mod's namespace are counted, so any other skills in the list don't
        // affect the 18.
        assertEquals(18, pool.Skills.startingSkills.stream().filter(id -> id.startsWith(TensuraRagnarok.MODID + ":")).count());
        // Equal sizes in memory and in the file show the merged list was saved, not only held.
        assertEquals(pool.Skills.startingSkills.size(), read("tensura/reincarnation_config").getAsJsonObject("Skills")
                .getAsJsonArray("startingSkills").size());
        for (List<String> races : List.of(pool.Races.startingRaces, pool.Races.randomRaces, pool.Races.reincarnationRaces,
                pool.Races.reincarnationRandomRaces)) {
            // Each of the four race lists must hold the Ashborn and nothing else.
            assertEquals(List.of("tensura_ragnarok:ashborn"), races);
        }
    }
}
