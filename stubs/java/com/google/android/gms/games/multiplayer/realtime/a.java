package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the real-time message listener.
 */
public interface a {
    void a(RealTimeMessage message);
}
