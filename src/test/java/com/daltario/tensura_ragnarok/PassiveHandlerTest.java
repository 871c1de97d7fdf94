/*
 * Checks how kills and the 20-tick passive pulse drive Dragon's Hoard for a player who has learned
 * and slotted the skill. One test walks through a kill, the owner's own death and unslotting, and
 * after each step waits one full pulse before reading the Hoard effect and armour.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/**
 * RagnarokPassiveHandler feeds a player's kills to its unique skills and pulses the passives of the slotted ones
 * every 20 ticks. Dragon's Hoard grows 5 per slain player; its passive keeps Hoard at pile - 1 and +0.2 armour a pile.
 */
class PassiveHandlerTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    @Test
    void aKillGrowsTheHoardAndThePulseAppliesItWhileSlotted() {
        ServerPlayer hoarder = HOST.login("Fafnir");
        ServerPlayer victim = HOST.login("Regin");
        SkillAPI.getSkillsFrom(hoarder).learnSkill(UniqueSkills.DRAGON_HOARD.get());
        TensuraStorages.getSlottedSkillsFrom(hoarder).add(UniqueSkills.DRAGON_HOARD.get());
        // The victim is killed by a PLAYER_ATTACK source whose entity is the hoarder, so the kill
        // counts toward the hoarder's pile.
        victim.hurt(TensuraDamageTypes.getEntityDamageSource(victim.level(), DamageTypes.PLAYER_ATTACK, hoarder), 100.0F);
        HOST.tick(20);
        // One kill adds 5 to the pile, so Hoard amplifier is 5 - 1 = 4 and armour is 5 x 0.2 =
        // 1.0.
        assertEquals(4, hoarder.getEffect(ModEffects.HOARD).getAmplifier());
        assertEquals(1.0, hoarder.getAttributeValue(Attributes.ARMOR), 1e-9);

        // The hoarder's own death halves the pile (5 -> 2), seen on the next pulse.
        hoarder.hurt(hoarder.damageSources().magic(), 100.0F);
        HOST.tick(20);
        // The halved pile of 2 gives amplifier 2 - 1 = 1.
        assertEquals(1, hoarder.getEffect(ModEffects.HOARD).getAmplifier());

        // Out of its slot, the next pulse takes the passives off.
        TensuraStorages.getSlottedSkillsFrom(hoarder).clear();
        HOST.tick(20);
        assertFalse(hoarder.hasEffect(ModEffects.HOARD));
        // Armour going back to 0 shows that the pulse also removes the attribute bonus, not just
        // the effect.
        assertEquals(0.0, hoarder.getAttributeValue(Attributes.ARMOR), 1e-9);
    }
}
