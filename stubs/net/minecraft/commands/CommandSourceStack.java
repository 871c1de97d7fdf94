// Stand-in for Minecraft's CommandSourceStack: who runs a command (server, entity, permission level); the replies
// it is sent are kept in order so a console can print them.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;
    private final List<Component> replies = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /**
     * allowLogging is ignored here, so the message is only kept; in the game it also lets the
     * message go to operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        replies.add(message.get());
    }

    /** Failures are shown in red, as in the game. */
    public void sendFailure(Component message) {
        replies.add(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /** The replies sent so far, oldest first; the console may clear it after printing. */
    public List<Component> getReplies() {
        return replies;
    }
}
