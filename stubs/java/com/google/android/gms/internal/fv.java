package com.google.android.gms.internal;

import android.content.Context;

/**
 * Stand-in for the measurement holder under the short name the launcher calls; g_2 is the
 * analytics instance.
 */
public final class fv {
    private static fv instance;
    public final com.google.firebase.a.a g_2 = new com.google.firebase.a.a();

    public static synchronized fv a(Context context) {
        if (instance == null) instance = new fv();
        return instance;
    }
}
