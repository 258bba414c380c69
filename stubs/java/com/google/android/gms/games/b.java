package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.multiplayer.e;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.d;
import com.google.android.gms.games.multiplayer.realtime.h;

import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the Play Games entry point under the short name the launcher calls: real-time
 * rooms (m), invitations (k), achievements (g), players (o), sign-out, and the API and scope the
 * client asks for. Every call needs a client connected to the Play Games stand-in server, to which
 * it sends its request.
 */
public final class b {

    /** Games options. */
    public static final class c {
    }

    public static final com.google.android.gms.common.api.a c_3 = new com.google.android.gms.common.api.a("https://www.googleapis.com/auth/games");
    public static final Object b_3 = "https://www.googleapis.com/auth/games";

    public static final Rooms m = new Rooms();
    public static final Invitations k = new Invitations();
    public static final Achievements g = new Achievements();
    public static final Players o = new Players();

    /** Signs the player out. */
    public static void b(com.google.android.gms.common.api.c client) {
        connected(client).send("SIGNOUT");
    }

    static com.google.android.gms.common.api.c connected(com.google.android.gms.common.api.c client) {
        if (!client.d()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client;
    }

    /** Real-time rooms. */
    public static final class Rooms extends com.google.android.gms.games.multiplayer.realtime.b {
        /** Creates a room. */
        public void a(com.google.android.gms.common.api.c client, d config) {
            connected(client).room(config);
            Bundle criteria = config.autoMatchCriteria;
            client.send("CREATE " + (criteria == null ? "0 0 0" : criteria.getInt("min_automatch_players") + " "
                    + criteria.getInt("max_automatch_players") + " " + criteria.getLong("exclusive_bit_mask"))
                    + " " + (config.invitees.isEmpty() ? "-" : String.join(",", config.invitees)));
        }

        /** Joins a room through an invitation. */
        public void b(com.google.android.gms.common.api.c client, d config) {
            connected(client).room(config);
            client.send("JOIN " + config.invitationId);
        }

        /** Leaves a room. */
        public void a(com.google.android.gms.common.api.c client, h listener, String roomId) {
            connected(client).leaving(listener);
            client.send("LEAVE " + roomId);
        }

        /** Declines an invitation. */
        public void a(com.google.android.gms.common.api.c client, String invitationId) {
            connected(client).send("DECLINE " + invitationId);
        }

        /** The waiting room screen. */
        public Intent a(com.google.android.gms.common.api.c client, Room room) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("room", room.b());
        }

        /** The select-opponents screen. */
        public Intent a(com.google.android.gms.common.api.c client) {
            connected(client);
            return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS");
        }

        /** Unreliable message to some participants. */
        public void a(com.google.android.gms.common.api.c client, byte[] message, String roomId, List<String> participantIds) {
            if (participantIds.isEmpty()) return;
            connected(client).send("SEND " + roomId + " 0 0 " + String.join(",", participantIds) + " " + Base64.getEncoder().encodeToString(message));
        }

        /** Unreliable message to one participant. */
        public void a(com.google.android.gms.common.api.c client, byte[] message, String roomId, String participantId) {
            connected(client).send("SEND " + roomId + " 0 0 " + participantId + " " + Base64.getEncoder().encodeToString(message));
        }

        /** Reliable message to one participant; the callback hears how it ended. Returns its token. */
        public int a(com.google.android.gms.common.api.c client, a callback, byte[] message, String roomId, String participantId) {
            int token = connected(client).token(callback);
            client.send("SEND " + roomId + " 1 " + token + " " + participantId + " " + Base64.getEncoder().encodeToString(message));
            return token;
        }
    }

    /** Invitations. */
    public static final class Invitations {
        /** Registers the invitation listener. */
        public void a(com.google.android.gms.common.api.c client, e listener) {
            connected(client).invitations(listener);
        }

        /** The invitation inbox screen, holding the invitations the server keeps for this player. */
        public Intent a(com.google.android.gms.common.api.c client) {
            return new Intent("com.google.android.gms.games.SHOW_INVITATIONS").putParcelableArrayListExtra("invitations", connected(client).inbox());
        }
    }

    /** Achievements. */
    public static final class Achievements {
        /** Unlocks an achievement. */
        public void a(com.google.android.gms.common.api.c client, String id) {
            connected(client).send("UNLOCK " + id);
        }

        /** Increments an achievement by one. */
        public void b(com.google.android.gms.common.api.c client, String id) {
            connected(client).send("INCREMENT " + id);
        }
    }

    /** Players. */
    public static final class Players {
        /** The signed-in player's id. */
        public String a(com.google.android.gms.common.api.c client) {
            return connected(client).playerId();
        }
    }
}
