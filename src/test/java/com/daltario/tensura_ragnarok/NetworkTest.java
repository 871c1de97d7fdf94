/*
 * Sends each of the mod's network payloads once and checks the effect on the receiving side.
 * Payloads sent to the client, from RagnarokNetwork or LokiDisguise, are checked in the client's
 * animation layer, render buffers, GUI fills, sound manager and open screen. Payloads sent to the
 * server through PacketDistributor.sendToServer are checked in the server player's persistent
 * data, relic cooldowns and existence. Every assertion follows its send directly, so each handler
 * must already have run. DEV logs in first on the booted host, making it the client's own player
 * in both directions.
 */
package com.daltario.tensura_ragnarok;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_ragnarok.client.BossMusicInstance;
import com.daltario.tensura_ragnarok.client.DisguiseClient;
import com.daltario.tensura_ragnarok.client.TrueNameClient;
import com.daltario.tensura_ragnarok.client.screen.TrueNameScreen;
import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.handler.LokiDisguise;
import com.daltario.tensura_ragnarok.item.relic.RelicCooldowns;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.network.RelicAbilityPayload;
import com.daltario.tensura_ragnarok.network.TrueNameStartPayload;
import com.daltario.tensura_ragnarok.network.TrueNameSubmitPayload;
import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import example.ExampleServer;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** The 10 payloads go through their codecs to their handlers: 7 to the client (host started as client), 3 to the server. */
class NetworkTest {
    private static final ExampleServer HOST = ExampleServer.boot(true);
    /** The first player to log in is the client's own player. */
    private static final ServerPlayer DEV = HOST.login("Dev");

    @Test
    void clientBoundPayloadsReachTheClient() {
        Minecraft mc = Minecraft.getInstance();
        RagnarokNetwork.playAnimation(DEV, "freya_bless");
        // The animation lands on the client player's layer registered as skill_layer; the cast
        // throws if that entry is missing or of another type.
        ModifierLayer<?> layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(mc.player)
                .get(TensuraRagnarok.id("skill_layer"));
        assertEquals("freya_bless", ((KeyframeAnimationPlayer) layer.getAnimation()).getData().getName());

        // The aura and the flash show when the client next draws the player and the HUD.
        RagnarokNetwork.sendAura(DEV, 0xC0FFD040, 60);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Renders the client player once into a fresh buffer source; the aura shows up as a buffer
        // whose render type name contains energy_swirl.
        mc.getEntityRenderDispatcher().render(mc.player, 0, 0, 0, 0, 0, new PoseStack(), buffers, 0xF000F0);
        assertTrue(buffers.buffers.keySet().stream().anyMatch(type -> type.toString().contains("energy_swirl")));
        RagnarokNetwork.sendFlash(DEV.serverLevel(), DEV.position(), 8, 0xC0FF2000, 20);
        GuiGraphics gui = new GuiGraphics(mc);
        // Posting the GUI event by hand draws the HUD once. The flash is found among the recorded
        // fills by the same ARGB value that was passed to sendFlash.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, DeltaTracker.ZERO));
        assertTrue(gui.fills.stream().anyMatch(fill -> fill.argb() == 0xC0FF2000));

        ServerPlayer thor = HOST.login("Thor");
        // Starting a disguise on DEV sends its payload to DEV's own client, which then reports
        // Thor's default skin for its own player.
        LokiDisguise.start(DEV, thor, 100);
        assertEquals(DefaultPlayerSkin.get(thor.getUUID()), DisguiseClient.skinFor(mc.player));

        RagnarokNetwork.sendTrueNameEligible(DEV, true);
        assertTrue(TrueNameClient.eligible);
        // Music on adds a BossMusicInstance to the active sounds, and music off removes it again.
        RagnarokNetwork.sendTrueNameMusic(DEV, true);
        assertTrue(mc.getSoundManager().active.stream().anyMatch(BossMusicInstance.class::isInstance));
        RagnarokNetwork.sendTrueNameMusic(DEV, false);
        assertFalse(mc.getSoundManager().active.stream().anyMatch(BossMusicInstance.class::isInstance));
        RagnarokNetwork.sendTrueNameOpen(DEV);
        assertInstanceOf(TrueNameScreen.class, mc.screen);
    }

    @Test
    void serverBoundPayloadsReachTheServer() {
        // Vegvisir's first use marks the way and starts its 20-tick cooldown.
        CuriosApi.getCuriosInventory(DEV).orElseThrow().setEquippedCurio("charm", 0, new ItemStack(ModRelics.VEGVISIR.get()));
        // The payload names the relic only by its id; the server finds it in the equipped charm
        // slot.
        PacketDistributor.sendToServer(new RelicAbilityPayload(TensuraRagnarok.id("vegvisir")));
        assertTrue(DEV.getPersistentData().contains("RagnarokWayDim"));
        // No tick has passed since the use, so the full 20 ticks remain.
        assertEquals(20, RelicCooldowns.remaining(DEV, RelicCooldowns.Group.VEGVISIR));

        // A won trial leaves a naming pending; a name of more than 10 characters is refused, a trimmed one is carved.
        IExistence existence = TensuraStorages.getExistenceFrom(DEV);
        CompoundTag persisted = new CompoundTag();
        // The pending flag sits in a PlayerPersisted compound inside persistent data, as the
        // isPending check below shows.
        persisted.putBoolean("RagnarokTrueNamePending", true);
        DEV.getPersistentData().put("PlayerPersisted", persisted);
        // Jormungandr has 11 characters, one over the limit, so the naming stays pending.
        PacketDistributor.sendToServer(new TrueNameSubmitPayload("Jormungandr"));
        assertTrue(TrueNameTrial.isPending(DEV));
        // Trimmed to Surtr (5 characters), the name is stored on the existence with a formatting
        // prefix, and the pending flag is cleared.
        PacketDistributor.sendToServer(new TrueNameSubmitPayload(" Surtr "));
        assertEquals("§cSurtr", existence.getName());
        assertFalse(TrueNameTrial.isPending(DEV));

        // The start button is only heard from an eligible player: a True Demon Lord with a name and 3.5M EP.
        PacketDistributor.sendToServer(new TrueNameStartPayload());
        // The first start is refused because DEV is not a True Demon Lord yet. The name was given
        // above, so only the two steps below are still needed.
        assertFalse(TrueNameTrial.isInTrial(DEV));
        existence.setTrueDemonLord(true);
        // Setting maximum magicule to 3,500,000 is how this test reaches the 3.5M EP threshold.
        EnergyHelper.setMaxMagicule(DEV, 3_500_000);
        PacketDistributor.sendToServer(new TrueNameStartPayload());
        assertTrue(TrueNameTrial.isInTrial(DEV));
    }
}
