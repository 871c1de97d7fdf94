/*
 * Checks the Single Combat oath end to end on a shared server: the caster swears on a foe 10
 * blocks ahead, and the ring, damage rules and ending are then driven with ticks and hits. The
 * arena bookkeeping is read through OathArena.inDuel and the Sworn and Oathbound effects. The rune
 * dome is found by scanning the world's entities. Each caster is moved 1000 blocks further along
 * x, so domes and rings from earlier tests never sit within reach of a later one.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.SkillUse.instance;
import static com.daltario.tensura_ragnarok.SkillUse.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.entity.skill.RuneSigilEntity;
import com.daltario.tensura_ragnarok.handler.OathArena;
import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Single Combat with the oath arena: the pair kept in the ring, others shut out, cross-ring damage cancelled, win and end. */
class OathArenaTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    private static final ManasSkill OATH = UniqueSkills.COURAGE_OATH.get();

    /**
     * Raised before each use, so the first oath is placed at x 1000.5, the next at 2000.5, and so
     * on.
     */
    private static int placed;

    /** Tyr, with Courage Oath slotted and aura to spare, sworn on a foe 10 blocks ahead; returns the foe. */
    private static ServerPlayer swear(ServerPlayer tyr, LivingEntity foe) {
        tyr.moveTo(1000 * ++placed + 0.5, 0, 0.5, 0.0F, 0.0F);
        SkillAPI.getSkillsFrom(tyr).learnSkill(OATH);
        TensuraStorages.getSlottedSkillsFrom(tyr).add(OATH);
        TensuraStorages.getExistenceFrom(tyr).setAura(10_000);
        // The foe is put 10 blocks along +Z, the direction yaw 0 faces, and turned to look back at
        // the caster; this places the ring centre 5 blocks ahead of the caster.
        foe.moveTo(tyr.getX(), tyr.getY(), tyr.getZ() + 10, 180.0F, 0.0F);
        // Index 1 is also the one whose cooldown is read back after the cast.
        tap(tyr, OATH, 1);
        return tyr;
    }

    /** The rune dome spanning the field of the caster's oath. */
    private static RuneSigilEntity dome(ServerPlayer caster) {
        // Searches every entity in the level and keeps the first DOME sigil within 12 blocks of
        // the caster; orElseThrow makes the test fail if no dome was spawned.
        return StreamSupport.stream(caster.serverLevel().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof RuneSigilEntity sigil && sigil.getKind() == RuneSigilEntity.DOME)
                .map(RuneSigilEntity.class::cast).filter(sigil -> sigil.distanceTo(caster) < 12).findFirst().orElseThrow();
    }

    private static DamageSource by(LivingEntity attacker) {
        return TensuraDamageTypes.getEntityDamageSource(attacker.level(), DamageTypes.MOB_ATTACK, attacker);
    }

    @Test
    void theSwornPairFightsAloneAndTheSurvivorIsRewarded() {
        ServerPlayer tyr = HOST.login("Tyr");
        ServerPlayer foe = HOST.login("Fenrir");
        ServerPlayer bystander = HOST.login("Odin");
        swear(tyr, foe);
        Vec3 centre = tyr.position().add(0, 0, 5);
        assertTrue(foe.hasEffect(ModEffects.SWORN));
        assertTrue(tyr.hasEffect(ModEffects.OATHBOUND));
        assertTrue(OathArena.inDuel(tyr) && OathArena.inDuel(foe));
        RuneSigilEntity dome = dome(tyr);
        assertEquals(0.0, dome.position().distanceTo(centre), 1e-9);
        // 10 000 - 7000: the oath costs 3000 aura.
        assertEquals(10_000 - 3000, TensuraStorages.getExistenceFrom(tyr).getAura(), 1e-6);
        assertEquals(60, instance(tyr, OATH).getCoolDown(1));

        // An outsider deep in the ring is put outside it (radius 12 + 1.5); a duellist far out is brought back in.
        bystander.moveTo(centre.x + 3, centre.y, centre.z, 0.0F, 0.0F);
        // The foe is moved 20 blocks from the centre, well outside the ring, to check that a
        // duellist is pulled back in.
        foe.moveTo(centre.x, centre.y, centre.z + 20, 180.0F, 0.0F);
        HOST.tick(1);
        // Only horizontal distance is compared: the outsider is pushed to exactly 12 + 1.5 = 13.5
        // blocks from the centre.
        assertEquals(13.5, bystander.position().subtract(centre).multiply(1, 0, 1).length(), 1e-6);
        // The duellist is set back at 10.8 blocks, which is 0.9 of the radius of 12.
        assertEquals(10.8, foe.position().subtract(centre).multiply(1, 0, 1).length(), 1e-6);

        // Damage across the ring is cancelled both ways; between the pair it lands.
        foe.hurt(by(bystander), 5.0F);
        bystander.hurt(by(foe), 5.0F);
        // Both players are at the default 20 health, so 20 shows that neither cross-ring hit
        // landed.
        assertEquals(20.0F, foe.getHealth());
        assertEquals(20.0F, bystander.getHealth());
        foe.hurt(by(tyr), 4.0F);
        // Courage Oath's hit hook: +25% against the Sworn.
        assertEquals(15.0F, foe.getHealth(), 1e-4);

        // The foe falls: the oath ends, and the sworn heals 30% of max health and gains a mastery point.
        tyr.setHealth(5.0F);
        // Cleared so the killing blow is not cut short by the hurt frames of the previous hit.
        foe.invulnerableTime = 0;
        foe.hurt(by(tyr), 100.0F);
        HOST.tick(1);
        assertFalse(OathArena.inDuel(tyr));
        assertFalse(tyr.hasEffect(ModEffects.OATHBOUND));
        // 30% of 20 is 6, so health goes from 5 to 11.
        assertEquals(11.0F, tyr.getHealth(), 1e-4);
        assertEquals(2, instance(tyr, OATH).getMastery());
        // The oath's rune dome over the field fades out.
        HOST.tick(10);
        assertTrue(dome.isRemoved());
    }

    @Test
    void aMobFoeIsHeldOnTheSwornAndTheOathRunsOut() {
        ServerPlayer tyr = HOST.login("Tyr2");
        // A Tensura clone is used so that the foe is a mob; once sworn, its target is locked on
        // the caster.
        CloneEntity foe = HumanEntityTypes.CLONE.get().create(tyr.serverLevel());
        tyr.serverLevel().addFreshEntity(foe);
        swear(tyr, foe);
        assertTrue(foe.hasEffect(ModEffects.SWORN));
        assertSame(tyr, foe.getTarget());

        // At 600 ticks the oath ends with both standing: effects gone, no winner's heal.
        tyr.setHealth(5.0F);
        // With neither side falling, the oath runs out at 600 ticks; health staying at 5 shows the
        // winner's heal only follows a kill.
        HOST.tick(600);
        assertFalse(OathArena.inDuel(foe));
        assertFalse(foe.hasEffect(ModEffects.SWORN));
        assertFalse(tyr.hasEffect(ModEffects.OATHBOUND));
        assertEquals(5.0F, tyr.getHealth(), 1e-4);
        // The clone is removed so it does not stay in the shared world for later tests.
        foe.discard();
    }
}
