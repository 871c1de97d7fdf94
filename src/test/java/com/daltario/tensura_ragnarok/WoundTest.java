/*
 * Checks how active effects and blood debt change what a player heals, on a booted test server.
 * healed() sets 5 health, applies the given effects, heals 10, strips the effects again and
 * returns the gain, so repeated calls on one player start clean. The blood-debt test first calls
 * indebt() so that one player owes another after three spaced swings. It then measures with
 * motherAfterHeal() how much of the debtor's heal reaches the owner.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** WoundHandler cuts heals under gnawed, venom, seared and Hel's claim (never below half); blood debt passes 30% on. */
class WoundTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /**
     * Any effect at the given amplifier for 600 ticks, far longer than a heal that passes no
     * ticks.
     */
    private static MobEffectInstance at(Holder<MobEffect> effect, int amplifier) {
        return new MobEffectInstance(effect, 600, amplifier);
    }

    /** What a heal of 10 from 5 health gives under the effects. */
    private static float healed(ServerPlayer player, MobEffectInstance... effects) {
        // Starting at 5 leaves room for the full 10 under a 20 max health, so the gain measures
        // the cut and not the cap.
        player.setHealth(5.0F);
        for (MobEffectInstance effect : effects) {
            player.addEffect(effect);
        }
        player.heal(10.0F);
        // Each effect is removed by its type so the next call begins without it.
        for (MobEffectInstance effect : effects) {
            player.removeEffect(effect.getEffect());
        }
        return player.getHealth() - 5.0F;
    }

    @Test
    void healingDebuffsCutHeals() {
        ServerPlayer player = HOST.login("Wounded");
        // With no effects the full 10 arrives.
        assertEquals(10.0F, healed(player), 1e-4);
        // Gnawed II takes 20% and Venom I 6%: 10 x 0.8 x 0.94.
        assertEquals(7.52F, healed(player, at(ModEffects.GNAWED, 1), at(ModEffects.VENOM, 0)), 1e-4);
        assertEquals(6.0F, healed(player, at(ModEffects.SEARED, 0)), 1e-4);
        assertEquals(6.5F, healed(player, at(ModEffects.HELS_CLAIM, 0)), 1e-4);
        // Two claims keep half, gnawed 90% of that: 4.5, raised to the floor of half the heal.
        assertEquals(5.0F, healed(player, at(ModEffects.HELS_CLAIM, 1), at(ModEffects.GNAWED, 0)), 1e-4);
    }

    /** Mother of Monsters' third counted swing bleeds the target and puts it in blood debt to the striker. */
    private static void indebt(ServerPlayer striker, ServerPlayer target) {
        SkillAPI.getSkillsFrom(striker).learnSkill(UniqueSkills.MOTHER_OF_MONSTERS.get());
        TensuraStorages.getSlottedSkillsFrom(striker).add(UniqueSkills.MOTHER_OF_MONSTERS.get());
        // Max health of 1000 keeps three swings of 1 from killing, and gives the debtor room to
        // heal from 100 to 107 later.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        target.setHealth(1000);
        DamageSource swing = TensuraDamageTypes.getEntityDamageSource(striker.level(), DamageTypes.PLAYER_ATTACK, striker);
        for (int i = 0; i < 3; i++) {
            // Ten ticks between swings let the previous hit's hurt frames lapse, so each swing
            // counts toward the third.
            HOST.tick(10);
            target.hurt(swing, 1.0F);
        }
        assertTrue(target.hasEffect(ModEffects.BLOOD_DEBT));
    }

    /** The debtor at 100 heals 10 and keeps 7 while the mother stands at 5; returns her health then. */
    private static float motherAfterHeal(ServerPlayer mother, ServerPlayer debtor) {
        mother.setHealth(5.0F);
        debtor.setHealth(100.0F);
        debtor.heal(10.0F);
        // The debtor keeps 100 + 10 x 0.7 and 3 goes to the owner. This also holds on the second
        // call, when the mother owes the debtor too: the 0.9 her own debt would pass back never
        // arrives, so the debtor still ends at exactly 107 and she at 5 + 2.1 = 7.1.
        assertEquals(107.0F, debtor.getHealth(), 1e-4);
        return mother.getHealth();
    }

    @Test
    void bloodDebtSendsPartOfTheHealToItsOwner() {
        ServerPlayer mother = HOST.login("Angrboda");
        ServerPlayer debtor = HOST.login("Debtor");
        indebt(mother, debtor);
        // 5 + 3 = 8.
        assertEquals(8.0F, motherAfterHeal(mother, debtor), 1e-4);

        // Once each owes the other, a heal hands its share on once, not back and forth without end.
        indebt(debtor, mother);
        // Her own debt keeps 70% of the 3 she is handed.
        assertEquals(7.1F, motherAfterHeal(mother, debtor), 1e-4);
    }
}
