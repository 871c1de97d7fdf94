/*
 * Fires each unique skill's active mode once at a target placed a set distance ahead, then checks
 * the damage, effects, placement, cost and cooldown against worked formulas. The booted server is
 * shared by all the tests. `caster` gives each owner magicule and aura of 1,000,000, as the cost
 * asserts show. `target` puts a foe with 1000 health ahead of it, and `tap` or `hold` fires a mode
 * by index. Where a skill acts over time, such as projectiles, damage over time or a second
 * strike, `HOST.tick` runs the server before the asserts.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.caster;
import static com.daltario.tensura_ragnarok.SkillUse.hold;
import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.magicule;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static com.daltario.tensura_ragnarok.SkillUse.target;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Each unique skill from Thunderlord to Dragon Hoard, learned, slotted and keyed, strikes a target in front of its owner. */
class UniqueSkillStrikesTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** The entities of a kind standing within 2 blocks (across) of the given one, in the order they came. */
    static <T extends Entity> List<T> entities(Entity near, Class<T> kind) {
        // Y is zeroed on both positions so that circles above and below the target still count as
        // within 2 blocks. The level's iteration order is kept, and the prison test relies on it.
        return StreamSupport.stream(((ServerLevel) near.level()).getAllEntities().spliterator(), false)
                .filter(kind::isInstance).map(kind::cast)
                .filter(e -> e.position().multiply(1, 0, 1).distanceTo(near.position().multiply(1, 0, 1)) < 2)
                .toList();
    }

    /** Thunder Step dashes through the target: scaled(50) at quick power 0.9, x1.25 as lightning, Paralysis. */
    @Test
    void thunderStep() {
        ManasSkill skill = UniqueSkills.THUNDERLORD.get();
        ServerPlayer thor = caster("Thor", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Hrungnir", thor, 6);
        double startZ = thor.getZ();
        tap(thor, skill, 2);
        // 50 x 0.9 x 1.25 = 56.25, which leaves 943.75 health.
        assertEquals(1000.0F - 50 * 0.9F * 1.25F, foe.getHealth(), 1e-3);
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        assertTrue(thor.getZ() > startZ + 6, "the caster dashed past the target");
        // The dash costs 400 magicule, and mode 2 is left with a cooldown of 3 and mastery 1.
        assertEquals(1_000_000 - 400, magicule(thor), 1e-6);
        assertEquals(3, instance(thor, skill).getCoolDown(2));
        assertEquals(1, instance(thor, skill).getMastery());
    }

    /** Hunting Lunge leaps beside the target: a swipe of 40% and the rake of physical(150) at 0.9; Gnawed III, Weakness. */
    @Test
    void huntingLunge() {
        ManasSkill skill = UniqueSkills.UNCHAINED_FURY.get();
        ServerPlayer fenrir = caster("Fenrir", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Tyr", fenrir, 10);
        tap(fenrir, skill, 0);
        // physical(150) = (150 + min(112.5, 5 x attack 1)) x 0.9 = 139.5; the swipe on the way in adds 40%.
        assertEquals(1000.0F - 139.5F * 1.4F, foe.getHealth(), 1e-2);
        // Amplifier 2 is Gnawed III.
        assertEquals(2, foe.getEffect(ModEffects.GNAWED).getAmplifier());
        assertTrue(foe.hasEffect(MobEffects.WEAKNESS));
        // The lunge ends exactly 1.1 blocks from the target.
        assertEquals(1.1, fenrir.distanceTo(foe), 1e-6);
        assertEquals(1_000_000 - 800, magicule(fenrir), 1e-6);
    }

    /** Prison of Light pins the looked-at target under Anti-Skill: scaled(60) at once, scaled(25) each second. */
    @Test
    void prisonOfLight() {
        ManasSkill skill = UniqueSkills.GLEAMING_AURA.get();
        ServerPlayer baldr = caster("Baldr", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Hodr", baldr, 8);
        tap(baldr, skill, 1);
        // 72 is 60 x 1.2, and the later 30 is 25 x 1.2, so the same x1.2 applies to both the
        // opening hit and the per-second hit.
        assertEquals(1000.0F - 72.0F, foe.getHealth(), 1e-3);
        // A barrier circle below the target, a light circle above it, and a rune cage on it.
        assertEquals(List.of(MagicCircleVariant.BARRIER, MagicCircleVariant.LIGHT), entities(foe, MagicCircle.class).stream()
                .map(MagicCircle::getVariant).toList());
        assertTrue(entities(foe, RuneSigilEntity.class).stream().anyMatch(s -> s.getKind() == RuneSigilEntity.CAGE));
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL)));
        assertTrue(foe.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS)));
        HOST.tick(20);
        assertEquals(1000.0F - 72.0F - 30.0F, foe.getHealth(), 1e-3);
        assertEquals(1_000_000 - 3500, magicule(baldr), 1e-6);
        // The cooldown started at 25 and has fallen by 20 over the 20 ticks.
        assertEquals(25 - 20, instance(baldr, skill).getCoolDown(1));
    }

    /** Judgement Rush cuts through the target (physical(130) at 0.9, x1.2 as aura slash), then strikes it again at half. */
    @Test
    void judgementRush() {
        ManasSkill skill = UniqueSkills.COURAGE_OATH.get();
        ServerPlayer tyr = caster("Tyr2", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Fenris", tyr, 6);
        tap(tyr, skill, 0);
        // 130 + 5 is physical(130) with an attack of 1, so the cut deals 135 x 0.9 x 1.2 = 145.8.
        float cut = (130 + 5) * 0.9F * 1.2F;
        assertEquals(1000.0F - cut, foe.getHealth(), 1e-2);
        HOST.tick(20);
        // The second strike at half makes the total 1.5 x 145.8 = 218.7, which leaves 781.3.
        assertEquals(1000.0F - cut * 1.5F, foe.getHealth(), 1e-2);
        // This skill spends aura, not magicule: 1000 of it.
        assertEquals(1_000_000 - 1000, TensuraStorages.getExistenceFrom(tyr).getAura(), 1e-6);
    }

    /** Venom Spit: a homing bolt of scaled(95) corrosion at 0.9, Venom stacked, Poison II. */
    @Test
    void venomSpit() {
        ManasSkill skill = UniqueSkills.WORLD_SERPENT_COIL.get();
        ServerPlayer serpent = caster("Jormungandr", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Thor2", serpent, 8);
        tap(serpent, skill, 0);
        HOST.tick(20);
        // Venom: one from the serpent's hit hook, three from the bolt, one from its burst; its first tick hurts 3 a stack.
        assertEquals(4, foe.getEffect(ModEffects.VENOM).getAmplifier());
        // 95 x 0.9 = 85.5, plus 5 stacks x 3 = 15, for 100.5 in all.
        assertEquals(1000.0F - 95 * 0.9F - 5 * 3.0F, foe.getHealth(), 1e-2);
        // Amplifier 1 is Poison II.
        assertEquals(1, foe.getEffect(MobEffects.POISON).getAmplifier());
    }

    /** Rainbow Shot: three homing light bolts of scaled(60) at 0.9 each, x1.15 on a target beyond 8 blocks. */
    @Test
    void rainbowShot() {
        ManasSkill skill = UniqueSkills.GJALLARHORN_CALL.get();
        ServerPlayer heimdall = caster("Heimdall", skill, 1_000_000, 1_000_000);
        // At 10 blocks the target is beyond 8, so each 54-damage bolt gets x1.15: 3 x 54 x 1.15 =
        // 186.3.
        ServerPlayer foe = target("Loki2", heimdall, 10);
        tap(heimdall, skill, 2);
        // 30 ticks give all three homing bolts time to arrive.
        HOST.tick(30);
        assertEquals(1000.0F - 3 * 54.0F * 1.15F, foe.getHealth(), 1e-2);
        assertEquals(1_000_000 - 1000, magicule(heimdall), 1e-6);
    }

    /** Changeling steps beside the target, strikes physical(90) darkness at 0.9 and fools it (its look: LokiDisguiseTest). */
    @Test
    void changeling() {
        ManasSkill skill = UniqueSkills.TRICKSTER_GAMBIT.get();
        ServerPlayer loki = caster("Loki", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Baldr2", loki, 10);
        tap(loki, skill, 0);
        // 95 is physical(90) with an attack of 1; x0.9 gives 85.5.
        assertEquals(1000.0F - 95 * 0.9F, foe.getHealth(), 1e-2);
        assertTrue(foe.hasEffect(ModEffects.FOOLED));
        // The caster ends exactly 1.2 blocks from the target.
        assertEquals(1.2, loki.distanceTo(foe), 1e-6);
        assertEquals(1_000_000 - 1000, magicule(loki), 1e-6);
    }

    /** Gungnir: at 10 ticks a homing spear of scaled(170) at 0.9 that reads the target twice. */
    @Test
    void gungnir() {
        ManasSkill skill = UniqueSkills.ONE_EYED_WISDOM.get();
        ServerPlayer odin = caster("Odin", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Ymir", odin, 10);
        tap(odin, skill, 0);
        // The spear leaves at tick 10, and 20 ticks let it land; 170 x 0.9 = 153.
        HOST.tick(20);
        assertEquals(1000.0F - 170 * 0.9F, foe.getHealth(), 1e-2);
        // Amplifier 1 means the target was read twice.
        assertEquals(1, foe.getEffect(ModEffects.READ).getAmplifier());
        assertEquals(1_000_000 - 1500, magicule(odin), 1e-6);
    }

    /** Dragon Breath, held: a flame cone every 5 ticks of scaled(45) at 1.2, with Wither and Venom; released, the cooldown. */
    @Test
    void dragonBreath() {
        ManasSkill skill = UniqueSkills.DRAGON_HOARD.get();
        ServerPlayer fafnir = caster("Fafnir2", skill, 1_000_000, 1_000_000);
        ServerPlayer foe = target("Sigurd", fafnir, 5);
        // Holding mode 0 for 10 ticks gives two pulses 5 ticks apart, each 45 x 1.2 = 54.
        hold(fafnir, skill, 0, 10);
        // Between the two pulses the first Venom stack has hurt once, for 3.
        assertEquals(1000.0F - 2 * 54.0F - 3.0F, foe.getHealth(), 1e-2);
        assertTrue(foe.hasEffect(MobEffects.WITHER));
        // Amplifier 1 is two Venom stacks, one from each pulse.
        assertEquals(1, foe.getEffect(ModEffects.VENOM).getAmplifier());
        assertEquals(1_000_000 - 1500, magicule(fafnir), 1e-6);
        // The cooldown of 8 is set on release, not during the hold.
        assertEquals(8, instance(fafnir, skill).getCoolDown(0));
    }
}
