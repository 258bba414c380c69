package com.google.android.gms.common.internal;

/**
 * Stand-in for the Play services precondition checks under the short name the launcher calls.
 */
public final class c {
    public static Object a(Object reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static Object a(Object reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
