package com.google.android.gms.games.multiplayer.realtime;

/**
 * Stand-in for the room status listener: a(room) connected to room, b(room) peers connected,
 * a() connecting, b() auto-matching, c() peer invited, d() peer declined, e() peer joined,
 * f() peer left, g() disconnected from room, h() peers disconnected, i() and j() P2P connected
 * and disconnected.
 */
public interface g {
    void a(Room room);

    void b(Room room);

    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();

    void h();

    void i();

    void j();
}
