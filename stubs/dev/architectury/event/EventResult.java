// Stand-in for Architectury's EventResult: a listener's answer, either "pass" or an interruption with a value.
package dev.architectury.event;

import org.jetbrains.annotations.Nullable;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult FALSE = new EventResult(true, false);

    private final boolean interrupts;
    @Nullable
    private final Boolean value;

    private EventResult(boolean interrupts, @Nullable Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return FALSE;
    }

    /** True when the listeners after this one are skipped. */
    public boolean interrupts() {
        return interrupts;
    }

    /** The interruption's value; null for pass. */
    @Nullable
    public Boolean value() {
        return value;
    }
}
