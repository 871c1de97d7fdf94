/*
 * Drives nine of the mod's unique skills on a booted test server and checks the effects,
 * attributes, messages, cooldowns and damage they produce. Each test makes a caster who knows one
 * skill and a named target near them. It fires keys by index through the SkillUse helpers tap and
 * hold, then advances server time with HOST.tick so that passives apply and projectiles and
 * delayed hits land before the assertions. Expected health starts from 1000 and spells out the
 * damage: a base, times a power of 0.9 or 1.2, times a mastery factor written as 1 + m/1500. Melee
 * hits also add five times the attack attribute, capped at three quarters of the base. Order
 * within a test matters, because some checks read a cooldown, duration or effect before any tick
 * could change it.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.caster;
import static com.daltario.tensura_ragnarok.SkillUse.hold;
import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.lastMessage;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static com.daltario.tensura_ragnarok.SkillUse.target;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.RaceSkills;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.projectile.magic.IceLanceProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The unique skills from Vanir's Blessing to Yggdrasil's Messenger, each learned, slotted and used through its keys. */
class UniqueSkillUsesTest {
    /**
     * The field is static, so every test in the class shares one server; each test logs in players
     * under names no other test here uses, so their skills and effects stay apart.
     */
    private static final ExampleServer HOST = ExampleServer.boot(true);

    @Test
    void vanirLancesMarkTheChosenWhoThenTakeMore() {
        ManasSkill vanir = UniqueSkills.VANIR_BLESSING.get();
        ServerPlayer freya = caster("Freya", vanir);
        ServerPlayer foe = target("Hrungnir", freya, 6);
        // Key 0 throws the lances, and the 30 ticks after it give all three time to land before
        // the checks.
        tap(freya, vanir, 0);
        HOST.tick(30);
        // Chosen is on the foe after the first lance. The damage below works out as 54 + 59.4 +
        // 59.4 = 172.8, that is 54 x 3.2, so 827.2 remains.
        assertTrue(foe.hasEffect(ModEffects.CHOSEN));
        // Three lances of 60 at quick power 0.9; the second and third strike a Chosen target, x1.1.
        assertEquals(1000 - 54 * 3.2F, foe.getHealth(), 1e-2);
    }

    @Test
    void jotunnFrostFieldRimesAndBodyOfWorldsMakesAGiant() {
        ManasSkill jotunn = UniqueSkills.JOTUNN_BODY.get();
        ServerPlayer ymir = caster("Ymir", jotunn);
        ServerPlayer foe = target("Thjazi", ymir, 3);
        // Toggling turns on the frost field, and the 20 ticks after it let the field put
        // first-level Rime and Slowness on the foe and raise the caster's max health to 26.
        SkillAPI.getSkillsFrom(ymir).handleSkillToggle(jotunn);
        HOST.tick(20);
        assertEquals(26.0, ymir.getMaxHealth(), 1e-4);
        assertEquals(0, foe.getEffect(ModEffects.RIME).getAmplifier());
        assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // Key 2 takes effect at once, with no tick before the checks; the expected 39 is half
        // again the 26 asserted above.
        tap(ymir, jotunn, 2);
        assertTrue(ymir.hasEffect(ModEffects.GIANT_FORM));
        assertEquals(2.0, ymir.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(39.0, ymir.getMaxHealth(), 1e-4);
        // Ice is refused while slotted.
        float health = ymir.getHealth();
        ymir.hurt(TensuraDamageTypes.getEntityDamageSource(ymir.level(), TensuraDamageTypes.ICE_ELEMENTAL, foe), 5.0F);
        assertEquals(health, ymir.getHealth(), 1e-4);

        // Glacial spears: after 7 ticks, three of Tensura's ice lances carrying scaled(65) at quick power 0.9, grown by
        // the mastery point body of worlds gave.
        ymir.setXRot(35.0F);
        // Seven ticks matches the delay named above, so the search finds the three lances two
        // ticks before they reach the foe.
        tap(ymir, jotunn, 0);
        HOST.tick(7);
        List<IceLanceProjectile> lances = ymir.level().getEntitiesOfClass(IceLanceProjectile.class, ymir.getBoundingBox().inflate(8));
        assertEquals(3, lances.size());
        // Each lance carries 65 x 0.9 = 58.5, times 1.000167, which is about 58.51.
        lances.forEach(lance -> assertEquals(58.5 * (1 + 0.25 / 1500), lance.getDamage(), 1e-3));
        // Aimed down at the foe, the first lance to arrive hits at the giant's 1.35; the others end on it inside its
        // hurt frames.
        HOST.tick(2);
        // Only one lance's damage is expected: 58.51 x 1.35 is about 78.99, leaving 921.01.
        assertEquals(1000.0 - 58.5 * (1 + 0.25 / 1500) * 1.35, foe.getHealth(), 1e-2);
        // All three lances are gone, including the two that did no damage.
        assertTrue(lances.stream().noneMatch(IceLanceProjectile::isAlive));
    }

    @Test
    void heraldIsSealedUntilAwakenedThenCleavesInFire() {
        ManasSkill herald = UniqueSkills.RAGNAROKS_HERALD.get();
        ServerPlayer surtr = caster("Surtr", herald);
        ServerPlayer foe = target("Freyr", surtr, 6);
        // Before awakening, key 0 only reports the seal: it sends the message and starts no
        // cooldown.
        tap(surtr, herald, 0);
        assertEquals("Sealed: 0 / 9 realms claimed.", lastMessage(surtr));
        assertFalse(instance(surtr, herald).onCoolDown(0));

        // The awaken command lifts the seal even though no realm has been claimed.
        HOST.run("ragnarok herald awaken Surtr");
        assertEquals("Ragnarok's Herald awakens!", lastMessage(surtr));
        // Twenty ticks let the awakened passives apply.
        HOST.tick(20);
        assertTrue(surtr.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(surtr.hasEffect(ModEffects.MUSPEL_AWAKENING));

        tap(surtr, herald, 0);
        // Ten ticks let the cleave land. With an attack of 1, the expected loss is (150 + 5) x 0.9
        // x 1.55 + 1, about 217.23. The attack term caps at 112.5, three quarters of 150.
        HOST.tick(10);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN)));
        assertTrue(foe.hasEffect(ModEffects.SEARED));
        // physical(150) at quick power 0.9, then x1.55 for an awakened fire hit.
        double attack = surtr.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The ignited foe has burnt 1 since.
        assertEquals(1000 - (150 + Math.min(112.5, attack * 5)) * 0.9 * 1.55 - 1, foe.getHealth(), 1e-2);
    }

    @Test
    void mimirsRuneBulletsMakeTheFoeKnownAndTheVerdictSpendsIt() {
        ManasSkill mimir = UniqueSkills.MIMIRS_COUNSEL.get();
        ServerPlayer mimirP = caster("Mimir", mimir);
        ServerPlayer foe = target("Kvasir", mimirP, 6);
        // A wall behind the foe, where the verdict's aim lands.
        mimirP.level().setBlock(BlockPos.containing(mimirP.getX(), mimirP.getEyeY(), mimirP.getZ() + 8), Blocks.BLACKSTONE.defaultBlockState(), 3);
        // Holding key 0 for 45 ticks channels the rune bullets. Known's amplifier counts stacks
        // from 0, hence the + 1 below.
        hold(mimirP, mimir, 0, 45);
        int known = foe.getEffect(ModEffects.KNOWN).getAmplifier() + 1;
        assertTrue(known >= 5, "known " + known);
        // The channel has started key 0's cooldown by the time the hold ends.
        assertTrue(instance(mimirP, mimir).onCoolDown(0));
        float health = foe.getHealth();

        // Key 2 is the verdict, and 15 ticks let it reach the strike, which spends every Known
        // stack.
        tap(mimirP, mimir, 2);
        HOST.tick(15);
        // Worked for the least allowed 5 stacks: 150 x 1.2 = 180 and 40 x 1.2 = 48, so the loss is
        // 180 x 1.000167 + 5 x 48 x 1.000333, about 180.03 + 240.08 = 420.11.
        assertFalse(foe.hasEffect(ModEffects.KNOWN));
        // scaled(150) at the cast plus scaled(40) a Known stack at the strike, at power 1.2, grown by the mastery
        // points of the channel and of the verdict itself.
        assertEquals(health - (180 * (1 + 0.25 / 1500) + 48 * (1 + 0.5 / 1500) * known), foe.getHealth(), 1e-2);
    }

    @Test
    void helheimHarvestsSoulsFromKillsAndTollsThemAway() {
        ManasSkill hel = UniqueSkills.HELHEIMS_CLAIM.get();
        ServerPlayer helP = caster("Hel", hel);
        ServerPlayer victim = HOST.login("Baldr");
        // Baldr is given 40,000 magicules, and the 100-point player attack below kills him. Hel
        // gains 20,000 soul points from it, half of his magicules.
        TensuraStorages.getExistenceFrom(victim).setMagicule(40_000);
        victim.hurt(TensuraDamageTypes.getEntityDamageSource(helP.level(), DamageTypes.PLAYER_ATTACK, helP), 100.0F);
        assertEquals(20_000, TensuraStorages.getExistenceFrom(helP).getSoulPoints());

        ServerPlayer foe = target("Hermod", helP, 4);
        // Key 2 spends 5,000 souls at once, before any tick passes.
        tap(helP, hel, 2);
        assertEquals(15_000, TensuraStorages.getExistenceFrom(helP).getSoulPoints());
        // Worked: 100 x 1.2 + 5000 / 250 = 140, and x 1.5 for the two kinds of damage gives 210.
        // sqrt(0.15) is about 0.387, so 210 x 1.194 is about 250.67, leaving 749.33.
        HOST.tick(25);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN)));
        // scaled(100) at power 1.2 plus 5000 souls / 250, dealt as soul damage and half again as spiritual damage,
        // each raised by the soul power of 15,000 souls.
        assertEquals(1000 - 140 * 1.5 * (1 + 0.5 * Math.sqrt(0.15)), foe.getHealth(), 1e-2);
    }

    @Test
    void njordsHarpoonReelsAndCalmSeasHeals() {
        ManasSkill njord = UniqueSkills.NJORDS_BOUNTY.get();
        ServerPlayer njordP = caster("Njord", njord);
        ServerPlayer foe = target("Skadi", njordP, 10);
        // Twenty ticks let the passive raise luck to 2.
        HOST.tick(20);
        assertEquals(2.0, njordP.getAttributeValue(Attributes.LUCK), 1e-9);

        // Key 0 throws the harpoon, and after 25 ticks the foe has been reeled in and splashed.
        tap(njordP, njord, 0);
        HOST.tick(25);
        // Amplifier 2 is Slowness III; the foe loses 135 in all, leaving 865.
        assertEquals(2, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // scaled(100) at quick power 0.9, then the splash at half once the foe is reeled in.
        assertEquals(1000 - 90 - 45, foe.getHealth(), 1e-2);

        // From 5 health, key 2 heals at once: 20 x 0.33 = 6.6, reaching 11.6. The 400 ticks of Sea
        // Blessing are read before any tick passes, so the duration is still whole.
        njordP.setHealth(5.0F);
        tap(njordP, njord, 2);
        assertEquals(5.0F + 20 * 0.33F, njordP.getHealth(), 1e-4);
        assertEquals(400, njordP.getEffect(ModEffects.SEA_BLESSING).getDuration());
        assertTrue(njordP.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void fafnirsLindenGuardParriesAndRipostes() {
        ManasSkill fafnir = UniqueSkills.FAFNIRS_BANE.get();
        ServerPlayer sigurd = caster("Sigurd", fafnir);
        ServerPlayer foe = target("Regin", sigurd, 2);
        // Twenty ticks let the passive set armor to 6.
        HOST.tick(20);
        assertEquals(6.0, sigurd.getAttributeValue(Attributes.ARMOR), 1e-9);

        // Key 2 raises the guard, so the foe's hit of 5 right after is parried: hurt returns
        // false, Sigurd stays at 20 and the foe gets Weakness II along with the riposte.
        tap(sigurd, fafnir, 2);
        assertFalse(sigurd.hurt(TensuraDamageTypes.getEntityDamageSource(foe.level(), DamageTypes.PLAYER_ATTACK, foe), 5.0F));
        assertEquals(20.0F, sigurd.getHealth(), 1e-4);
        assertEquals(1, foe.getEffect(MobEffects.WEAKNESS).getAmplifier());
        // physical(170) with the guard's mastery point, at the default power 1.2, x1.3 on a foe with more health.
        double attack = sigurd.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // With an attack of 1: (170.03 + 5) x 1.2 x 1.3 is about 273.04, leaving 726.96. The
        // attack term caps at 127.5, three quarters of 170.
        assertEquals(1000 - (170 * (1 + 0.25 / 1500) + Math.min(127.5, attack * 5)) * 1.2 * 1.3, foe.getHealth(), 1e-2);
    }

    @Test
    void motherOffersBloodAndTheReceiverLearnsTheChosenSkill() {
        ManasSkill mother = UniqueSkills.MOTHER_OF_MONSTERS.get();
        ManasSkill gift = RaceSkills.BERSERKERGANG.get();
        ServerPlayer angrboda = caster("Angrboda", mother);
        // The mother must know the skill she gives.
        SkillAPI.getSkillsFrom(angrboda).learnSkill(gift);
        ServerPlayer fenrir = target("Fenrir", angrboda, 3);
        // Key 3 opens a choice menu, kept per giver in OPEN_MENUS, and gives nothing until a skill
        // is chosen.
        tap(angrboda, mother, 3);
        IAbilityCreator.Menu menu = IAbilityCreator.OPEN_MENUS.get(angrboda);
        assertNotNull(menu);
        // The menu lists only the gift; Mother of Monsters itself is left out, though Angrboda
        // knows it.
        assertEquals(List.of(gift.getRegistryName()), menu.skills());
        // Choosing returns true, teaches Fenrir the skill, messages both players and only then
        // starts key 3's cooldown.
        assertTrue(menu.choose(angrboda, gift.getRegistryName()));
        assertTrue(SkillAPI.getSkillsFrom(fenrir).getSkill(gift).isPresent());
        assertEquals("You gave Berserkergang to Fenrir.", lastMessage(angrboda));
        assertEquals("You received Berserkergang.", lastMessage(fenrir));
        assertTrue(instance(angrboda, mother).onCoolDown(3));
    }

    @Test
    void yggdrasilsBranchDashSlandersAndResetsOnAFreshTarget() {
        ManasSkill ygg = UniqueSkills.YGGDRASILS_MESSENGER.get();
        ServerPlayer rata = caster("Ratatoskr", ygg);
        ServerPlayer foe = target("Nidhogg", rata, 5);
        // A first dash on a target counts as fresh only once the world is 160 ticks old.
        HOST.tick(180);
        assertEquals(0.9, rata.getAttributeValue(Attributes.SCALE), 1e-9);
        assertTrue(rata.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(rata.hasEffect(MobEffects.JUMP));

        // Key 0 dashes, and the hit and its effects land at once, with no tick. With an attack of
        // 1: (70 + 5) x 0.9 = 67.5, leaving 932.5. The attack term caps at 52.5.
        tap(rata, ygg, 0);
        assertEquals(0, foe.getEffect(ModEffects.SLANDERED).getAmplifier());
        assertEquals(1, foe.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        double attack = rata.getAttributeValue(Attributes.ATTACK_DAMAGE);
        assertEquals(1000 - (70 + Math.min(52.5, attack * 5)) * 0.9, foe.getHealth(), 1e-2);
        // The dash starts the cooldown, but because the target is fresh it clears on the very next
        // tick.
        assertTrue(instance(rata, ygg).onCoolDown(0));
        HOST.tick(1);
        assertFalse(instance(rata, ygg).onCoolDown(0));
    }
}
