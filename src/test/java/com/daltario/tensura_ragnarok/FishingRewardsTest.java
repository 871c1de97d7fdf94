/*
 * Drives Njord's Bounty through real catches. Each test places an angler, with the skill learned
 * and slotted, beside a one-block pool. It then spawns a fishing hook over the water, ticks past
 * the capped lure time and reels in. The catch's effects are read from health, magicule, effects,
 * skill mastery, the last action-bar message and the item entities near the pool. Each angler uses
 * its own x coordinate, so the pools and flung items of different tests never overlap.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.registry.effect.ModEffects;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * Njord's Bounty rewards each catch (NjordsBountyHandler on ItemFishedEvent): heal, magicule, sea blessing, a tide
 * that climbs with quick catches, a rolled tier whose spoils fly to the angler, and the action-bar line; while slotted
 * the skill caps the lure time (80 ticks, 40 mastered), sooner than any natural bite (100 ticks or more).
 */
class FishingRewardsTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);

    /** An angler who has learned and slotted Njord's Bounty, standing by a pool of water in a spot of its own. */
    private static ServerPlayer angler(String name, int x) {
        ServerPlayer player = HOST.login(name);
        // Stands the player at the block centre at z 0.5, with the pool four blocks ahead at z 4;
        // fish() puts the hook over that block.
        player.moveTo(x + 0.5, 0, 0.5, 0.0F, 0.0F);
        ManasSkill njord = UniqueSkills.NJORDS_BOUNTY.get();
        SkillAPI.getSkillsFrom(player).learnSkill(njord);
        TensuraStorages.getSlottedSkillsFrom(player).add(njord);
        // Flag 3 makes setBlock both update neighbours and send the change to clients.
        player.level().setBlock(new BlockPos(x, 0, 4), Blocks.WATER.defaultBlockState(), 3);
        return player;
    }

    /** Casts into the pool, waits {@code ticks} and reels in; returns the rod damage (1 when a bite was caught). */
    private static int fish(ServerPlayer angler, int ticks) {
        // The hook is built directly rather than cast from a rod, then moved into the water at z
        // 4.5, 0.2 above the pool's base.
        FishingHook hook = new FishingHook(angler, angler.level(), 0, 0);
        hook.moveTo(angler.getX(), 0.2, 4.5, 0.0F, 0.0F);
        angler.level().addFreshEntity(hook);
        HOST.tick(ticks);
        // Reels in through the player's fishing field; the returned rod damage is 1 only if
        // something was hooked at that moment.
        return angler.fishing.retrieve(ItemStack.EMPTY);
    }

    private static String actionBar(ServerPlayer player) {
        // Takes the very last thing the player received. If that is not a Message, the cast
        // throws, so this must be called right after the catch.
        ServerPlayer.Message message = (ServerPlayer.Message) player.received.get(player.received.size() - 1);
        assertTrue(message.overlay());
        return message.text().getString();
    }

    @Test
    void aCatchHealsRestoresAndBlessesTheAngler() {
        ServerPlayer angler = angler("Njordr", 300);
        angler.setHealth(10.0F);
        EnergyHelper.setMaxMagicule(angler, 1000);
        TensuraStorages.getExistenceFrom(angler).setMagicule(0);
        // The lure is capped at 80 ticks, so a fish bites in time.
        assertEquals(1, fish(angler, 85));
        // One catch takes health from 10 to 11 and magicule from 0 to 50, out of a 1000 maximum.
        // It also brings sea blessing at amplifier 0 and leaves mastery at 1.
        assertEquals(11.0F, angler.getHealth(), 1e-4);
        assertEquals(50.0, TensuraStorages.getExistenceFrom(angler).getMagicule(), 1e-9);
        assertEquals(0, angler.getEffect(ModEffects.SEA_BLESSING).getAmplifier());
        assertEquals(1, SkillAPI.getSkillsFrom(angler).getSkill(UniqueSkills.NJORDS_BOUNTY.get()).orElseThrow().getMastery());
        assertTrue(actionBar(angler).endsWith("Tide 1."), actionBar(angler));
        assertTrue(angler.level().playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.PLAYER_SPLASH));
    }

    @Test
    void theTideClimbsToFiveWithQuickCatchesAndGoodCatchesFlingSpoilsToTheAngler() {
        ServerPlayer angler = angler("Aegir", 400);
        ManasSkillInstance njord = SkillAPI.getSkillsFrom(angler).getSkill(UniqueSkills.NJORDS_BOUNTY.get()).orElseThrow();
        // Mastery is maxed before the loop, so every cast in it uses the shorter cap.
        njord.setMastery(njord.getMaxMastery());
        boolean spoils = false;
        // Runs at most 20 catches and stops once past the sixth catch if any spoil has been seen.
        // Catches 1 to 5 expect Tide 1 to 5, and catch 6 onward expects Tide 5 again, showing the
        // cap.
        for (int i = 1; i <= 20 && !(i > 6 && spoils); i++) {
            // Mastered, the lure is capped at 40 ticks.
            assertEquals(1, fish(angler, 45));
            String line = actionBar(angler);
            assertTrue(line.endsWith("Tide " + Math.min(5, i) + "."), line);
            // A common catch flings nothing, so there is no item name to match against the line.
            if (line.startsWith("A common catch")) continue;
            // The box spans x 400 to 401 and z 3 to 6 around this angler's pool. The last entity
            // in the list is taken as the newest catch.
            List<ItemEntity> flung = angler.level().getEntitiesOfClass(ItemEntity.class, new AABB(400, -1, 3, 401, 2, 6));
            ItemEntity item = flung.get(flung.size() - 1);
            assertTrue(line.contains(item.getItem().getHoverName().getString()), line);
            // Thrown from the hook back toward the angler, with lift.
            assertTrue(item.getDeltaMovement().z < 0 && item.getDeltaMovement().y > 0);
            // Discarding the item keeps the next pass from finding it again.
            item.discard();
            spoils = true;
        }
        assertTrue(spoils);

        // A catch more than 60 seconds after the last starts the tide again.
        HOST.tick(1200);
        // 1200 ticks is 60 seconds at 20 ticks a second; with the 45-tick wait added, this catch
        // lands more than 60 seconds after the last.
        assertEquals(1, fish(angler, 45));
        assertTrue(actionBar(angler).endsWith("Tide 1."), actionBar(angler));
    }
}
