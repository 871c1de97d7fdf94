/*
 * Covers the Loki disguise end to end in one running host. On the server side it checks
 * LokiDisguise and the DisguisePayload packets each player receives. On the client side it checks
 * DisguiseClient.skinFor and the name tag the shared player renderer last drew. It also checks the
 * death message through the naming mixin's handlers. The first test casts Changeling through
 * Trickster's Gambit; the second starts disguises directly with LokiDisguise.start. Static fields
 * initialise in order, so WATCHER logs in before any test's players and its client world holds
 * every entity the server disguises.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.client.DisguiseClient;
import com.daltario.tensura_ragnarok.handler.LokiDisguise;
import com.daltario.tensura_ragnarok.mixin.DeathMessageNamingMixin;
import com.daltario.tensura_ragnarok.network.DisguisePayload;
import com.daltario.tensura_ragnarok.registry.skill.UniqueSkills;

import com.mojang.blaze3d.vertex.PoseStack;

import example.ExampleServer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Changeling with the Loki disguise: the server's record and sync, the client's skin and name tag, the death message. */
class LokiDisguiseTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own; it watches Loki. */
    private static final ServerPlayer WATCHER = HOST.login("Heimdall");
    private static final ManasSkill TRICKSTER = UniqueSkills.TRICKSTER_GAMBIT.get();

    private static List<CustomPacketPayload> payloads(ServerPlayer player) {
        // Keeps only the custom-payload packets the player received, in order, and unwraps them so
        // tests can compare DisguisePayload values with equals.
        return player.received.stream()
                .filter(r -> r instanceof ServerPlayer.PacketReceived p && p.packet() instanceof ClientboundCustomPayloadPacket)
                .map(r -> ((ClientboundCustomPayloadPacket) ((ServerPlayer.PacketReceived) r).packet()).payload())
                .toList();
    }

    private static void changeling(ServerPlayer loki) {
        // A press followed by a release of mode 0 is one Changeling cast; the same pair while
        // disguised only ends the disguise.
        SkillAPI.getSkillsFrom(loki).handleSkillPress(TRICKSTER, 0, 0);
        SkillAPI.getSkillsFrom(loki).handleSkillRelease(TRICKSTER);
    }

    /** What the client draws over Loki's head (the player renderer is shared, so Loki alone is drawn). */
    private static String nameTag(AbstractClientPlayer loki) {
        // Going through Object lets the result be cast to PlayerRenderer whatever type getRenderer
        // declares. lastNameTag keeps only the last render call's tag, so reading it straight
        // after this render gives Loki's.
        PlayerRenderer renderer = (PlayerRenderer) (Object) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(loki);
        renderer.render(loki, 0.0F, 0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0);
        return renderer.lastNameTag.getString();
    }

    @Test
    void lokiWearsBaldrsLookUntilHeCastsAgain() {
        ServerPlayer loki = HOST.login("Loki");
        ServerPlayer baldr = HOST.login("Baldr");
        // Loki faces +z (yaw 0) and Baldr, ten blocks ahead, faces back (yaw 180), so the two look
        // at each other.
        loki.moveTo(50.5, 0, 0.5, 0.0F, 0.0F);
        baldr.moveTo(50.5, 0, 10.5, 180.0F, 0.0F);
        baldr.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        baldr.setHealth(1000.0F);
        SkillAPI.getSkillsFrom(loki).learnSkill(TRICKSTER);
        TensuraStorages.getSlottedSkillsFrom(loki).add(TRICKSTER);
        // Gives Loki enough magicule to pay for the cast.
        TensuraStorages.getExistenceFrom(loki).setMagicule(10_000);

        changeling(loki);
        // After 8 ticks the cast has completed and the disguise is on.
        HOST.tick(8);
        assertTrue(LokiDisguise.isDisguised(loki));
        // The payload carries Loki's entity id, the worn entity type, Baldr's UUID as a string,
        // and the shown name.
        DisguisePayload worn = new DisguisePayload(loki.getId(), "minecraft:player", baldr.getUUID().toString(), "Baldr");
        assertTrue(payloads(WATCHER).contains(worn));
        assertTrue(payloads(loki).contains(worn));
        // A player who comes later is told when it starts tracking Loki.
        assertTrue(payloads(HOST.login("Bragi")).contains(worn));
        // The action bar counts the disguise down.
        HOST.tick(12);
        // Twenty ticks after the cast, the countdown line reads 30 seconds.
        assertTrue(loki.received.stream().anyMatch(r -> r instanceof ServerPlayer.Message m && m.overlay()
                && m.text().getString().equals("Disguise: 30s left")));

        // The watcher's client draws Loki with Baldr's skin (through the skin mixin) and Baldr's name.
        AbstractClientPlayer seen = (AbstractClientPlayer) Minecraft.getInstance().level.getEntity(loki.getId());
        // The entity's own getSkin still differs from Baldr's default skin; the disguised skin is
        // what DisguiseClient.skinFor returns.
        assertNotEquals(DefaultPlayerSkin.get(baldr.getUUID()), seen.getSkin());
        assertEquals(DefaultPlayerSkin.get(baldr.getUUID()), DisguiseClient.skinFor(seen));
        assertEquals("Baldr", nameTag(seen));

        // Casting Changeling again only ends the disguise.
        HOST.tick(10);
        // This cast comes 30 ticks after the first. Empty type, UUID and name in the payload are
        // what clear the disguise on clients.
        changeling(loki);
        assertFalse(LokiDisguise.isDisguised(loki));
        assertTrue(payloads(WATCHER).contains(new DisguisePayload(loki.getId(), "", "", "")));
        assertNull(DisguiseClient.skinFor(seen));
        assertEquals("Loki", nameTag(seen));
    }

    @Test
    void aKillInDisguiseIsToldUnderTheWornName() throws ReflectiveOperationException {
        ServerPlayer loki = HOST.login("Loki2");
        ServerPlayer baldr = HOST.login("Baldr2");
        ArmorStand stand = EntityType.ARMOR_STAND.create(loki.serverLevel());
        loki.serverLevel().addFreshEntity(stand);
        // A non-player look: the client draws an entity of that type in the player's place, never the player.
        LokiDisguise.start(loki, stand, 600);
        // A disguise of 600 ticks as an armour stand. One tick lets the payload reach the client
        // world before rendering.
        HOST.tick(1);
        AbstractClientPlayer seen = (AbstractClientPlayer) Minecraft.getInstance().level.getEntity(loki.getId());
        PlayerRenderer renderer = (PlayerRenderer) (Object) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(seen);
        // Nulling the tag first means a null after render shows no tag was drawn, rather than a
        // value left from an earlier render.
        renderer.lastNameTag = null;
        renderer.render(seen, 0.0F, 0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0);
        assertNull(renderer.lastNameTag);

        // Replaces the armour-stand look with Baldr2's, one tick after the first start.
        LokiDisguise.start(loki, baldr, 600);
        // Counting from here isolates the messages caused by the kill.
        int before = WATCHER.received.size();
        stand.hurt(TensuraDamageTypes.getEntityDamageSource(loki.level(), DamageTypes.PLAYER_ATTACK, loki), 100.0F);
        // The server tells everyone of the disguised player's kill of a non-player, once.
        assertEquals(1, WATCHER.received.subList(before, WATCHER.received.size()).stream()
                .filter(r -> r instanceof ServerPlayer.Message).count());

        // The game's Mixin runtime is not rebuilt here: the death-message mixin's handlers run as injected, around
        // CombatTracker.getDeathMessage, and the name mixin puts the worn name in for the player while they do.
        DeathMessageNamingMixin naming = new DeathMessageNamingMixin() { };
        // The handlers are private, so they are fetched with getDeclaredMethod and made
        // accessible. They run on an anonymous instance, and the null callback is cast to Object
        // so invoke receives one null argument rather than a null varargs array.
        Method start = DeathMessageNamingMixin.class.getDeclaredMethod("tensura_ragnarok$start", CallbackInfoReturnable.class);
        Method end = DeathMessageNamingMixin.class.getDeclaredMethod("tensura_ragnarok$end", CallbackInfoReturnable.class);
        start.setAccessible(true);
        end.setAccessible(true);
        // Outside a start and end pair, no worn name is given for the death message.
        assertNull(LokiDisguise.nameInDeathMessage(loki));
        start.invoke(naming, (Object) null);
        assertEquals("Baldr2", LokiDisguise.nameInDeathMessage(loki).getString());
        end.invoke(naming, (Object) null);
        assertNull(LokiDisguise.nameInDeathMessage(loki));

        // The end the first disguise scheduled leaves the second one on.
        HOST.tick(599);
        // The first disguise started one tick before the second, so after 599 more ticks its
        // scheduled end at 600 has passed. The second is at 599 of 600 and stays on only if the
        // first end no longer applies to it.
        assertTrue(LokiDisguise.isDisguised(loki));

        // Logging out ends the disguise for those who stay.
        HOST.logout(loki);
        // Logging out clears the record and sends the empty payload to the players who remain.
        assertFalse(LokiDisguise.isDisguised(loki));
        assertTrue(payloads(WATCHER).contains(new DisguisePayload(loki.getId(), "", "", "")));
    }
}
