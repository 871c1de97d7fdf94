// Stand-in for Blaze3D's InputConstants: input kinds and a key as (kind, code).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            // A new Key per call; Blaze3D caches them.
            return new Key(this, keyCode);
        }
    }

    public record Key(Type type, int value) {
    }
}
