/*
 * Copies a room configuration from its builder when the builder's a() is called, after the caller
 * fills the builder's public fields; a(min, max, mask) packs auto-match criteria into a Bundle.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for a room configuration, built with d.a(listener): its listeners, the invitation to
 * join (d), the invitees (f) and the auto-match criteria (g).
 */
public final class d {
    public final h updateListener;
    public final com.google.android.gms.games.multiplayer.realtime.a messageListener;
    public final g statusListener;
    public final String invitationId;
    public final ArrayList<String> invitees;
    public final Bundle autoMatchCriteria;

    d(a builder) {
        updateListener = builder.updateListener;
        messageListener = builder.b;
        statusListener = builder.c_3;
        invitationId = builder.d;
        invitees = builder.f;
        autoMatchCriteria = builder.g;
    }

    public static a a(h listener) {
        return new a(listener);
    }

    /** Auto-match criteria. */
    public static Bundle a(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minPlayers);
        criteria.putInt("max_automatch_players", maxPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    /** Room configuration builder. */
    public static final class a {
        final h updateListener;
        public com.google.android.gms.games.multiplayer.realtime.a b;
        public g c_3;
        public String d;
        public final ArrayList<String> f = new ArrayList<>();
        public Bundle g;

        a(h updateListener) {
            this.updateListener = updateListener;
        }

        public d a() {
            return new d(this);
        }
    }
}
