/*
 * Goes through the seven synergy pairs in one test. Each pair is worn on Dev, and the abilities
 * are fired through the network payload so that the server applies the synergy. One foe, Held, has
 * 1000 health and stands in front of Dev; it is reused from step to step, with its health reset
 * and its position moved where a step needs it. Relics stay worn as the test goes on, so each
 * later step runs with all the earlier pieces still equipped.
 */
package com.daltario.tensura_ragnarok;

import static com.daltario.tensura_ragnarok.RelicUse.foe;
import static com.daltario.tensura_ragnarok.RelicUse.swing;
import static com.daltario.tensura_ragnarok.RelicUse.use;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import example.ExampleServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** The 7 synergies change what their pieces do while both are worn. */
class RelicSynergyTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The client's own player, whose relic key the server hears. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    private static void wear(String slot, int index, ItemLike relic) {
        CuriosApi.getCuriosInventory(DEV).orElseThrow().setEquippedCurio(slot, index, new ItemStack(relic));
    }

    @Test
    void bothPiecesWornChangeWhatTheyDo() {
        // Thor's Gear: Jarngreipr's hold strikes with lightning too (30 + 30). Hammer and Belt: Mjolnir comes back at
        // full strength (36 + 36).
        wear("belt", 0, ModRelics.MEGINGJORD.get());
        wear("hands", 0, ModRelics.JARNGREIPR.get());
        ServerPlayer held = foe("Held", DEV, 10);
        use(ModRelics.JARNGREIPR.get());
        // 1000 - 940 = 60: Jarngreipr's strike of 30 plus the synergy's lightning of 30.
        assertEquals(940.0F, held.getHealth(), 1e-3);
        held.setHealth(1000);
        wear("necklace", 0, ModRelics.MJOLNIR_PENDANT.get());
        use(ModRelics.MJOLNIR_PENDANT.get());
        HOST.tick(40);
        // Both Mjolnir hits land for 36, 72 in all; without the belt the return would be 0.6 of
        // that. The 40 ticks let the hammer fly out and back.
        assertEquals(1000 - 72.0F, held.getHealth(), 1e-3);

        // Bound Wolf: Gleipnir binds for 90 ticks instead of 60.
        wear("body", 0, ModRelics.ULFHEDNAR_SHIELD.get());
        // Gleipnir goes in charm 0 and later relics in charms 1 to 5, so no relic displaces
        // another.
        wear("charm", 0, ModRelics.GLEIPNIR.get());
        use(ModRelics.GLEIPNIR.get());
        assertEquals(90, held.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());

        // Well Fed: the mead heals 40% instead of 20%.
        wear("charm", 1, ModRelics.YGGDRASIL_SAPLING.get());
        wear("charm", 2, ModRelics.MEAD_OF_POETRY.get());
        DEV.setHealth(10);
        use(ModRelics.MEAD_OF_POETRY.get());
        // Dev starts at 10 health and gains 40% of max health. The expected value is computed from
        // the current max, since worn boons may have changed it.
        assertEquals(10 + 0.4F * DEV.getMaxHealth(), DEV.getHealth(), 1e-4);

        // Raven Road halves the cooldowns of Muninn's return and of crossing Vegvisir's way.
        wear("charm", 3, ModRelics.MUNINNS_FEATHER.get());
        wear("charm", 4, ModRelics.VEGVISIR.get());
        // 20 ticks give Muninn's feather some history to return to.
        HOST.tick(20);
        use(ModRelics.MUNINNS_FEATHER.get());
        // 250 is half of Muninn's usual cooldown.
        assertEquals(250, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.MUNINN));
        use(ModRelics.VEGVISIR.get());
        HOST.tick(20);
        // The first Vegvisir use only set the way; this second use walks it and starts the halved
        // cooldown of 400 instead of 800.
        use(ModRelics.VEGVISIR.get());
        assertEquals(400, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.VEGVISIR));

        // Unseen: Tarnkappe's mist lasts 100 ticks instead of 60.
        wear("back", 0, ModRelics.TARNKAPPE.get());
        wear("head", 0, ModRelics.HELM_OF_AWE.get());
        use(ModRelics.TARNKAPPE.get());
        // 80 ticks outlast the usual 60-tick mist but not the synergy's 100, so the swing must
        // still be cancelled.
        HOST.tick(80);
        float health = DEV.getHealth();
        swing(held, DEV, 5);
        assertEquals(health, DEV.getHealth(), 1e-4);

        // Sun and Shield: Svalinn's wall burns the attacker 8 s instead of 4, and Muspel costs no health.
        HOST.tick(20);
        // Two blocks along +z puts Held in front of Dev, on the side the wall covers.
        held.teleportTo(DEV.getX(), DEV.getY(), DEV.getZ() + 2);
        held.setHealth(20);
        wear("body", 0, ModRelics.SVALINN.get());
        wear("charm", 5, ModRelics.MUSPEL_EMBER.get());
        use(ModRelics.SVALINN.get());
        swing(held, DEV, 5);
        HOST.tick(200);
        // 20 - 12 = 8: one damage a second for the 8 s of burning.
        assertEquals(12.0F, held.getHealth(), 1e-4);
        health = DEV.getHealth();
        use(ModRelics.MUSPEL_EMBER.get());
        // Health is read just before the use, so earlier losses do not count; Muspel's usual 16%
        // cost is not taken.
        assertEquals(health, DEV.getHealth(), 1e-4);
    }
}
