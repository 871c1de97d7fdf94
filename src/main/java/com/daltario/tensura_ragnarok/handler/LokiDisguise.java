package com.daltario.tensura_ragnarok.handler;

import com.daltario.tensura_ragnarok.network.DisguisePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Timed disguises: a player takes on another entity's look and name for a while. The disguise is
 * synced to the wearer and tracking clients by a custom payload, and kills made while disguised get
 * their death message broadcast by the server.
 */
public final class LokiDisguise {

    private LokiDisguise() {}

    /**
     * until is the game-time tick the disguise ends on. profile holds the source player's UUID
     * string, or an empty string when the source is not a player.
     */
    private record Worn(long until, String look, String profile, String name) {}

    /** serverPlayer uuid -> active disguise. */
    private static final Map<UUID, Worn> ACTIVE = new HashMap<>();
    private static final String TOLD = "RagnarokDeathTold";

    /** Set while a death message is being written. */
    public static boolean writingDeathMessage;

    public static boolean isDisguised(ServerPlayer player) {
        Worn worn = ACTIVE.get(player.getUUID());
        // Expiry is checked against game time, so an entry still in the map after until already
        // reads as not disguised.
        return worn != null && player.level().getGameTime() < worn.until();
    }

    /** Seconds of disguise left, rounded up (0 when not disguised). */
    public static int secondsLeft(ServerPlayer player) {
        Worn worn = ACTIVE.get(player.getUUID());
        // Adding 19 before dividing rounds up: 21 ticks left gives (21 + 19) / 20 = 2 seconds. The
        // max keeps a long-expired entry from reporting negative seconds.
        return worn == null ? 0 : (int) Math.max(0, (worn.until() - player.level().getGameTime() + 19) / 20);
    }

    public static void start(ServerPlayer player, LivingEntity source, int duration) {
        ServerLevel level = player.serverLevel();
        Worn worn = new Worn(level.getGameTime() + duration,
                BuiltInRegistries.ENTITY_TYPE.getKey(source.getType()).toString(),
                source instanceof Player p ? p.getUUID().toString() : "",
                source.getName().getString());
        // A new disguise replaces any earlier one for the same player.
        ACTIVE.put(player.getUUID(), worn);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new DisguisePayload(player.getId(), worn.look(), worn.profile(), worn.name()));
        RagnarokScheduler.schedule(level, duration, () -> {
            // The identity check stops the end scheduled by an older disguise from stripping a
            // newer one started since.
            if (ACTIVE.get(player.getUUID()) == worn) {
                end(player);
            }
        });
    }

    /** Drops the disguise and clears it for nearby clients and the wearer's own. */
    public static void end(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
        // Empty strings in the payload mean "no disguise" to the receiving clients.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new DisguisePayload(player.getId(), "", "", ""));
    }

    /** The disguise's name while a death message is written for a disguised player; null otherwise. */
    public static Component nameInDeathMessage(Player player) {
        // The map lookup cannot be null here, because isDisguised has just found an entry.
        return writingDeathMessage && player instanceof ServerPlayer sp && isDisguised(sp)
                ? Component.literal(ACTIVE.get(sp.getUUID()).name()) : null;
    }

    /** Broadcasts the death message of non-player victims killed by a disguised player. */
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || !isDisguised(player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        CompoundTag data = entity.getPersistentData();
        // The marker lives in the victim's persistent data, and an absent key reads as 0. Only a
        // second death event for the same entity in the same game tick matches.
        if (data.getLong(TOLD) == level.getGameTime()) {
            event.setCanceled(true); // one kill, one feed entry
            return;
        }
        // The marker is written before the victim and game-rule checks, so player victims and
        // worlds without death messages are marked too.
        data.putLong(TOLD, level.getGameTime());
        if (entity instanceof Player || !level.getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            return;
        }
        // With overlay false the message goes to chat, not the action bar.
        level.getServer().getPlayerList().broadcastSystemMessage(entity.getCombatTracker().getDeathMessage(), false);
    }

    /** Late-trackers get the disguise synced along. */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer tracked
                && event.getEntity() instanceof ServerPlayer watcher) {
            Worn worn = ACTIVE.get(tracked.getUUID());
            if (worn != null) {
                PacketDistributor.sendToPlayer(watcher,
                        new DisguisePayload(tracked.getId(), worn.look(), worn.profile(), worn.name()));
            }
        }
    }

    /** Tidy up on logout. */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ending here also sends the clearing payload to the remaining trackers.
        if (event.getEntity() instanceof ServerPlayer player && ACTIVE.containsKey(player.getUUID())) {
            end(player);
        }
    }
}
