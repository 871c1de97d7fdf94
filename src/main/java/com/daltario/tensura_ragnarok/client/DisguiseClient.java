package com.daltario.tensura_ragnarok.client;

import com.daltario.tensura_ragnarok.network.DisguisePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the Loki disguise. Keeps each disguised player's look by entity id, as sent by
 * LokiDisguise; a player look is worn through the source player's skin, any other look is drawn as
 * an entity of that type in the player's place, and the name tag shows the disguise's name.
 */
public final class DisguiseClient {
    /** profile is null when the look is not a player. */
    private record Disguise(String look, @Nullable UUID profile, String name) {}

    /**
     * Entity id to the disguise last sent for it; an id is present only between a non-empty
     * payload and an empty one or a clear.
     */
    private static final Map<Integer, Disguise> WORN = new HashMap<>();
    /** Client-only entities drawn in place of players with a non-player look. */
    private static final Map<Integer, Entity> LOOKS = new HashMap<>();

    private DisguiseClient() {}

    /** An empty look ends the player's disguise. */
    public static void handle(DisguisePayload payload) {
        LOOKS.remove(payload.playerId());
        if (payload.look().isEmpty()) {
            WORN.remove(payload.playerId());
            return;
        }
        // An empty profile string becomes null, which marks a non-player look for skinFor and
        // onRenderPlayer.
        UUID profile = payload.profile().isEmpty() ? null : UUID.fromString(payload.profile());
        WORN.put(payload.playerId(), new Disguise(payload.look(), profile, payload.name()));
    }

    /**
     * The source player's skin, or null when the player wears no player look. It is read from the
     * tab list, not from the source entity, so two players disguised as each other can't recurse.
     */
    public static @Nullable PlayerSkin skinFor(AbstractClientPlayer player) {
        Disguise disguise = WORN.get(player.getId());
        if (disguise == null || disguise.profile() == null) return null;
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(disguise.profile());
        // With no tab-list entry for the profile, the skin falls back to the default skin chosen
        // from that UUID instead of null, so the disguise still changes the skin.
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(disguise.profile());
    }

    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        Disguise disguise = WORN.get(player.getId());
        // Player looks are left to skinFor, so this hook only handles non-player looks.
        if (disguise == null || disguise.profile() != null) return;
        // A look that can't be created leaves the player drawn as usual.
        Entity look = LOOKS.computeIfAbsent(player.getId(), id -> EntityType.byString(disguise.look())
                .map(type -> type.create(player.level())).orElse(null));
        if (look == null) return;
        look.setPos(player.getX(), player.getY(), player.getZ());
        look.xo = player.xo;
        look.yo = player.yo;
        look.zo = player.zo;
        look.setYRot(player.getYRot());
        look.setXRot(player.getXRot());
        look.yRotO = player.yRotO;
        look.xRotO = player.xRotO;
        look.tickCount = player.tickCount;
        if (look instanceof LivingEntity living) {
            living.yBodyRot = player.yBodyRot;
            living.yHeadRot = player.yHeadRot;
        }
        // Drawn at offset zero with the event's pose stack, which is already placed at the player;
        // the partial tick and light come from the same event.
        Minecraft.getInstance().getEntityRenderDispatcher().render(look, 0.0, 0.0, 0.0, player.getYRot(),
                event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        event.setCanceled(true);
    }

    public static void onNameTag(RenderNameTagEvent event) {
        Disguise disguise = WORN.get(event.getEntity().getId());
        // Any disguise, player look or not, replaces the name tag with its name.
        if (disguise != null) event.setContent(Component.literal(disguise.name()));
    }

    /** Entity ids belong to one server, so joining or leaving one forgets every disguise. */
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        clear();
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        WORN.clear();
        LOOKS.clear();
    }
}
