// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection and game mode. Everything sent to
// the player (messages, packets, notify sounds) is kept in order in `received`, so a console or a test can read it.
// Dying posts NeoForge's LivingDeathEvent and a teleport to another level its PlayerChangedDimensionEvent; its item
// cooldowns tell the client when one starts, and restoreFrom hands the persisted data on to the respawned player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** What this player was sent, oldest first. */
    public final List<Received> received = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** Its item cooldowns tell the client when one starts. */
    @Override
    protected ItemCooldowns createItemCooldowns() {
        return new ServerItemCooldowns(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** Switches the game mode and the abilities that come with it; false when it is already the mode. */
    public boolean setGameMode(GameType mode) {
        // Unlike the game, a spectator is not also set flying, and no game-mode packet is sent and
        // no NeoForge game-mode change event is posted.
        if (mode == gameType) return false;
        gameType = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        getAbilities().mayfly = creative || spectator;
        getAbilities().instabuild = creative;
        getAbilities().invulnerable = creative || spectator;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        return true;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // Only recorded here; the game sends the message to the client as a system-chat packet.
        received.add(new Message(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only recorded here; the game sends the client a sound packet.
        received.add(new Sound(sound, source, volume, pitch));
    }

    /** Moves the player to a position in a level, out of its old level's entity list when the level changes. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        boolean changed = level != level();
        if (changed) {
            level().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        if (changed) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    /** The player stays in the level while dead (until respawn); the game broadcasts its death message if the rule allows. */
    @Override
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (serverLevel().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            server.getPlayerList().broadcastSystemMessage(getCombatTracker().getDeathMessage(), false);
        }
    }

    /**
     * Takes over what carries from the old player to its respawned self: NeoForge keeps the PlayerPersisted part of
     * the persistent data across a death, all of it when everything is kept (coming back from the End).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Only persistent data carries over here; the game also copies the ender chest, and the
        // inventory and experience when everything is kept or the keepInventory rule is on.
        CompoundTag old = that.getPersistentData();
        if (keepEverything) {
            getPersistentData().merge(old.copy());
        } else if (old.contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, old.getCompound(PERSISTED_NBT_TAG).copy());
        }
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        this.disconnected = true;
    }

    /** One thing the player was sent. */
    public sealed interface Received permits Message, PacketReceived, Sound {
    }

    public record Message(Component text, boolean overlay) implements Received {
    }

    public record PacketReceived(Packet<?> packet) implements Received {
    }

    public record Sound(SoundEvent sound, SoundSource source, float volume, float pitch) implements Received {
    }
}
