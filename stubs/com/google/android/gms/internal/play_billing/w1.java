package com.google.android.gms.internal.play_billing;

/** Stand-in for a shrunk library helper: closing with a cause and clamping, handed on to kotlin. */
public final class w1 {
    public static void b(AutoCloseable closeable, Throwable cause) {
        kotlin.jdk7.AutoCloseableKt.closeFinally(closeable, cause);
    }

    public static int c(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
