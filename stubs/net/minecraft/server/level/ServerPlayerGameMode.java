// Stand-in for Minecraft's ServerPlayerGameMode: the server's side of a player's right click with an item in hand.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** A spectator or an item cooling down does nothing; otherwise the item in the hand is used. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        // The stack that use returns is never put back into the hand here, whereas the game
        // replaces the held item with it when it changed.
        return stack.use(level, player, hand).getResult();
    }
}
