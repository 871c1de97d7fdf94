// Stand-in for Minecraft's SyncedDataHolder: told when one of its synced fields changes (Entity implements it).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
