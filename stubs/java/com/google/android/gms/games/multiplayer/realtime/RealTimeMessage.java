package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for a received real-time message: sender participant id a, payload b, and c_3, which is
 * 1 for a reliable message.
 */
public final class RealTimeMessage {
    public final String a;
    public final byte[] b;
    public final int c_3;

    public RealTimeMessage(String senderId, byte[] data, int reliable) {
        a = senderId;
        b = data;
        c_3 = reliable;
    }
}
