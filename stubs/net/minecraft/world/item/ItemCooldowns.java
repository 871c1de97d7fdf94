// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns as start and end ticks of the player's own tick counter.
// The mod's HUD reads `cooldowns`, `tickCount` and CooldownInstance.endTime by reflection, so those names are kept.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** The share of the cooldown still to run, 1 at its start and 0 once it is over. */
    public float getCooldownPercent(Item item, float partialTicks) {
        CooldownInstance cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        // Drops finished entries silently; Minecraft calls onCooldownEnded for each one it
        // removes.
        cooldowns.values().removeIf(cooldown -> cooldown.endTime <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    static class CooldownInstance {
        final int startTime;
        final int endTime;

        CooldownInstance(int startTime, int endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
