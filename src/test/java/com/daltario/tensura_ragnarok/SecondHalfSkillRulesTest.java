package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.UniqueSkillsSecondHalfTest.caster;
import static com.daltario.tensura_ragnarok.UniqueSkillsSecondHalfTest.foe;
import static com.daltario.tensura_ragnarok.UniqueSkillsSecondHalfTest.lastMessage;
import static com.daltario.tensura_ragnarok.UniqueSkillsSecondHalfTest.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** J22-J30: the rules the second half of the unique skills rest on: combo finishers, the blood gift, slotted passives. */
class SecondHalfSkillRulesTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A caster of the skill swings {@code swings} times, 10 ticks apart, at a foe two blocks ahead; returns the foe. */
    private static ServerPlayer swing(String name, ManasSkill skill, int swings) {
        ServerPlayer caster = caster(name, skill);
        ServerPlayer foe = foe(name + "Foe", caster, 2);
        for (int i = 0; i < swings; i++) {
            HOST.tick(10);
            foe.hurt(TensuraDamageTypes.getEntityDamageSource(caster.level(), DamageTypes.PLAYER_ATTACK, caster), 1.0F);
        }
        return foe;
    }

    @Test
    void eachComboFinisherLandsOnItsLastSwing() {
        double attack = HOST.login("Measure").getAttributeValue(Attributes.ATTACK_DAMAGE);
        // A first freeze by rime waits until the world is 120 ticks old (the last one is read as at tick 0).
        HOST.tick(120);
        // Vanir: the third swing's holy lance makes the foe Chosen.
        assertTrue(swing("Valkyrie", UniqueSkills.VANIR_BLESSING.get(), 3).hasEffect(ModEffects.CHOSEN));
        // Jotunn: each swing rimes, the third's shatter rimes a fourth time and the fully rimed foe is pinned.
        ServerPlayer rimed = swing("Frostgiant", UniqueSkills.JOTUNN_BODY.get(), 3);
        assertEquals(3, rimed.getEffect(ModEffects.RIME).getAmplifier());
        assertTrue(rimed.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        // Mimir: the second swing's rune makes the foe Known.
        assertTrue(swing("Sage", UniqueSkills.MIMIRS_COUNSEL.get(), 2).hasEffect(ModEffects.KNOWN));
        // Helheim: the third swing reaps the cone ahead and claims the foe.
        assertTrue(swing("Reaper", UniqueSkills.HELHEIMS_CLAIM.get(), 3).hasEffect(ModEffects.HELS_CLAIM));
        // Njord: two swings of 1, then a wave of physical(50) at the finisher's power 0.5.
        ServerPlayer soaked = swing("Sailor", UniqueSkills.NJORDS_BOUNTY.get(), 2);
        assertEquals(1000 - 2 - (50 + Math.min(37.5, attack * 5)) * 0.5, soaked.getHealth(), 1e-2);
        // Fafnir: three swings and the anvil cut, physical(85) at 0.5, all x1.3 on a foe with more health.
        ServerPlayer cut = swing("Dragonslayer", UniqueSkills.FAFNIRS_BANE.get(), 3);
        assertEquals(1000 - (3 + (85 + Math.min(63.75, attack * 5)) * 0.5) * 1.3, cut.getHealth(), 1e-2);
        // Yggdrasil: the third swing's flurry spins three times around the caster, slandering the foe each time.
        ServerPlayer slandered = swing("Squirrel", UniqueSkills.YGGDRASILS_MESSENGER.get(), 3);
        HOST.tick(10);
        assertEquals(2, slandered.getEffect(ModEffects.SLANDERED).getAmplifier());
    }

    @Test
    void theBloodGiftNeedsAReceiverInSightWhoLacksItAndIsStillNearWhenChosen() {
        ManasSkill mother = UniqueSkills.MOTHER_OF_MONSTERS.get();
        ManasSkill gift = RaceSkills.ENDLESS_BATTLE.get();
        ServerPlayer angrboda = caster("Gullveig", mother);
        SkillAPI.getSkillsFrom(angrboda).learnSkill(gift);
        tap(angrboda, mother, 3);
        assertEquals("No ally in sight to receive a gift.", lastMessage(angrboda));
        assertNull(IAbilityCreator.OPEN_MENUS.get(angrboda));

        ServerPlayer receiver = foe("Hyrrokkin", angrboda, 3);
        SkillAPI.getSkillsFrom(receiver).learnSkill(gift);
        tap(angrboda, mother, 3);
        assertEquals("You have no skill they can receive.", lastMessage(angrboda));
        assertNull(IAbilityCreator.OPEN_MENUS.get(angrboda));
        assertFalse(SkillAPI.getSkillsFrom(angrboda).getSkill(mother).orElseThrow().onCoolDown(3));

        // The receiver learns the skill after the menu opened: the gift is refused.
        SkillAPI.getSkillsFrom(receiver).forgetSkill(gift);
        tap(angrboda, mother, 3);
        SkillAPI.getSkillsFrom(receiver).learnSkill(gift);
        IAbilityCreator.OPEN_MENUS.get(angrboda).choose(angrboda, gift.getRegistryName());
        assertEquals("The gift was refused.", lastMessage(angrboda));

        // The receiver walks off beyond 12 blocks before the choice: the gift is lost.
        SkillAPI.getSkillsFrom(receiver).forgetSkill(gift);
        HOST.tick(61);
        tap(angrboda, mother, 3);
        receiver.moveTo(receiver.getX(), receiver.getY(), receiver.getZ() + 20, 0.0F, 0.0F);
        IAbilityCreator.OPEN_MENUS.get(angrboda).choose(angrboda, gift.getRegistryName());
        assertEquals("The receiver is gone.", lastMessage(angrboda));
        assertTrue(SkillAPI.getSkillsFrom(receiver).getSkill(gift).isEmpty());
    }

    @Test
    void slottedPassivesLeaveWithTheSlot() {
        ManasSkill ygg = UniqueSkills.YGGDRASILS_MESSENGER.get();
        ManasSkill njord = UniqueSkills.NJORDS_BOUNTY.get();
        ServerPlayer player = caster("Heidrun", ygg);
        SkillAPI.getSkillsFrom(player).learnSkill(njord);
        TensuraStorages.getSlottedSkillsFrom(player).add(njord);
        HOST.tick(20);
        assertEquals(0.9, player.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(2.0, player.getAttributeValue(Attributes.LUCK), 1e-9);

        TensuraStorages.getSlottedSkillsFrom(player).clear();
        HOST.tick(40);
        assertEquals(1.0, player.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(0.0, player.getAttributeValue(Attributes.LUCK), 1e-9);
    }
}
