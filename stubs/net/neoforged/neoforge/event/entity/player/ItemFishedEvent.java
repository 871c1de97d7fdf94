// Stand-in for NeoForge's ItemFishedEvent: a player reeled in a catch with a fishing hook.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final FishingHook hook;

    public ItemFishedEvent(Player player, FishingHook hook) {
        super(player);
        this.hook = hook;
    }

    public FishingHook getHookEntity() {
        return hook;
    }
}
