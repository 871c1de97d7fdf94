// Stand-in for Minecraft's ByteBufCodecs: the primitive codecs the mod's payloads use (wire format as in the game).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };
    StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            return buf.readInt();
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            buf.writeInt(value);
        }
    };
    /** 7 bits per byte, low bits first; the top bit says another byte follows. */
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) {
                    throw new IllegalStateException("VarInt too big");
                }
                byte b = buf.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };
    /** A VarInt byte length, then UTF-8; at most 32767 characters. */
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        private static final int MAX = 32767;

        @Override
        public String decode(ByteBuf buf) {
            int length = VAR_INT.decode(buf);
            // Rejections here throw IllegalStateException, where the game throws netty's
            // DecoderException (and EncoderException when writing), so code that catches only
            // those types won't catch these.
            if (length > MAX * 3 || length < 0) {
                throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ")");
            }
            String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (s.length() > MAX) {
                throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + MAX + ")");
            }
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            if (value.length() > MAX) {
                throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };
}
