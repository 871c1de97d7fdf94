/*
 * Checks the framework shared by the unique skills through the SkillUse helpers: mode cycling,
 * cost refused when short, cost and cooldown scaled by a config, mastery, charged and channelled
 * holds, the no-target reply, passives tied to slotting, damage hooks, toggles with upkeep, and
 * the combo. Before the host boots, the static block writes a config that doubles every cooldown
 * and raises Thunderlord's cost by half. The worked numbers below carry these factors: a 3-tick
 * cooldown becomes 6, and a 400 cost becomes 600.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.caster;
import static com.daltario.tensura_ragnarok.SkillUse.hold;
import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.lastMessage;
import static com.daltario.tensura_ragnarok.SkillUse.magicule;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static com.daltario.tensura_ragnarok.SkillUse.target;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The shared framework of BaseUniqueSkill: modes, energy refused when short and scaled by the config, cooldowns
 * scaled by the config and mastery, charge and channel holds, the no-target reply, toggles, passives and the combo.
 */
class SkillFrameworkTest {
    private static final ExampleServer HOST;

    static {
        // The config file is written after clearConfig and before `boot`, so the server reads
        // these multipliers at start.
        ConfigFirstStartTest.clearConfig();
        try {
            Path path = Path.of("config", "tensura_ragnarok/ability/skill/unique_config.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, "{\"Global\": {\"cooldownMultiplier\": 2.0}, \"Thunderlord\": {\"costMultiplier\": 1.5}}");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HOST = ExampleServer.boot(true);
    }

    @AfterAll
    static void restoreDefaults() {
        // Runs after every test here, so later classes don't meet these multipliers.
        ConfigFirstStartTest.clearConfig();
    }

    static boolean failSoundAt(ServerPlayer player) {
        // Scans every sound the level has recorded, so a fail sound played earlier at the same
        // spot also counts.
        return player.level().playedSounds.stream().anyMatch(s -> s.sound() == TensuraSoundEvents.GENERIC_CAST_FAIL.get()
                && s.at().distanceTo(player.position()) < 0.01);
    }

    @Test
    void energyCooldownAndMasteryRules() {
        ManasSkill thunder = UniqueSkills.THUNDERLORD.get();
        ServerPlayer thor = caster("Thor", thunder, 599);
        ServerPlayer foe = target("Hrungnir", thor, 6);
        ManasSkillInstance inst = instance(thor, thunder);
        // Cycling back from the first mode reaches the last, Thunder Step.
        int step = ((TensuraSkill) thunder).nextMode(thor, inst, 0, true);
        assertEquals(2, step);
        assertEquals(0, ((TensuraSkill) thunder).nextMode(thor, inst, step, false));

        // Thunder Step costs 400 x 1.5 here: with 599 nothing is paid and nothing happens.
        tap(thor, thunder, step);
        // 599 is one short of 600: nothing is paid, the foe keeps 1000, and there is no cooldown
        // or mastery.
        assertEquals(599, magicule(thor), 1e-9);
        assertEquals(1000.0F, foe.getHealth());
        assertFalse(inst.onCoolDown(step));
        assertEquals(0, inst.getMastery());

        // With 1000 it pays 600; the cooldown is 3 x 2 and a mastery point is gained.
        TensuraStorages.getExistenceFrom(thor).setMagicule(1000);
        tap(thor, thunder, step);
        assertEquals(400, magicule(thor), 1e-9);
        // 56.25 = 50 × 0.9 × 1.25 lands on the foe; the cooldown is 3 × 2 = 6.
        assertEquals(1000.0F - 50 * 0.9F * 1.25F, foe.getHealth(), 1e-3);
        assertEquals(6, inst.getCoolDown(step));
        assertEquals(1, inst.getMastery());

        // On cooldown a recast fails with the fail sound, paying nothing.
        thor.moveTo(thor.getX(), thor.getY(), foe.getZ() - 6, 0.0F, 0.0F);
        tap(thor, thunder, step);
        assertTrue(failSoundAt(thor));
        assertEquals(400, magicule(thor), 1e-9);
        assertEquals(1000.0F - 56.25F, foe.getHealth(), 1e-3);

        // Mastered: a quarter off the cooldown (4.5 rounds to 5), and the mastery bonus of +25% on the damage.
        HOST.tick(6);
        TensuraStorages.getExistenceFrom(thor).setMagicule(1000);
        inst.setMastery(1500);
        foe.setHealth(1000.0F);
        tap(thor, thunder, step);
        // A mastery of 1500 takes a quarter off: 6 × 0.75 = 4.5, which rounds to 5. The damage
        // gains another ×1.25: 56.25 → 70.3125.
        assertEquals(5, inst.getCoolDown(step));
        assertEquals(1000.0F - 50 * 0.9F * 1.25F * 1.25F, foe.getHealth(), 1e-3);
    }

    @Test
    void chargeFiresOnEarlyReleaseOrWhenFull() {
        ManasSkill odin = UniqueSkills.ONE_EYED_WISDOM.get();
        ServerPlayer caster = caster("Odin", odin, 100_000);
        ServerPlayer foe = target("Mimir", caster, 8);
        // Released after 6 ticks: strength 0.2, raised to the floor of 0.3; the beam lands 10 ticks on.
        hold(caster, odin, 2, 6);
        // 3000 is paid even for the short charge; the cooldown is 18 × 2 = 36.
        assertEquals(100_000 - 3000, magicule(caster), 1e-9);
        assertEquals(18 * 2, instance(caster, odin).getCoolDown(2));
        HOST.tick(10);
        // Released at 6 of 30 ticks, the strength is 0.2, raised to 0.3: (100 + 36) × 1.2 = 163.2.
        assertEquals(1000.0F - (100 + 120 * 0.3F) * 1.2F, foe.getHealth(), 1e-2);

        // Held on: it fires by itself at 30 ticks at full strength (the first cast's mastery point adding 0.25 / 1500);
        // the later release casts nothing more.
        HOST.tick(30);
        foe.setHealth(1000.0F);
        hold(caster, odin, 2, 45);
        HOST.tick(10);
        // At full strength the damage is 220 × 1.2 = 264, scaled by the one mastery point; 6000
        // paid in all shows the release at 45 cast nothing.
        assertEquals(1000.0F - 220 * 1.2F * (1 + 0.25F / 1500), foe.getHealth(), 1e-3);
        assertEquals(100_000 - 6000, magicule(caster), 1e-9);
    }

    @Test
    void aChannelStartsOnlyWithTheEnergyAndAModeWithoutATargetIsRefused() {
        ManasSkill hoard = UniqueSkills.DRAGON_HOARD.get();
        ServerPlayer fafnir = caster("Fafnir", hoard, 1000);
        ServerPlayer foe = target("Regin", fafnir, 5);
        // With 1000 magicule the ten-tick hold never starts the channel: no damage, no cooldown,
        // nothing paid.
        hold(fafnir, hoard, 0, 10);
        assertEquals(1000.0F, foe.getHealth());
        assertFalse(instance(fafnir, hoard).onCoolDown(0));
        assertEquals(1000, magicule(fafnir), 1e-9);

        // Prison of Light needs someone in sight: no one there, it tells so and fails, paying nothing.
        ManasSkill aura = UniqueSkills.GLEAMING_AURA.get();
        ServerPlayer baldr = caster("Baldr", aura, 10_000);
        tap(baldr, aura, 1);
        assertEquals("No target in sight.", lastMessage(baldr));
        assertTrue(failSoundAt(baldr));
        assertEquals(10_000, magicule(baldr), 1e-9);
        assertFalse(instance(baldr, aura).onCoolDown(1));
    }

    @Test
    void passivesHoldWhileSlottedAndTheThirdSwingStrikes() {
        ManasSkill thunder = UniqueSkills.THUNDERLORD.get();
        ServerPlayer thor = caster("Thor2", thunder, 0);
        ServerPlayer foe = target("Jormungandr", thor, 2);
        HOST.tick(20);
        assertEquals(0, thor.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // The passive raises attack speed from 4.0 to 4.6 and gives Strength I (amplifier 0), with
        // no magicule needed.
        assertEquals(4.6, thor.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        // Unslotting drops both within 20 ticks; slotting again restores them for the combo below.
        TensuraStorages.getSlottedSkillsFrom(thor).clear();
        HOST.tick(20);
        assertFalse(thor.hasEffect(MobEffects.DAMAGE_BOOST));
        assertEquals(4.0, thor.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        TensuraStorages.getSlottedSkillsFrom(thor).add(thunder);

        // Each swing adds a lightning hit of 35% (x1.25 as lightning); swings closer than 5 ticks don't count,
        // and the third counted one brings the thunderclap: physical(90) at combo power 0.5, x1.25 (the passive's
        // Strength I raises attack damage from 1 to 4).
        for (int swing = 0; swing < 4; swing++) {
            // Gaps of 6, 6, 2 and 6 ticks: the third swing comes 2 ticks after the second and is
            // not counted, so the fourth is the third counted one.
            HOST.tick(swing == 2 ? 2 : 6);
            // Clearing the invulnerability window makes every swing land; otherwise the 2-tick gap
            // would have the hit ignored.
            foe.invulnerableTime = 0;
            foe.hurt(TensuraDamageTypes.getEntityDamageSource(thor.level(), DamageTypes.PLAYER_ATTACK, thor), 10.0F);
        }
        // Four swings at 10 + 3.5 × 1.25 = 14.375 each give 57.5; the thunderclap gives (90 + 20)
        // × 0.5 × 1.25 = 68.75, for 126.25 in all.
        assertEquals(1000.0F - 4 * (10 + 3.5F * 1.25F) - (90 + 5 * 4) * 0.5F * 1.25F, foe.getHealth(), 1e-3);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        assertEquals("◆◆◆", lastMessage(thor));

        // Forgotten, its passives go at once.
        SkillAPI.getSkillsFrom(thor).forgetSkill(thunder);
        // Forgetting removes the passives with no tick between, and also unslots the skill.
        assertFalse(thor.hasEffect(MobEffects.DAMAGE_BOOST));
        assertFalse(TensuraStorages.getSlottedSkillsFrom(thor).contains(thunder));
    }

    @Test
    void sweepsForSkillsNotHeldSpareWhatAHeldSkillKeeps() {
        // Gjallarhorn toggled on keeps Night Vision and Revelation; each second the handler also sweeps for the
        // skills Heimdall lacks, One-Eyed Wisdom and Mimir's Counsel among them, which clear the same two effects.
        ManasSkill horn = UniqueSkills.GJALLARHORN_CALL.get();
        ServerPlayer heimdall = caster("Heimdall2", horn, 0);
        SkillAPI.getSkillsFrom(heimdall).handleSkillToggle(horn);
        // Sixty ticks span several of the handler's sweeps, and the held toggle keeps both
        // effects, Night Vision with infinite duration.
        HOST.tick(60);
        assertTrue(heimdall.getEffect(MobEffects.NIGHT_VISION).isInfiniteDuration());
        assertTrue(heimdall.hasEffect(ModEffects.REVELATION));
        // Toggled off, the next pulse drops them.
        SkillAPI.getSkillsFrom(heimdall).handleSkillToggle(horn);
        HOST.tick(20);
        assertFalse(heimdall.hasEffect(MobEffects.NIGHT_VISION));
        assertFalse(heimdall.hasEffect(ModEffects.REVELATION));
    }

    @Test
    void hooksShapeWhatTheOwnerTakes() {
        // Thunderlord, slotted: lightning is refused; poison bites 30% harder.
        ServerPlayer thor = caster("Thor4", UniqueSkills.THUNDERLORD.get(), 0);
        ServerPlayer foe = target("Surtr", thor, 3);
        thor.hurt(TensuraDamageTypes.getEntityDamageSource(thor.level(), TensuraDamageTypes.LIGHTNING_ELEMENTAL, foe), 5.0F);
        // Lightning leaves Thor at the full default 20; 10 poison × 1.3 = 13 brings Thor to 7.
        assertEquals(20.0F, thor.getHealth());
        thor.hurt(TensuraDamageTypes.getEntityDamageSource(thor.level(), TensuraDamageTypes.FATAL_POISON, foe), 10.0F);
        assertEquals(7.0F, thor.getHealth(), 1e-4);

        // Gleaming Aura guards 15% of a blow for 6 magicule a point and sends 20% back.
        ServerPlayer baldr = caster("Baldr2", UniqueSkills.GLEAMING_AURA.get(), 1000);
        baldr.hurt(TensuraDamageTypes.getEntityDamageSource(baldr.level(), DamageTypes.MOB_ATTACK, foe), 10.0F);
        // Of the 10-point blow, 1.5 is guarded, so Baldr takes 8.5. The guard costs 1.5 × 6 = 9
        // magicule and returns 20%, 2 points, to Surtr.
        assertEquals(20.0F - 8.5F, baldr.getHealth(), 1e-4);
        assertEquals(1000 - 9, magicule(baldr), 1e-6);
        assertEquals(1000.0F - 2.0F, foe.getHealth(), 1e-4);

        // Courage Oath refuses fear; the World Serpent refuses poison.
        ServerPlayer tyr = caster("Tyr", UniqueSkills.COURAGE_OATH.get(), 0);
        tyr.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 100, 0));
        assertFalse(tyr.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR)));
        ServerPlayer jorm = caster("Jorm2", UniqueSkills.WORLD_SERPENT_COIL.get(), 0);
        jorm.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        assertFalse(jorm.hasEffect(MobEffects.POISON));
    }

    @Test
    void togglesRunTheirUpkeepAndStealthFoolsWhomItCan() {
        // Thunderlord has no toggle; the World Serpent's scales cost 60 magicule a second until it runs out.
        ManasSkill thunder = UniqueSkills.THUNDERLORD.get();
        ServerPlayer thor = caster("Thor3", thunder, 0);
        SkillAPI.getSkillsFrom(thor).handleSkillToggle(thunder);
        // Thunderlord has no toggle, so the toggle call leaves it off.
        assertFalse(instance(thor, thunder).isToggled());

        ManasSkill serpent = UniqueSkills.WORLD_SERPENT_COIL.get();
        ServerPlayer jorm = caster("Jorm", serpent, 100);
        SkillAPI.getSkillsFrom(jorm).handleSkillToggle(serpent);
        HOST.tick(20);
        assertTrue(jorm.hasEffect(ModEffects.SERPENT_SCALES));
        // The first second costs 60 of the 100 magicule and lifts max health from 20 to 24.
        assertEquals(40, magicule(jorm), 1e-9);
        assertEquals(24.0F, jorm.getMaxHealth(), 1e-4);
        HOST.tick(20);
        // The second charge of 60 cannot be met from 40, so the toggle turns off; the scales
        // effect is gone a second later.
        assertFalse(instance(jorm, serpent).isToggled());
        HOST.tick(20);
        assertFalse(jorm.hasEffect(ModEffects.SERPENT_SCALES));

        // Stealth Mode: players who can be fooled (here operators without strong Presence Sense) see Loki leave.
        ManasSkill trickster = UniqueSkills.TRICKSTER_GAMBIT.get();
        ServerPlayer loki = caster("Loki", trickster, 0);
        ServerPlayer fooled = HOST.login("Hodr");
        ServerPlayer sharp = HOST.login("Heimdall");
        // Presence Sense at amplifier 2 makes Heimdall a player Loki cannot fool.
        sharp.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_SENSE), 600, 2));
        SkillAPI.getSkillsFrom(loki).handleSkillToggle(trickster);
        // Fooled players get the leave message and the packet removing Loki from their player
        // list; Heimdall gets no message at all.
        assertEquals("Loki left the game", lastMessage(fooled));
        assertTrue(fooled.received.contains(new ServerPlayer.PacketReceived(
                new ClientboundPlayerInfoRemovePacket(List.of(loki.getUUID())))));
        assertEquals("", lastMessage(sharp));
        assertTrue(loki.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)));
        // Forgetting the skill turns the toggle off first: Loki is back.
        SkillAPI.getSkillsFrom(loki).forgetSkill(trickster);
        // Forgetting undoes the stealth: the join message, the player-list packet and the loss of
        // concealment.
        assertEquals("Loki joined the game", lastMessage(fooled));
        assertTrue(fooled.received.contains(new ServerPlayer.PacketReceived(
                ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(loki)))));
        assertFalse(loki.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT)));
    }
}
