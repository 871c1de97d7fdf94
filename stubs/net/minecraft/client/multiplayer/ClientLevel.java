// Stand-in for Minecraft's ClientLevel: the level as the client sees it, sharing the server's registries.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true);
        this.registryAccess = registryAccess;
    }

    /** Set from the server's time packets. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Ticks every entity the client has, posting EntityTickEvent.Post after each. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) {
                // Only Post is posted, while NeoForge also posts a cancellable EntityTickEvent.Pre
                // first, which can skip the tick.
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }
}
