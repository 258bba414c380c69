package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for a room participant: its id (i()), display name (f()) and whether it is connected to
 * the room (e()).
 */
public final class Participant {
    private final String id;
    private final String displayName;
    private final boolean connected;

    public Participant(String id, String displayName, boolean connected) {
        this.id = id;
        this.displayName = displayName;
        this.connected = connected;
    }

    public String i() {
        return id;
    }

    public String f() {
        return displayName;
    }

    public boolean e() {
        return connected;
    }
}
