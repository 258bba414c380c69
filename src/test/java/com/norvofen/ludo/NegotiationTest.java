/*
 * Checks the online negotiation through the launcher and its AndroidMultiPlayerManager. connect
 * builds a two-person room with a chosen participant id for Alice and returns the launcher's
 * manager. The tests set the manager's status directly, feed it seed, aspect-ratio and ready
 * messages, and compare the seats each side works out. Status must be past INIT before messages
 * are handled rather than queued.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The rules of the online negotiation (AndroidLauncher and AndroidMultiPlayerManager). */
public class NegotiationTest extends OnlineAppTest {

    /** The launcher connected to a room of Alice and Bob, Alice holding the given participant id. */
    AndroidMultiPlayerManager connect(String alice) {
        awaitServer("signed in: alice");
        // Bob always holds the id Alice does not.
        String bob = alice.equals("p_1") ? "p_2" : "p_1";
        // The names follow the ids, so the same two people can sit in either order.
        Room room = new Room("room", List.of(new Participant("p_1", alice.equals("p_1") ? "Alice" : "Bob", true),
                new Participant("p_2", alice.equals("p_2") ? "Alice" : "Bob", true)), Map.of("alice", alice, "bob", bob));
        phone.activity.c(0, room);
        // The manager is read from a private field of the launcher.
        return ReflectionHelpers.getField(phone.activity, "multiPlayerManager");
    }

    static NetworkMessage.DeclareSeed declareSeed() {
        NetworkMessage.DeclareSeed seed = new NetworkMessage.DeclareSeed();
        // Fixed at 42 so the coordinator's random can be seeded the same way below.
        seed.seed = 42;
        return seed;
    }

    static NetworkMessage.DeclareAR ar(int aspectRatio, boolean ack) {
        NetworkMessage.DeclareAR ar = new NetworkMessage.DeclareAR();
        ar.aspectRatio = aspectRatio;
        ar.ack = ack;
        return ar;
    }

    /** The colour of the seat held by the named player. */
    static Token.Color seat(List<Player> players, String name) {
        // Fails with NoSuchElementException when no player carries that name.
        return players.stream().filter(player -> player.name.equals(name)).findFirst().get().color;
    }

    @Test
    public void theCoordinatorIsTheLowestParticipantId() {
        connect("p_2");
        // p_1 sorts below p_2, so p_1 coordinates and Alice, holding p_2, does not.
        assertFalse(phone.activity.isCoordinator);
        assertEquals("p_1", phone.activity.coordinatorId);
        assertEquals("p_2", phone.activity.myParticipantId);
        // The other participants leave out this device's own id.
        assertEquals(1, phone.activity.otherParticipants.size());
        connect("p_1");
        assertTrue(phone.activity.isCoordinator);
    }

    @Test
    public void bothSidesAssignIdenticalSeats() {
        AndroidMultiPlayerManager other = connect("p_2");
        // Set by hand to the state where a seed is awaited.
        other.status = AndroidMultiPlayerManager.Status.WAIT_SEED;
        other.handleMessage("p_1", declareSeed(), false);
        // The seed is answered by sending this side's aspect ratio.
        assertEquals(AndroidMultiPlayerManager.Status.AR_SENT, other.status);
        other.handleMessage("p_1", ar(160, true), false);
        // An acknowledged aspect ratio makes this side ready and adopts the ratio.
        assertEquals(AndroidMultiPlayerManager.Status.RDY, other.status);
        assertEquals(160, other.getMinAspectRatio(), 0);
        List<Player> seenByOther = other.getPlayers();

        AndroidMultiPlayerManager coordinator = connect("p_1");
        coordinator.status = AndroidMultiPlayerManager.Status.WAIT_AR;
        // Seeded with 42, as in the declared seed, so the coordinator draws the same seats as the
        // other side.
        ReflectionHelpers.setField(coordinator, "random", new java.util.Random((byte) 42));
        coordinator.handleMessage("p_2", ar(160, false), false);
        // An aspect ratio without ack moves the coordinator to waiting for Ready.
        assertEquals(AndroidMultiPlayerManager.Status.WAIT_RDY, coordinator.status);
        assertEquals(160, coordinator.getMinAspectRatio(), 0);
        coordinator.handleMessage("p_2", new NetworkMessage.Ready(), false);
        assertEquals(AndroidMultiPlayerManager.Status.RDY, coordinator.status);
        List<Player> seenByCoordinator = coordinator.getPlayers();

        // p_1 is Bob for the other side and Alice, "Me", for the coordinator.
        assertEquals(seat(seenByOther, "Bob"), seat(seenByCoordinator, "Me"));
        assertEquals(seat(seenByOther, "Me"), seat(seenByCoordinator, "Bob"));
        // The two seats face each other: two places apart out of four.
        assertEquals((seat(seenByOther, "Me").ordinal() + 2) % 4, seat(seenByOther, "Bob").ordinal());
        assertTrue(seenByOther.stream().filter(player -> player.name.equals("Me")).allMatch(player -> player instanceof HumanPlayer && player.type == Player.Type.HUMAN));
    }

    @Test
    public void messagesBeforeTheNegotiationAreQueuedAndHandledAfter() {
        AndroidMultiPlayerManager manager = connect("p_2");
        phone.activity.a(new RealTimeMessage("p_1", declareSeed().toBytes(), 1));
        assertEquals(AndroidMultiPlayerManager.Status.INIT, manager.status);
        // A message that arrives while still in INIT is kept in the queue, not handled.
        assertEquals(1, manager.pendingMessages.size());
        manager.status = AndroidMultiPlayerManager.Status.WAIT_SEED;
        phone.activity.a(new RealTimeMessage("p_1", new NetworkMessage.WatchDog().toBytes(), 0));
        assertTrue(manager.pendingMessages.isEmpty());
        // The next message, once past INIT, empties the queue, handling the seed first, which
        // sends the aspect ratio.
        assertEquals(AndroidMultiPlayerManager.Status.AR_SENT, manager.status);
    }
}
