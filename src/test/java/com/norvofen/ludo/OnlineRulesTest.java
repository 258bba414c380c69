/*
 * Checks online rules on this phone alone, with the remote input built by hand. Moves are queued
 * on a remote red seat in scrambled order, flow feedback is fed to a state broadcaster whose ack
 * history is filled by hand, and the watchdog is stepped one check at a time. remoteRed and move
 * build the local game and the update messages that the first test feeds in.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Timer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;
import com.norvofen.ludo.screens.OnlineLobbyScreen;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The rules the online game rests on: ordering of remote moves, the broadcast rate, the watchdog. */
public class OnlineRulesTest extends OnlineAppTest {

    /** A local game whose red seat is played from another phone. */
    RemotePlayer remoteRed() {
        // Seat 1 is replaced by a remote red player tied to this phone's view, so red's turns come
        // only from queued messages.
        play(HUMAN, HUMAN, NONE, NONE);
        RemotePlayer red = new RemotePlayer(Player.Type.REMOTE, Token.Color.RED, "Bob", "Bob");
        red.setSecondaryState(view());
        state().staticGameState.players.set(1, red);
        return red;
    }

    static NetworkMessage.TokenMoveUpdate move(long seq, int from, int region) {
        NetworkMessage.TokenMoveUpdate move = new NetworkMessage.TokenMoveUpdate();
        move.seq = seq;
        move.color = Token.Color.RED;
        move.id = 0;
        move.previous = new Location();
        move.previous.block = Token.Color.RED;
        // A from value below zero marks a move that starts at home, and the region is then clamped
        // to 0.
        move.previous.inHome = from < 0;
        move.previous.regionIndex = Math.max(from, 0);
        move.now = new Location();
        move.now.block = Token.Color.RED;
        move.now.regionIndex = region;
        return move;
    }

    @Test
    public void remoteMovesApplyInSequenceOrderAcrossTheWrap() {
        // Distances are signed and read across the wrap: a seq just after the wrap counts as ahead
        // of one just before it, and swapping the arguments flips the sign.
        assertEquals(3, RemotePlayer.sequenceDistance(2, 0xfffe));
        assertEquals(-3, RemotePlayer.sequenceDistance(0xfffe, 2));
        assertEquals(2, RemotePlayer.sequenceDistance(5, 3));

        RemotePlayer red = remoteRed();
        state().turn = 1;
        Token token = state().findToken(Token.Color.RED, 0);
        // Queued as 1, 0, 3, takeTurn applies 0 (home to 8), then 1 (8 to 11), and stops at the
        // gap before 3. The turn is therefore not over, the token sits at 11, and the roll reads
        // 3, matching the 8-to-11 step.
        red.enqueueReliable(move(1, 8, 11));
        red.enqueueReliable(move(0, -1, 8));
        red.enqueueReliable(move(3, 11, 12));
        assertFalse(red.takeTurn(state(), null));
        assertEquals(11, token.location.regionIndex);
        assertEquals(3, state().rollResult);
        // Seq 3 waits for seq 2, the turn's end, which then drops it.
        NetworkMessage.TurnUpdate end = new NetworkMessage.TurnUpdate();
        end.seq = 2;
        red.enqueueReliable(end);
        assertTrue(red.takeTurn(state(), null));
        assertEquals(11, token.location.regionIndex);
    }

    @Test
    public void theDiceBroadcastRateFollowsFlowFeedback() {
        RemotePlayer red = remoteRed();
        // The context is a proxy whose methods all return null. A dice task scheduled 1000 seconds
        // out gives the broadcaster a pending task that never fires during the test.
        StateBroadcaster broadcaster = new StateBroadcaster(state(), (GameContext2) java.lang.reflect.Proxy.newProxyInstance(
                GameContext2.class.getClassLoader(), new Class<?>[]{GameContext2.class}, (proxy, method, args) -> null));
        ReflectionHelpers.setField(broadcaster, "diceTask", Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
            }
        }, 1000));
        MoveHistory history = broadcaster.playerAcks.get(red);
        // Seqs 0 to 3 are logged and the first three are acked. With ack 3 the interval falls from
        // 100 to 80, while an interval of 45 is left as it is.
        for (long seq = 0; seq < 4; seq++) history.history.add(MutableTriple.of(seq, seq < 3, 0L));
        NetworkMessage.FlowFeedback feedback = new NetworkMessage.FlowFeedback();

        broadcaster.broadcastIntervalMs = 100;
        feedback.ack = 3;
        broadcaster.onFlowFeedback(red, feedback);
        assertEquals(80, broadcaster.broadcastIntervalMs);
        broadcaster.broadcastIntervalMs = 45;
        broadcaster.onFlowFeedback(red, feedback);
        assertEquals(45, broadcaster.broadcastIntervalMs);

        // Four unacked entries, seqs 4 to 7, leave three of eight acked, and feedback with ack 99
        // now raises 80 to 120.
        for (long seq = 4; seq < 8; seq++) history.history.add(MutableTriple.of(seq, false, 0L));
        feedback.ack = 99;
        broadcaster.broadcastIntervalMs = 80;
        broadcaster.onFlowFeedback(red, feedback);
        assertEquals(120, broadcaster.broadcastIntervalMs);
        // Four more unacked entries push the oldest acked ones out: a quarter acked would give 300.
        for (long seq = 8; seq < 12; seq++) history.history.add(MutableTriple.of(seq, false, 0L));
        history.history.add(MutableTriple.of(12L, false, 0L));
        broadcaster.onFlowFeedback(red, feedback);
        // With thirteen entries logged, the interval must hold at 120 rather than climb.
        assertEquals(120, broadcaster.broadcastIntervalMs);
    }

    @Test
    public void theWatchdogEndsTheGameAfterFifteenSilentSeconds() {
        // Waits for sign-in before opening the lobby, then hands the activity a room in which p_1
        // is Bob and p_2 is Alice.
        awaitServer("signed in: alice");
        tap("Play Online");
        phone.activity.c(0, new Room("room", List.of(new Participant("p_1", "Bob", true), new Participant("p_2", "Alice", true)),
                Map.of("alice", "p_2", "bob", "p_1")));
        AndroidMultiPlayerManager manager = ReflectionHelpers.getField(phone.activity, "multiPlayerManager");
        // A fresh daemon timer is set, and p_1 starts with no idle time; the loops count each run
        // of the check task as one second.
        manager.timer = new java.util.Timer(true);
        manager.idleMillisByParticipantId.put("p_1", 0);
        phone.newToasts();
        for (int second = 0; second < 10; second++) manager.watchDogCheckTask.run();
        // A WatchDog message from p_1 arrives after ten silent checks. Fourteen more checks give
        // no toast and only the fifteenth ends the game, so the message must reset p_1's silence.
        phone.activity.a(new RealTimeMessage("p_1", new NetworkMessage.WatchDog().toBytes(), 0));
        for (int second = 0; second < 14; second++) manager.watchDogCheckTask.run();
        phone.frames(2);
        assertTrue(phone.newToasts().isEmpty());
        manager.watchDogCheckTask.run();
        phone.frames(2);
        assertEquals(List.of("Opponent left the game"), phone.newToasts());
        assertTrue(phone.screenShown() instanceof OnlineLobbyScreen);
    }
}
