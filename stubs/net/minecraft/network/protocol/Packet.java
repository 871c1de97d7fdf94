// Stand-in for Minecraft's Packet: a message sent over a connection (here kept as plain data).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
