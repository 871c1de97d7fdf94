// Stand-in for Minecraft's ClientLevel: the level as the client sees it, sharing the server's registries.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true);
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Set from the server's time packets. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    /** The client's own tick of its entities; players here are moved by what the server sends, not ticked. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && !(entity instanceof Player)) {
                entity.tick();
            }
        }
    }
}
