/*
 * Checks that edited config values are read on the next boot and change what the mod does. The
 * static initializer wipes config/, writes four JSON files with non-default values, and only then
 * boots the server, so the first read of each file sees the edited values. One test reads the
 * reincarnation pool back, both in memory and on disk. The other logs in a player, gives it the
 * race and presses a skill, so the stats and multipliers can be measured. config/ is shared with
 * the other test classes through ConfigFirstStartTest, so it is wiped again after these tests.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Values changed in the config files are read back on the next start and change what the mod does. */
class ConfigChangedTest {
    private static final ExampleServer HOST;

    static {
        // Clearing first means no file left by an earlier class survives; only the four files
        // written below exist when the server starts.
        ConfigFirstStartTest.clearConfig();
        write("tensura_ragnarok/general", "{\"General\": {\"joinReincarnationPool\": false}}");
        write("tensura_ragnarok/ability/skill/unique_config",
                "{\"Global\": {\"cooldownMultiplier\": 2.0}, \"FafnirsBane\": {\"costMultiplier\": 3.0}}");
        // Aura and magicule each have equal min and max, so their starting values are exact: 2000
        // and 3000. The second test expects a maximum health of 30 with maxHealth set to 10 here.
        write("tensura_ragnarok/race/ashborn_config", "{\"Einherjar\": {\"minAura\": 2000, \"maxAura\": 2000,"
                + " \"minMagicule\": 3000, \"maxMagicule\": 3000, \"maxHealth\": 10}}");
        // A pool from a start with joinReincarnationPool on, next to an id of Tensura's own.
        write("tensura/reincarnation_config", "{\"Skills\": {\"startingSkills\": [\"tensura:x\", \"tensura_ragnarok:thunderlord\"]},"
                + " \"Races\": {\"startingRaces\": [\"tensura_ragnarok:ashborn\"]}}");
        // Booting must come after every write, because the files are read at start; anything
        // written later would not be seen until the next boot.
        HOST = ExampleServer.boot(true);
    }

    private static void write(String file, String json) {
        try {
            Path path = Path.of("config", file + ".json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, json);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next test class starts from the defaults again. */
    @AfterAll
    static void restoreDefaults() {
        ConfigFirstStartTest.clearConfig();
    }

    @Test
    void poolSwitchedOffTakesTheModsIdsOut() throws IOException {
        // With joinReincarnationPool off, the mod's own ids leave the pool. The two skills shrink
        // to ["tensura:x"], and the lone Ashborn entry leaves an empty race list. The file check
        // shows the trimmed list was also written back to disk.
        ReincarnationConfig pool = ConfigRegistry.getConfig(ReincarnationConfig.class);
        assertEquals(List.of("tensura:x"), pool.Skills.startingSkills);
        assertEquals(List.of(), pool.Races.startingRaces);
        assertEquals("[\"tensura:x\"]", ConfigFirstStartTest.read("tensura/reincarnation_config")
                .getAsJsonObject("Skills").getAsJsonArray("startingSkills").toString());
    }

    @Test
    void raceStatsAndSkillMultipliersFollowTheFiles() {
        ServerPlayer player = HOST.login("Configured");
        RaceAPI.getRaceFrom(player).setRace(RagnarokRaces.EINHERJAR.get());
        assertEquals(30.0F, player.getMaxHealth());
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        assertEquals(2000.0, energy.getAura());
        assertEquals(3000.0, energy.getMagicule());
        // Linden Guard (mode 2) costs 300 magicule and 300 aura with a 7-tick cooldown: x3 cost, x2 cooldown here.
        SkillAPI.getSkillsFrom(player).learnSkill(UniqueSkills.FAFNIRS_BANE.get());
        ManasSkillInstance bane = SkillAPI.getSkillsFrom(player).getSkill(UniqueSkills.FAFNIRS_BANE.get()).orElseThrow();
        // Mode 2 with cost ×3 and cooldown ×2 gives aura 2000 − 300×3 = 1100, magicule 3000 − 900
        // = 2100, and a cooldown of 7×2 = 14 ticks.
        bane.onPressed(player, 0, 2);
        assertEquals(1100.0, energy.getAura());
        assertEquals(2100.0, energy.getMagicule());
        assertEquals(14, bane.getCoolDown(2));
    }
}
