// Stand-in for ManasCore's Changeable: a mutable box handed to listeners so they can read and replace a value.
package io.github.manasmods.manascore.network.api.util;

import org.jetbrains.annotations.Nullable;

public final class Changeable<T> {
    @Nullable
    private T value;

    private Changeable(@Nullable T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(@Nullable T value) {
        return new Changeable<>(value);
    }

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
