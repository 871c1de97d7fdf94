// Stand-in for Minecraft's EntitySelector: a parsed player name, or @s for the command's own player.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    @Nullable
    private final String playerName;

    /** A null name stands for @s. */
    public EntitySelector(@Nullable String playerName) {
        this.playerName = playerName;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // No permission check is made here, unlike the game's EntitySelector, which refuses a
        // selector such as @s to a source below permission level 2.
        ServerPlayer player = playerName == null ? source.getPlayer()
                : source.getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return player;
    }
}
