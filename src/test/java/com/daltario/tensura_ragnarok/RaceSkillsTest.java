/*
 * Runs the Ragnarok race skills on the shared server: passives that act on the owner's tick, hit
 * bonuses measured as the health a fixed 10-damage melee hit takes off, and the kill and death
 * hooks. The Valhalla Denied cases show when a death is cancelled, with the cooldown stamped in
 * persistent data. A static death listener stands in for another mod that saves a death first.
 * Allfather's Hall is used through its skill key, and its costs, effects, cooldown and temporary
 * size gain are then read back.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.magicule;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.race.RagnarokRaces;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

/**
 * The race skills as the host drives them: passives on the owner's player tick, the hooks on hit, kill and
 * death, and Allfather's Hall on its skill key.
 */
class RaceSkillsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** Deaths of this player are cancelled by a NORMAL listener, as another mod's death save would. */
    private static Player savedElsewhere;

    static {
        // Registered at the default priority; while savedElsewhere points at a player, that
        // player's death is cancelled and health is set to 1.
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> {
            if (event.getEntity() == savedElsewhere) {
                event.setCanceled(true);
                savedElsewhere.setHealth(1.0F);
            }
        });
    }

    private static ServerPlayer with(String name, ManasSkill skill) {
        ServerPlayer player = HOST.login(name);
        // The skill is only learned, not slotted, so these passives run without a skill slot.
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        return player;
    }

    /** The health a target at {@code targetHealth} loses to the attacker's 10-damage melee hit. */
    private static float hit(ServerPlayer attacker, ServerPlayer target, float targetHealth) {
        // Health and hurt frames are reset before each hit, so every call measures one fresh
        // 10-damage hit; the result is what the target lost, e.g. 10 x 1.1 = 11 when the Midgard
        // bonus applies.
        target.setHealth(targetHealth);
        target.invulnerableTime = 0;
        target.hurt(TensuraDamageTypes.getEntityDamageSource(target.level(), DamageTypes.PLAYER_ATTACK, attacker), 10.0F);
        return targetHealth - target.getHealth();
    }

    private static void kill(Player player) {
        player.invulnerableTime = 0;
        // 100 000 magic damage is far above any health here, so only a cancelled death leaves the
        // player alive.
        player.hurt(player.damageSources().magic(), 100_000.0F);
    }

    @Test
    void breathOfOdinRaisesLearningAndMasteryGainUntilForgotten() {
        ServerPlayer player = with("Odinson", RaceSkills.BREATH_OF_ODIN.get());
        HOST.tick(20);
        // The learning gain sits exactly 1 above its base value once a 20-tick pulse has run.
        assertEquals(1.0, player.getAttributeValue(TensuraAttributes.ABILITY_LEARNING_GAIN)
                - player.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).getBaseValue(), 1e-9);
        assertTrue(player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN).hasModifier(TensuraRagnarok.id("breath_of_odin")));
        SkillAPI.getSkillsFrom(player).forgetSkill(RaceSkills.BREATH_OF_ODIN.get());
        // Forgetting the skill removes the modifier at once, with no tick needed.
        assertFalse(player.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN).hasModifier(TensuraRagnarok.id("breath_of_odin")));
    }

    @Test
    void midgardWintersThawsAndStrikesHarderInTheCold() {
        ServerPlayer player = with("Ymir", RaceSkills.MIDGARD_WINTERS.get());
        ServerPlayer target = HOST.login("Frostbitten");
        player.setTicksFrozen(140);
        HOST.tick(1);
        // One tick clears all 140 frozen ticks.
        assertEquals(0, player.getTicksFrozen());
        assertEquals(10.0F, hit(player, target, 20.0F), 1e-4);
        // High above the plains it is cold enough to snow.
        player.teleportTo(0.5, 700.0, 0.5);
        // At y 700 the bonus applies: 10 x 1.1 = 11.
        assertEquals(11.0F, hit(player, target, 20.0F), 1e-4);
    }

    @Test
    void berserkergangRagesBelowFortyPercentHealth() {
        ServerPlayer player = with("Bodvar", RaceSkills.BERSERKERGANG.get());
        ServerPlayer target = HOST.login("Bjarki");
        // 8 of 20 is exactly 40%, which is not below the limit, so no rage.
        player.setHealth(8.0F);
        HOST.tick(10);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertEquals(10.0F, hit(player, target, 20.0F), 1e-4);
        player.setHealth(7.0F);
        HOST.tick(10);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        // At 7 of 20 (35%) the rage brings speed and 10 x 1.2 = 12.
        assertEquals(12.0F, hit(player, target, 20.0F), 1e-4);
    }

    @Test
    void endlessBattleHealsOnAKill() {
        ServerPlayer player = with("Hogni", RaceSkills.ENDLESS_BATTLE.get());
        ServerPlayer victim = HOST.login("Hedin");
        player.setHealth(10.0F);
        hit(player, victim, 5.0F);
        assertFalse(victim.isAlive());
        // The 10-damage hit kills the victim at 5 health, and the killer heals 1.2, from 10 to
        // 11.2.
        assertEquals(11.2F, player.getHealth(), 1e-4);
        // A death Valhalla Denied saves heals nothing.
        ServerPlayer valkyr = HOST.login("Gondul");
        RaceAPI.getRaceFrom(valkyr).setRace(RagnarokRaces.VALKYR.get());
        // A Valkyr's fatal hit is denied, so no kill is counted and health stays at 11.2.
        hit(player, valkyr, 5.0F);
        assertTrue(valkyr.isAlive());
        assertEquals(11.2F, player.getHealth(), 1e-4);
    }

    @Test
    void chooserOfTheSlainStrikesTheBadlyWoundedHarder() {
        ServerPlayer player = with("Skuld", RaceSkills.CHOOSER_OF_THE_SLAIN.get());
        ServerPlayer target = HOST.login("Chosen");
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        // 31 of 100 is above 30%: a plain 10.
        assertEquals(10.0F, hit(player, target, 31.0F), 1e-4);
        // Under 30% of its health the target takes 10 x 1.25.
        assertEquals(12.5F, hit(player, target, 29.0F), 1e-4);
    }

    @Test
    void valhallaDeniedCancelsAValkyrsDeath() {
        ServerPlayer player = HOST.login("Hildr");
        RaceAPI.getRaceFrom(player).setRace(RagnarokRaces.VALKYR.get());
        // Only the race is set here, not the skill, and the death is still denied.
        kill(player);
        assertTrue(player.isAlive());
        assertEquals(player.getMaxHealth() * 0.2F, player.getHealth(), 1e-3);
        MobEffectInstance resistance = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        assertEquals(2, resistance.getAmplifier());
        assertEquals(60, resistance.getDuration());
        // Revived at 20% of max health with Resistance III for 60 ticks; the next save is allowed
        // from game time + 24 000.
        assertEquals(player.level().getGameTime() + 24000L, player.getPersistentData().getLong("RagnarokValhallaDenied"));
    }

    @Test
    void valhallaDeniedWaitsForItsCooldownAndSkipsSavedDeaths() {
        // A death another listener already cancelled leaves the save unspent.
        ServerPlayer aesir = HOST.login("Frigg");
        RaceAPI.getRaceFrom(aesir).setRace(RagnarokRaces.AESIR.get());
        savedElsewhere = aesir;
        kill(aesir);
        savedElsewhere = null;
        // Health 1 comes from the test listener, and with no stamp stored the save has not been
        // spent.
        assertEquals(1.0F, aesir.getHealth());
        assertFalse(aesir.getPersistentData().contains("RagnarokValhallaDenied"));
        // The next death is denied (Aesir: 18000 ticks); the one after, still on cooldown, goes through.
        kill(aesir);
        assertEquals(aesir.level().getGameTime() + 18000L, aesir.getPersistentData().getLong("RagnarokValhallaDenied"));
        ServerPlayer later = HOST.login("Saga");
        RaceAPI.getRaceFrom(later).setRace(RagnarokRaces.AESIR.get());
        // A second Aesir is used for the later cooldown check because Frigg stays dead after her
        // unsaved death.
        kill(later);
        kill(aesir);
        assertFalse(aesir.isAlive());
        // Once the cooldown has run out, a death is denied again.
        HOST.tick(18000);
        kill(later);
        assertTrue(later.isAlive());

        // An Einherjar that has the skill has no cooldown to deny with.
        ServerPlayer einherjar = with("Eir", RaceSkills.VALHALLA_DENIED.get());
        RaceAPI.getRaceFrom(einherjar).setRace(RagnarokRaces.EINHERJAR.get());
        // Learning the skill is not enough for an Einherjar: the death still goes through.
        kill(einherjar);
        assertFalse(einherjar.isAlive());
    }

    @Test
    void allfathersHallOnItsKeyWeakensFoesAndEmpowersTheCaster() {
        ServerPlayer odin = HOST.login("Allfather");
        ServerPlayer foe = HOST.login("Surtr");
        // The foe stands 5 blocks from the caster, at a separate x column so the hall's area
        // reaches no other test's players.
        odin.teleportTo(2000.5, 64.0, 0.5);
        foe.teleportTo(2005.5, 64.0, 0.5);
        RaceAPI.getRaceFrom(odin).setRace(RagnarokRaces.AESIR.get());
        TensuraStorages.getSlottedSkillsFrom(odin).add(RaceSkills.ALLFATHERS_HALL.get());
        foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0));
        // The magicule value is read before the cast so the cost can be measured as a difference.
        double magicule = magicule(odin);

        tap(odin, RaceSkills.ALLFATHERS_HALL.get(), 0);
        assertEquals(magicule - 4000.0, magicule(odin), 1e-6);
        // The foe's Speed is stripped, and it gets Weakness II and 240 ticks of Slowness.
        assertFalse(foe.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertEquals(1, foe.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(240, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(1, odin.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(0, odin.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        // Strength goes only to the caster, never to the foe in the area.
        assertNull(foe.getEffect(MobEffects.DAMAGE_BOOST));
        // Aesir's +0.1 size, then the hall's +20% of that.
        assertEquals(1.32, odin.getAttributeValue(Attributes.SCALE), 1e-9);
        ManasSkillInstance hall = instance(odin, RaceSkills.ALLFATHERS_HALL.get());
        assertEquals(120, hall.getCoolDown(0));
        HOST.tick(250);
        // After 250 ticks the hall's part of the size has worn off, leaving only Aesir's 1.1.
        assertEquals(1.1, odin.getAttributeValue(Attributes.SCALE), 1e-9);
    }
}
