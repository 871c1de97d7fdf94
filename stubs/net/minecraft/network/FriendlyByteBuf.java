// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf over another one. It shares the wrapped buffer's bytes
// (netty's DuplicatedByteBuf) but keeps its own reader/writer indices, so write and read through this object.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
