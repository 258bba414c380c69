package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for a real-time room: its id (b()), participants (i()) and the participant id of a
 * player (a(playerId)).
 */
public final class Room {
    private final String id;
    private final List<Participant> participants;
    private final Map<String, String> participantIdByPlayerId;

    public Room(String id, List<Participant> participants, Map<String, String> participantIdByPlayerId) {
        this.id = id;
        this.participants = participants;
        this.participantIdByPlayerId = participantIdByPlayerId;
    }

    public String b() {
        return id;
    }

    public List<Participant> i() {
        return participants;
    }

    public String a(String playerId) {
        return participantIdByPlayerId.get(playerId);
    }
}
