package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.dimension.TrueNameTrial;
import com.daltario.tensura_ragnarok.network.RagnarokNetwork;
import com.daltario.tensura_ragnarok.util.TextAnim;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Detects when a player qualifies for the True Name trial: a True Hero or True Demon Lord with a
 * name and at least 3,500,000 maximum EP, who hasn't done the trial and isn't in it.
 */
public class TrueNameTrigger {

    /**
     * Compared against maximum EP and inclusive: exactly 3,500,000 qualifies.
     */
    private static final double EP_REQUIREMENT = 3_500_000D;

    /** Last eligibility state sent per player, so we only push changes (UUID-keyed, cleaned on logout). */
    private static final Map<UUID, Boolean> LAST_ELIGIBLE = new HashMap<>();

    /** True when the player meets every requirement to start the trial. */
    public static boolean isEligible(ServerPlayer player) {
        // Players who have done the trial, or are in it, are never eligible. These checks run
        // before any Existence data is read.
        if (TrueNameTrial.hasDone(player) || TrueNameTrial.isInTrial(player)) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // A player without Existence data is treated as not eligible.
        if (existence == null) return false;
        if (!(existence.isTrueDemonLord() || existence.isTrueHero())) return false;
        if (existence.getName() == null || existence.getName().isBlank()) return false;
        return EnergyHelper.getMaxEP(player) >= EP_REQUIREMENT;
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Poll at ~1s so crossing the threshold is caught without per-tick work.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 20 != 0) return;

        boolean eligible = isEligible(player);
        // A null value means this is the first check since login, so the first result is always
        // sent, even when it is false.
        Boolean prev = LAST_ELIGIBLE.get(player.getUUID());
        if (prev != null && prev == eligible) return;
        LAST_ELIGIBLE.put(player.getUUID(), eligible);

        // Tell the client about the change.
        RagnarokNetwork.sendTrueNameEligible(player, eligible);

        // The announcement fires on the move to eligible, and also on the first check after each
        // login. A player who stays eligible sees it again every time they log in.
        if (eligible && (prev == null || !prev)) announce(player);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) LAST_ELIGIBLE.remove(player.getUUID());
    }

    /** Client asked to start. Re-validate server-side, then start the trial. */
    public static void requestStart(ServerPlayer player) {
        if (!isEligible(player)) return;   // no bypassing the gates
        TrueNameTrial.start(player);
        // The cache is set to match what the client was just told, so the next poll, where
        // isEligible is false because the player is in the trial, sends nothing.
        LAST_ELIGIBLE.put(player.getUUID(), false);
        RagnarokNetwork.sendTrueNameEligible(player, false);
    }

    private static void announce(ServerPlayer player) {
        // Times are in ticks: 10 fade in, 70 stay and 20 fade out, which makes 100 ticks, or 5
        // seconds.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(
                TextAnim.wrap("shake", "The Norns Call Your Name",
                        ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                TextAnim.wrap("wave", "Something stirs at the roots of Yggdrasil...", ChatFormatting.RED)));
        player.sendSystemMessage(Component.literal(
                "Your fylgja, the shadow that has followed you since birth, waits in Helheim, under the roots "
                        + "of the World Tree. Best it, and the Norns will carve your true name."
        ).withStyle(ChatFormatting.DARK_RED));
        // playNotifySound plays only to this player.
        player.playNotifySound(SoundEvents.ENDER_DRAGON_GROWL, SoundSource.MASTER, 0.9f, 0.5f);
    }
}
