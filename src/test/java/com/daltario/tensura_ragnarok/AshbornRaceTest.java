/*
 * Checks the Ashborn race line on a booted example server. A player's race is set through RaceAPI
 * and then read back as learned skill ids, vanilla attributes and Tensura's max EP.
 * RaceHelper.evolveRace is then retried as aura, boss kills and the true-hero flag are changed one
 * at a time. Each test logs in its own player, because the server is shared by the whole class.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;

import example.ExampleServer;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.junit.jupiter.api.Test;

/**
 * The four Ashborn tiers in ManasCore's race registry; a tier set through the race API brings its intrinsic skills
 * and its config's stats, and evolving goes to the next tier once its EP, boss and awakening requirements are all met.
 */
class AshbornRaceTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /**
     * Unwraps the player's race instance down to its ManasRace; orElseThrow fails the test
     * outright when no race is set.
     */
    private static ManasRace race(ServerPlayer player) {
        return RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace();
    }

    /**
     * Returns the learned skill ids as strings in the order they are held, so assertEquals against
     * a literal List checks order as well as content.
     */
    private static List<String> skills(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkillId).map(String::valueOf).toList();
    }

    @Test
    void aTierSetThroughTheRaceApiAndEvolvingOnceTheRequirementsAreMet() {
        ServerPlayer player = HOST.login("Sigurd");
        // Looked up by id in ManasCore's registry rather than through RagnarokRaces, which also
        // checks that Aesir is registered under tensura_ragnarok:aesir.
        ManasRace aesir = RaceRegistry.REGISTRY.get(TensuraRagnarok.id("aesir"));
        RaceAPI.getRaceFrom(player).setRace(aesir);
        assertEquals(List.of("tensura_ragnarok:breath_of_odin", "tensura_ragnarok:midgard_winters",
                "tensura_ragnarok:berserkergang", "tensura_ragnarok:endless_battle", "tensura:self_regeneration",
                "tensura_ragnarok:chooser_of_the_slain", "tensura_ragnarok:valhalla_denied",
                "tensura_ragnarok:allfathers_hall", "tensura:divine_ki_release"), skills(player));
        // Aesir's config: +900 health, +3 attack, +0.1 size, 1.3M aura and 1.1M magicule.
        assertEquals(920.0F, player.getMaxHealth());
        // The config above is added to vanilla player defaults: health 20 + 900 = 920, attack 1 +
        // 3 = 4, scale 1 + 0.1 = 1.1.
        assertEquals(4.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1.1, player.getAttributeValue(Attributes.SCALE), 1e-9);
        // Max EP is aura plus magicule: 1.3M + 1.1M = 2.4M.
        assertEquals(2_400_000.0, EnergyHelper.getMaxEP(player));

        // An Ashborn with 250k EP who slays two bosses becomes an Einherjar.
        ServerPlayer ashborn = HOST.login("Brynhild");
        // The first tier grants only the first two of Aesir's skills.
        RaceAPI.getRaceFrom(ashborn).setRace(RagnarokRaces.ASHBORN.get());
        assertEquals(List.of("tensura_ragnarok:breath_of_odin", "tensura_ragnarok:midgard_winters"), skills(ashborn));
        // Sets the EP the Einherjar requirement is checked against; max EP still reads 250k after
        // evolving.
        EnergyHelper.setMaxAura(ashborn, 250_000.0);
        for (int i = 0; i < 2; i++) {
            // This runs before each kill, with zero and then one boss killed, so both attempts
            // must be refused.
            assertFalse(RaceHelper.evolveRace(ashborn));
            WitherBoss wither = EntityType.WITHER.create(ashborn.level());
            ashborn.level().addFreshEntity(wither);
            // 1000 damage is far above the Wither's 300 health, so one hit kills it. The
            // player-attack source credits the Ashborn with the kill.
            wither.hurt(TensuraDamageTypes.getEntityDamageSource(ashborn.level(), DamageTypes.PLAYER_ATTACK, ashborn), 1000.0F);
        }
        assertTrue(RaceHelper.evolveRace(ashborn));
        assertSame(RagnarokRaces.EINHERJAR.get(), race(ashborn));
        // Evolving brings the count to five, three more than the Ashborn's two.
        assertEquals(5, skills(ashborn).size());
        assertEquals(110.0F, ashborn.getMaxHealth());
        assertEquals(250_000.0, EnergyHelper.getMaxEP(ashborn));
    }

    @Test
    void evolvingIsRefusedWhileARequirementIsUnmet() {
        ServerPlayer player = HOST.login("Gunnar");
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        RaceAPI.getRaceFrom(player).setRace(RagnarokRaces.VALKYR.get());
        // Aesir needs 4M EP, 4 bosses and awakening: each one missing keeps the Valkyr.
        EnergyHelper.setMaxAura(player, 4_000_000.0);
        // First refusal: EP and kills are met, but the player is not awakened.
        existence.setBossKills(4);
        assertFalse(RaceHelper.evolveRace(player));
        // setTrueHero is what counts as awakening here. Dropping kills to 3 leaves only the boss
        // count missing.
        existence.setTrueHero(true);
        existence.setBossKills(3);
        assertFalse(RaceHelper.evolveRace(player));
        existence.setBossKills(4);
        // Kills are restored and EP is lowered to 1M, so only the EP requirement is missing.
        EnergyHelper.setMaxAura(player, 1_000_000.0);
        assertFalse(RaceHelper.evolveRace(player));
        assertSame(RagnarokRaces.VALKYR.get(), race(player));
        EnergyHelper.setMaxAura(player, 4_000_000.0);
        // With 4M EP, 4 kills and awakening all set together, the Valkyr evolves to Aesir.
        assertTrue(RaceHelper.evolveRace(player));
        // Aesir is the last tier.
        assertFalse(RaceHelper.evolveRace(player));
        assertSame(RagnarokRaces.AESIR.get(), race(player));
    }
}
