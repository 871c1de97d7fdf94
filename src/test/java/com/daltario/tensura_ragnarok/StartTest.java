/*
 * Boots the example host and checks the whole start-up in one test. It checks exact counts of the
 * mod's entries in each registry, the /ragnarok command, both levels and the client-side
 * registrations. It finishes with a login that must make the relic viewer return the client's
 * player.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.item.relic.RelicItem;
import com.daltario.tensura_ragnarok.registry.entity.ModEntities;
import com.daltario.tensura_ragnarok.registry.world.ModDimensions;

import example.ExampleServer;

import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Booted as the game boots it (here as client), every registry holds the mod's entries. */
class StartTest {
    /**
     * Counts only keys whose namespace equals the mod id, so entries that other mods add to the
     * same registry are left out; an exact count catches both a missing and an extra registration.
     */
    private static long ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(TensuraRagnarok.MODID)).count();
    }

    @Test
    void bootFillsEveryRegistryAndRunsTheClientInit() {
        ExampleServer host = ExampleServer.boot(true);
        assertEquals(27, ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(3, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(24, ours(BuiltInRegistries.ITEM));
        assertEquals(2, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(48, ours(BuiltInRegistries.SOUND_EVENT));
        assertEquals(4, ours(RaceRegistry.REGISTRY));
        assertEquals(25, ours(SkillRegistry.REGISTRY));
        // The game-bus listeners are on: the command tree holds /ragnarok.
        assertNotNull(host.commands.getRoot().getChild("ragnarok"));
        // The trial dimension's level already exists right after boot, before any player has
        // entered it.
        assertNotNull(host.server.getLevel(ModDimensions.TRUE_NAME_TRIAL));
        assertNotNull(host.server.getLevel(Level.OVERWORLD));
        // The client init ran: renderers, key mappings, the HUD layer and the relic viewer.
        Minecraft mc = Minecraft.getInstance();
        assertTrue(mc.getEntityRenderDispatcher().getRenderers().containsKey(ModEntities.NORSE_BOLT.get()));
        assertTrue(Arrays.stream(mc.options.keyMappings).anyMatch(k -> k.getName().equals("key.tensura_ragnarok.relic_ability")));
        assertTrue(host.guiLayers.order.contains(TensuraRagnarok.id("relic_ability")));
        // The first login becomes the client's own player, which RelicItem.viewer must then
        // return.
        host.login("Dev");
        assertEquals(mc.player, RelicItem.viewer.get());
    }
}
