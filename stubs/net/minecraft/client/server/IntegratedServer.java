// Stand-in for Minecraft's IntegratedServer: the server a client runs in-process for single player.
package net.minecraft.client.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /**
     * Built from a registry access alone, unlike the game's IntegratedServer, whose constructor
     * takes the client, the save and the world data.
     */
    public IntegratedServer(RegistryAccess registryAccess) {
        super(registryAccess);
    }
}
