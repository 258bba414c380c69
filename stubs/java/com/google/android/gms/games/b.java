package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.multiplayer.e;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.d;
import com.google.android.gms.games.multiplayer.realtime.h;

import java.util.List;

/**
 * Stand-in for the Play Games entry point under the short name the launcher calls: real-time
 * rooms (m), invitations (k), achievements (g), players (o), sign-out, and the API and scope the
 * client asks for. Every call needs a client connected to the Play Games stand-in server.
 */
public final class b {

    /** Games options. */
    public static final class c {
    }

    public static final com.google.android.gms.common.api.a c_3 = new com.google.android.gms.common.api.a("Games.API", "https://www.googleapis.com/auth/games");
    public static final Object b_3 = "https://www.googleapis.com/auth/games";

    public static final Rooms m = new Rooms();
    public static final Invitations k = new Invitations();
    public static final Achievements g = new Achievements();
    public static final Players o = new Players();

    /** Signs the player out. */
    public static void b(com.google.android.gms.common.api.c client) {
        connected(client);
    }

    static com.google.android.gms.common.api.c connected(com.google.android.gms.common.api.c client) {
        if (!client.d()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client;
    }

    /** Real-time rooms. */
    public static final class Rooms extends com.google.android.gms.games.multiplayer.realtime.b {
        /** Creates a room. */
        public void a(com.google.android.gms.common.api.c client, d config) {
            connected(client);
        }

        /** Joins a room through an invitation. */
        public void b(com.google.android.gms.common.api.c client, d config) {
            connected(client);
        }

        /** Leaves a room. */
        public void a(com.google.android.gms.common.api.c client, h listener, String roomId) {
            connected(client);
        }

        /** Declines an invitation. */
        public void a(com.google.android.gms.common.api.c client, String invitationId) {
            connected(client);
        }

        /** The waiting room screen. */
        public Intent a(com.google.android.gms.common.api.c client, Room room) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM");
        }

        /** The select-opponents screen. */
        public Intent a(com.google.android.gms.common.api.c client) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS");
        }

        /** Unreliable message to some participants. */
        public void a(com.google.android.gms.common.api.c client, byte[] message, String roomId, List<String> participantIds) {
            connected(client);
        }

        /** Unreliable message to one participant. */
        public void a(com.google.android.gms.common.api.c client, byte[] message, String roomId, String participantId) {
            connected(client);
        }

        /** Reliable message to one participant. */
        public void a(com.google.android.gms.common.api.c client, a callback, byte[] message, String roomId, String participantId) {
            connected(client);
        }
    }

    /** Invitations. */
    public static final class Invitations {
        /** Registers the invitation listener. */
        public void a(com.google.android.gms.common.api.c client, e listener) {
            connected(client);
        }

        /** The invitation inbox screen. */
        public Intent a(com.google.android.gms.common.api.c client) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        }
    }

    /** Achievements. */
    public static final class Achievements {
        /** Unlocks an achievement. */
        public void a(com.google.android.gms.common.api.c client, String id) {
            connected(client);
        }

        /** Increments an achievement by one. */
        public void b(com.google.android.gms.common.api.c client, String id) {
            connected(client);
        }
    }

    /** Players. */
    public static final class Players {
        /** The signed-in player's id. */
        public String a(com.google.android.gms.common.api.c client) {
            connected(client);
            return null;
        }
    }
}
