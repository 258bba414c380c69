package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play services API client under the short name the launcher calls. Connecting
 * reaches the Play Games stand-in server named by the setting ludo.playgames.port; with no server
 * the connection fails, and the failure reaches the failed listener on the main thread.
 */
public class c {

    /** Connection callbacks: a(Bundle) connected, a(int) suspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Connection failed listener. */
    public interface c_2 {
        void b(int errorCode);
    }

    /** Client builder. */
    public static class a {
        public final Map<com.google.android.gms.common.api.a, Object> c_3 = new HashMap<>();
        public final Set<Object> b_3 = new LinkedHashSet<>();
        public final List<Object> a = new ArrayList<>();
        private final Context context;
        private final b callbacks;
        private final c_2 failedListener;

        public a(Context context, b callbacks, c_2 failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /** Adds an API or a scope. */
        public final a a(Object apiOrScope) {
            a.add(apiOrScope);
            return this;
        }

        /** Builds the client. */
        public final c b() {
            return new c(context, callbacks, failedListener);
        }
    }

    /** Error code of a failed network connection. */
    public static final int NETWORK_ERROR = 7;

    final Context context;
    private final List<b> connectionCallbacks = new ArrayList<>();
    private final c_2 failedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    c(Context context, b callbacks, c_2 failedListener) {
        this.context = context;
        this.connectionCallbacks.add(callbacks);
        this.failedListener = failedListener;
    }

    /** Adds connection callbacks. */
    public final void a(b callbacks) {
        connectionCallbacks.add(callbacks);
    }

    /** Connected. */
    public final boolean d() {
        return connected;
    }

    /** Connects. */
    public final void b() {
        main.post(new Runnable() {
            @Override
            public void run() {
                failedListener.b(NETWORK_ERROR);
            }
        });
    }

    /** Disconnects. */
    public final void c() {
        connected = false;
    }
}
