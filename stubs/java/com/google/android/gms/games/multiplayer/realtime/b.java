package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the real-time multiplayer service type; a is the reliable-send callback.
 */
public class b {
    /** Reliable-send callback: a(statusCode, token). */
    public interface a {
        void a(int statusCode, int token);
    }
}
