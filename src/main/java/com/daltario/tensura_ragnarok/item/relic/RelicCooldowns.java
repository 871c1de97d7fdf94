package com.daltario.tensura_ragnarok.item.relic;

import com.daltario.tensura_ragnarok.registry.item.ModRelics;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Relic ability cooldowns, shared per {@link Group}: every relic whose ability
 * belongs to the same group runs on one clock.
 *
 * The end times are stored in the player's persisted data rather than on the
 * stack, so they survive death, dimension changes and logging out.
 */
public final class RelicCooldowns {
    private static final String TAG = "RagnarokRelicCooldowns";

    private RelicCooldowns() {}

    /** The cooldown groups a relic ability can belong to. */
    public enum Group {
        AWE, EINHERJAR, BEARSARK,
        BRISINGAMEN, MJOLNIR, GARM, MEGINGJORD, MEAD,
        JARNGREIPR, SVALINN, ULFHEDNAR,
        DRAUPNIR, ANDVARI, GLEIPNIR, OATH, GROVE,
        MUNINN, VEGVISIR, MUSPEL, TARNKAPPE
    }

    public static boolean ready(Player player, Group group) {
        return remaining(player, group) <= 0;
    }

    public static long remaining(Player player, Group group) {
        // The stored value is the absolute game tick the cooldown ends on. A missing key reads as
        // 0, so a group never started always counts as ready. For example, an end of 1200 at tick
        // 1000 leaves 200.
        return data(player).getLong(group.name()) - player.level().getGameTime();
    }

    /** Every relic in the group puts itself out of service at the same time. */
    public static void start(Player player, Group group, int ticks) {
        // This stores an absolute end tick, not a duration. Starting 600 ticks at game time 1000
        // stores 1600, and a restart overwrites any earlier end time.
        data(player).putLong(group.name(), player.level().getGameTime() + ticks);
        show(player, group, ticks);
    }

    /**
     * Re-applies the item cooldown display for every group that is still
     * cooling down, e.g. after login, respawn or a dimension change.
     */
    public static void restore(Player player) {
        for (Group group : Group.values()) {
            // Groups whose end time has passed give zero or a negative value and are skipped.
            long left = remaining(player, group);
            if (left > 0) {
                show(player, group, (int) left);
            }
        }
    }

    /** Puts the item cooldown on every relic whose ability belongs to the group. */
    private static void show(Player player, Group group, int ticks) {
        // Relics without an ability, or with an ability in another group, are left untouched.
        for (DeferredItem<RelicItem> relic : ModRelics.ALL) {
            if (relic.get().ability() != null
                    && relic.get().ability().group() == group) {
                player.getCooldowns().addCooldown(relic.get(), ticks);
            }
        }
    }

    private static CompoundTag data(Player player) {
        // getCompound hands back a new empty tag when the key is absent. It is put back so that
        // later writes through the returned tag are actually stored.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (!player.getPersistentData().contains("PlayerPersisted")) {
            player.getPersistentData().put("PlayerPersisted", persisted);
        }
        // This works the same way one level down, so the group end times always live under TAG
        // inside the persisted tag.
        CompoundTag data = persisted.getCompound(TAG);
        if (!persisted.contains(TAG)) {
            persisted.put(TAG, data);
        }
        return data;
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        restore(event.getEntity());
    }

    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        restore(event.getEntity());
    }

    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        restore(event.getEntity());
    }
}
