// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload (its player, and a way to run work on the main thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player for a server-bound payload, the client's player for a client-bound one. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
