// Stand-in for ManasCore's StorageHolder: the interface ManasCore's mixin adds to every entity. The stand-in
// Entity implements it directly; sync has no client to reach in this host, so it only marks the call.
package io.github.manasmods.manascore.storage.api;

public interface StorageHolder {
    /** Sends the holder's storages to the clients that track it. */
    default void manasCore$sync() {
    }
}
