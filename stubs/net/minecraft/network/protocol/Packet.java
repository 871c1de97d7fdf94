// Stand-in for Minecraft's Packet: a message sent over a connection (here kept as plain data).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** What the receiving side does with the packet; packets whose receiving side this host does not play do nothing. */
    default void handle(T handler) {
    }
}
