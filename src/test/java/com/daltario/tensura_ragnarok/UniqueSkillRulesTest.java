/*
 * Checks the shared rules of several unique skills on one booted test server that every test
 * method shares, so world time, ticks and logged-in players carry over between methods. Each test
 * learns a skill through `caster`, drives it by swinging, tapping, toggling or slotting, advances
 * the server with `HOST.tick` so the skills' tick logic runs, and then reads effects, health,
 * attributes, cooldowns or the caster's last message. The `swing` and `taken` helpers turn a skill
 * into a measurable number: `swing` gives the effects a combo leaves on a foe, and `taken` gives
 * how much one hit of a set size removes from a player.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.caster;
import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.lastMessage;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static com.daltario.tensura_ragnarok.SkillUse.target;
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
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/**
 * The rules the unique skills from Vanir's Blessing to Yggdrasil's Messenger rest on: combo finishers, the harm each guards against or
 * suffers, the blood gift, slotted passives.
 */
class UniqueSkillRulesTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** A caster of the skill swings {@code swings} times, 10 ticks apart, at a foe two blocks ahead; returns the foe. */
    private static ServerPlayer swing(String name, ManasSkill skill, int swings) {
        // The foe stands two blocks ahead of the caster, and each hit is sourced from the caster,
        // so the caster's skill reacts to the swings.
        ServerPlayer caster = caster(name, skill);
        ServerPlayer foe = target(name + "Foe", caster, 2);
        for (int i = 0; i < swings; i++) {
            // Each swing waits 10 ticks first, so no two hits come in the same tick and each can
            // advance the combo on its own.
            HOST.tick(10);
            foe.hurt(TensuraDamageTypes.getEntityDamageSource(caster.level(), DamageTypes.PLAYER_ATTACK, caster), 1.0F);
        }
        return foe;
    }

    @Test
    void eachComboFinisherLandsOnItsLastSwing() {
        // A fresh player with no skill gives the base attack the combo formulas use, so the
        // expected damage follows whatever attack a new player starts with.
        double attack = HOST.login("Measure").getAttributeValue(Attributes.ATTACK_DAMAGE);
        // A first freeze by rime waits until the world is 120 ticks old (the last one is read as at tick 0).
        HOST.tick(120);
        // Vanir: the third swing's holy lance makes the foe Chosen.
        assertTrue(swing("Valkyrie", UniqueSkills.VANIR_BLESSING.get(), 3).hasEffect(ModEffects.CHOSEN));
        // Jotunn: each swing rimes, the third's shatter rimes a fourth time and the fully rimed foe is pinned.
        ServerPlayer rimed = swing("Frostgiant", UniqueSkills.JOTUNN_BODY.get(), 3);
        // Amplifiers count from zero, so 3 means four Rime stacks: three from the swings and one
        // from the shatter.
        assertEquals(3, rimed.getEffect(ModEffects.RIME).getAmplifier());
        assertTrue(rimed.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        // Mimir: the second swing's rune makes the foe Known.
        assertTrue(swing("Sage", UniqueSkills.MIMIRS_COUNSEL.get(), 2).hasEffect(ModEffects.KNOWN));
        // Helheim: the third swing reaps the cone ahead and claims the foe.
        assertTrue(swing("Reaper", UniqueSkills.HELHEIMS_CLAIM.get(), 3).hasEffect(ModEffects.HELS_CLAIM));
        // Njord: two swings of 1, then a wave of physical(50) at the finisher's power 0.5.
        ServerPlayer soaked = swing("Sailor", UniqueSkills.NJORDS_BOUNTY.get(), 2);
        // The 37.5 cap is 75% of 50. With an attack of 1 the wave is (50 + 5) x 0.5 = 27.5, so
        // 1000 - 2 - 27.5 = 970.5 health is left.
        assertEquals(1000 - 2 - (50 + Math.min(37.5, attack * 5)) * 0.5, soaked.getHealth(), 1e-2);
        // Fafnir: three swings and the anvil cut, physical(85) at 0.5, all x1.3 on a foe with more health.
        ServerPlayer cut = swing("Dragonslayer", UniqueSkills.FAFNIRS_BANE.get(), 3);
        // The 63.75 cap is 75% of 85. With an attack of 1 the total is (3 + 90 x 0.5) x 1.3 =
        // 62.4, which leaves 937.6.
        assertEquals(1000 - (3 + (85 + Math.min(63.75, attack * 5)) * 0.5) * 1.3, cut.getHealth(), 1e-2);
        // Yggdrasil: the third swing's flurry spins three times around the caster, slandering the foe each time.
        ServerPlayer slandered = swing("Squirrel", UniqueSkills.YGGDRASILS_MESSENGER.get(), 3);
        // The flurry's spins land after the third swing, so 10 more ticks run before Slandered is
        // read; amplifier 2 is three stacks.
        HOST.tick(10);
        assertEquals(2, slandered.getEffect(ModEffects.SLANDERED).getAmplifier());
    }

    /** What a hit of 10 of the type takes from the player (from {@code attacker}, or from no entity when null). */
    private static float taken(ServerPlayer player, ResourceKey<DamageType> type, ServerPlayer attacker) {
        // Max health and health are set to 1000 so that a boosted hit is never cut short by low
        // health, and the loss equals the real damage.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        // Resetting the hurt cooldown lets back-to-back calls on the same player each land in
        // full, instead of being absorbed by the previous hit's invulnerability window.
        player.invulnerableTime = 0;
        player.hurt(TensuraDamageTypes.getEntityDamageSource(player.level(), type, attacker), 10.0F);
        return 1000 - player.getHealth();
    }

    @Test
    void eachSkillGuardsAgainstAndSuffersItsOwnKindsOfHarm() {
        ServerPlayer vanir = caster("Eir", UniqueSkills.VANIR_BLESSING.get());
        // Every expected value is the 10-point hit times a multiplier: 0 is immune, 14 is x1.4, 12
        // is x1.2, 17.5 is x1.75 and 10 is unchanged.
        assertEquals(0.0F, taken(vanir, DamageTypes.FALL, null), 1e-3);
        assertEquals(14.0F, taken(vanir, TensuraDamageTypes.MIND_CRUSH, null), 1e-3);
        ServerPlayer jotunn = caster("Surtling", UniqueSkills.JOTUNN_BODY.get());
        assertEquals(14.0F, taken(jotunn, TensuraDamageTypes.FIRE_ELEMENTAL, null), 1e-3);
        ServerPlayer herald = caster("Logi", UniqueSkills.RAGNAROKS_HERALD.get());
        assertEquals(10.0F, taken(herald, TensuraDamageTypes.ICE_ELEMENTAL, null), 1e-3);
        // The herald suffers ice only after the command awakens it: 10 before, 14 after.
        HOST.run("ragnarok herald awaken Logi");
        assertEquals(14.0F, taken(herald, TensuraDamageTypes.ICE_ELEMENTAL, null), 1e-3);
        ServerPlayer mimir = caster("Bragi", UniqueSkills.MIMIRS_COUNSEL.get());
        // The Mimir holder is hit by another player (the Vanir caster) with a player attack, and
        // takes x1.2.
        assertEquals(12.0F, taken(mimir, DamageTypes.PLAYER_ATTACK, vanir), 1e-3);
        ServerPlayer hel = caster("Modgud", UniqueSkills.HELHEIMS_CLAIM.get());
        assertEquals(14.0F, taken(hel, TensuraDamageTypes.HOLY_DAMAGE, null), 1e-3);
        ServerPlayer mother = caster("Gerd", UniqueSkills.MOTHER_OF_MONSTERS.get());
        assertEquals(17.5F, taken(mother, TensuraDamageTypes.LIGHT_ELEMENTAL, null), 1e-3);
        // Njord: dry above Y 120.
        ServerPlayer njord = caster("Ran", UniqueSkills.NJORDS_BOUNTY.get());
        assertEquals(10.0F, taken(njord, DamageTypes.MOB_ATTACK, null), 1e-3);
        // Moving the Njord holder to Y 130 puts it above the Y 120 line, and the same mob attack
        // then deals 12 instead of 10.
        njord.moveTo(njord.getX(), 130, njord.getZ(), 0.0F, 0.0F);
        assertEquals(12.0F, taken(njord, DamageTypes.MOB_ATTACK, null), 1e-3);
        // Fafnir: struck from behind, and Fear is refused.
        ServerPlayer fafnir = caster("Sigmund", UniqueSkills.FAFNIRS_BANE.get());
        ServerPlayer behind = HOST.login("Sinfjotli");
        // The attacker is placed two blocks toward negative Z of the Fafnir holder, which is the
        // position the x1.3 from-behind multiplier is asserted for.
        behind.moveTo(fafnir.getX(), fafnir.getY(), fafnir.getZ() - 2, 0.0F, 0.0F);
        assertEquals(13.0F, taken(fafnir, DamageTypes.PLAYER_ATTACK, behind), 1e-3);
        // `addEffect` returning false means the Fear effect was rejected outright, not applied and
        // later removed.
        assertFalse(fafnir.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 100)));
        // Yggdrasil: no fall damage, and a messenger who stood still a second takes a quarter more.
        ServerPlayer ygg = caster("Eikthyrnir", UniqueSkills.YGGDRASILS_MESSENGER.get());
        assertEquals(0.0F, taken(ygg, DamageTypes.FALL, null), 1e-3);
        // The 40 idle ticks give the messenger more than the one second of standing still that the
        // x1.25 needs, so the hit deals 12.5.
        HOST.tick(40);
        assertEquals(12.5F, taken(ygg, DamageTypes.MOB_ATTACK, null), 1e-3);
    }

    @Test
    void theBloodGiftNeedsAReceiverInSightWhoLacksItAndIsStillNearWhenChosen() {
        ManasSkill mother = UniqueSkills.MOTHER_OF_MONSTERS.get();
        ManasSkill gift = RaceSkills.ENDLESS_BATTLE.get();
        ServerPlayer angrboda = caster("Gullveig", mother);
        SkillAPI.getSkillsFrom(angrboda).learnSkill(gift);
        tap(angrboda, mother, 3);
        // With nobody in sight the use ends with a message and no open menu.
        assertEquals("No ally in sight to receive a gift.", lastMessage(angrboda));
        assertNull(IAbilityCreator.OPEN_MENUS.get(angrboda));

        ServerPlayer receiver = target("Hyrrokkin", angrboda, 3);
        SkillAPI.getSkillsFrom(receiver).learnSkill(gift);
        tap(angrboda, mother, 3);
        assertEquals("You have no skill they can receive.", lastMessage(angrboda));
        assertNull(IAbilityCreator.OPEN_MENUS.get(angrboda));
        // A use refused for lack of a giftable skill leaves mode 3 off cooldown, so the caster can
        // retry at once.
        assertFalse(instance(angrboda, mother).onCoolDown(3));

        // The receiver learns the skill after the menu opened: the gift is refused.
        SkillAPI.getSkillsFrom(receiver).forgetSkill(gift);
        // The receiver no longer knows the skill, so this tap opens the menu; learning it before
        // `choose` tests that the check is repeated at choice time.
        tap(angrboda, mother, 3);
        SkillAPI.getSkillsFrom(receiver).learnSkill(gift);
        IAbilityCreator.OPEN_MENUS.get(angrboda).choose(angrboda, gift.getRegistryName());
        assertEquals("The gift was refused.", lastMessage(angrboda));

        // The receiver walks off beyond 12 blocks before the choice: the gift is lost.
        SkillAPI.getSkillsFrom(receiver).forgetSkill(gift);
        // The 61 ticks that pass before the next tap mean no cooldown of 61 ticks or less, left
        // from the earlier menu, can block the new one.
        HOST.tick(61);
        tap(angrboda, mother, 3);
        // Moving the receiver 20 blocks along Z takes it past the 12-block limit while the menu is
        // still open.
        receiver.moveTo(receiver.getX(), receiver.getY(), receiver.getZ() + 20, 0.0F, 0.0F);
        IAbilityCreator.OPEN_MENUS.get(angrboda).choose(angrboda, gift.getRegistryName());
        assertEquals("The receiver is gone.", lastMessage(angrboda));
        // The lost gift is never granted, so the receiver's skill lookup comes back empty.
        assertTrue(SkillAPI.getSkillsFrom(receiver).getSkill(gift).isEmpty());
    }

    @Test
    void slottedPassivesLeaveWithTheSlot() {
        ManasSkill ygg = UniqueSkills.YGGDRASILS_MESSENGER.get();
        ManasSkill njord = UniqueSkills.NJORDS_BOUNTY.get();
        ServerPlayer player = caster("Heidrun", ygg);
        SkillAPI.getSkillsFrom(player).learnSkill(njord);
        // Slotting Njord's Bounty beside the messenger skill and ticking 20 lets the passives
        // apply the 0.9 scale and 2 luck asserted below.
        TensuraStorages.getSlottedSkillsFrom(player).add(njord);
        HOST.tick(20);
        assertEquals(0.9, player.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(2.0, player.getAttributeValue(Attributes.LUCK), 1e-9);

        // Clearing every slot removes both passives; after 40 ticks scale and luck are back at
        // their defaults of 1 and 0.
        TensuraStorages.getSlottedSkillsFrom(player).clear();
        HOST.tick(40);
        assertEquals(1.0, player.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(0.0, player.getAttributeValue(Attributes.LUCK), 1e-9);
    }

    @Test
    void toggledPassivesLastWhileTheToggleIsOn() {
        ManasSkill mimir = UniqueSkills.MIMIRS_COUNSEL.get();
        ManasSkill mother = UniqueSkills.MOTHER_OF_MONSTERS.get();
        ServerPlayer player = caster("Saga", mimir);
        SkillAPI.getSkillsFrom(player).learnSkill(mother);
        TensuraStorages.getSlottedSkillsFrom(player).add(mother);
        HOST.tick(20);
        // While only slotted and not toggled, Revelation is absent.
        assertFalse(player.hasEffect(ModEffects.REVELATION));
        // Mimir's +9 learning gain is always on; Mother of Monsters adds 9 more while toggled.
        double base = player.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).getBaseValue();
        assertEquals(base + 9, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN), 1e-9);

        // `handleSkillToggle` flips each skill's toggle, so the first pair of calls turns both on
        // and the second pair turns both off.
        SkillAPI.getSkillsFrom(player).handleSkillToggle(mimir);
        SkillAPI.getSkillsFrom(player).handleSkillToggle(mother);
        HOST.tick(20);
        assertTrue(player.hasEffect(ModEffects.REVELATION));
        assertEquals(base + 18, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN), 1e-9);

        SkillAPI.getSkillsFrom(player).handleSkillToggle(mimir);
        SkillAPI.getSkillsFrom(player).handleSkillToggle(mother);
        HOST.tick(20);
        assertFalse(player.hasEffect(ModEffects.REVELATION));
        assertEquals(base + 9, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN), 1e-9);
    }

    @Test
    void motherOfMonstersRegeneratesByNight() {
        ServerPlayer player = caster("Gerd", UniqueSkills.MOTHER_OF_MONSTERS.get());
        player.setHealth(10.0F);
        HOST.tick(100);
        // By day the holder's health stays at 10 through 100 ticks.
        assertEquals(10.0F, player.getHealth(), 1e-4);
        // Setting the time to 13000 makes it night for the next 100 ticks, and the time is reset
        // to 0 afterwards so the other tests on the shared server run by day.
        player.serverLevel().setDayTime(13000);
        HOST.tick(100);
        player.serverLevel().setDayTime(0);
        // Once the passives give Regeneration I, it heals 1 a second while they renew it: 4 in these 100 ticks.
        assertEquals(14.0F, player.getHealth(), 1e-4);
    }

    @Test
    void theLeapCanBeCastAgainOnlyOnceItHasLanded() {
        ManasSkill ygg = UniqueSkills.YGGDRASILS_MESSENGER.get();
        ServerPlayer rata = caster("Hraesvelgr", ygg);
        HOST.tick(1);
        // The third argument of `tap` is the same mode index that `onCoolDown` reads.
        tap(rata, ygg, 2);
        HOST.tick(2);
        assertTrue(instance(rata, ygg).onCoolDown(2));
        // Mid-leap, 2 ticks after the tap, the mode is on cooldown; 16 ticks later (18 in all) it
        // is free again.
        HOST.tick(16);
        assertFalse(instance(rata, ygg).onCoolDown(2));
    }
}
