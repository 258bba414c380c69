package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for the invitation listener: a(invitation) when an invitation arrives.
 */
public interface e {
    void a(Invitation invitation);
}
