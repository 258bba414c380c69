package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the room update listener: a(status, room) created, b(status, room) joined,
 * c(status, room) connected, b(status) left.
 */
public interface h {
    void a(int statusCode, Room room);

    void b(int statusCode, Room room);

    void c(int statusCode, Room room);

    void b(int statusCode);
}
