/*
 * Covers the lobby on this phone alone, and quick play against Bob's phone, checking screens,
 * toasts and the server log. Signing out, losing the network and cancelling a waiting room must
 * each return the lobby or the menu to a known screen.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;
import com.norvofen.ludo.screens.MainMenuScreen;
import com.norvofen.ludo.screens.OnlineLobbyScreen;

import org.junit.Test;

import java.util.List;

/** Online play through the Play Games stand-in: the lobby and quick play between two phones. */
public class OnlineTest extends OnlineAppTest {

    @Test
    public void theLobbySignsInAndOutAndNeedsANetwork() {
        awaitServer("signed in: alice");
        tap("Play Online");
        assertTrue(phone.screenShown() instanceof OnlineLobbyScreen);
        assertNotNull(phone.find("Quick Play"));
        assertNotNull(phone.find("Invite"));
        assertNotNull(phone.find("Invitations"));
        // Once signed out, the lobby hides its play buttons and asks for sign-in; tapping the
        // widget with no text brings Quick Play back.
        tap("Sign out");
        awaitServer("signed out: alice");
        assertNull(phone.find("Quick Play"));
        assertNotNull(phone.find("Please sign in to play online"));
        phone.tap(phone.find(""));
        assertTrue(phone.framesUntil(10, () -> phone.find("Quick Play") != null));
        tap("Back");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        tap("Play Online");
        // The device back key must leave the lobby just as its Back button does.
        phone.back();
        assertTrue(phone.screenShown() instanceof MainMenuScreen);

        ConnectivityManager connectivity = (ConnectivityManager) phone.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the phone runs the full period so the change is seen and old
        // toasts are cleared; Play Online must then stay on the menu and show exactly one toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone.framesUntil(3, () -> false);
        phone.newToasts();
        tap("Play Online");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        assertEquals(List.of("No network connection"), phone.newToasts());
    }

    @Test
    public void quickPlayPutsTwoPhonesInOneGame() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        quickPlay();
        // Bob's screen must list his own seat as "Me" HumanPlayer. Each phone shows the other
        // player as a RemotePlayer, and the seat colours must match on both phones.
        bob.send("screen");
        assertTrue(bob.await("\"Me\" HumanPlayer", 30));

        List<Player> players = state().staticGameState.players;
        Player me = players.stream().filter(p -> p instanceof HumanPlayer).findFirst().get();
        Player other = players.stream().filter(p -> p instanceof RemotePlayer).findFirst().get();
        assertEquals("Me", me.name);
        assertEquals("Bob", other.name);
        assertEquals(2, state().staticGameState.countActivePlayers());
        assertTrue(bob.printed("seat " + me.color + " \"Alice\" RemotePlayer") != null);
        assertTrue(bob.printed("seat " + other.color + " \"Me\" HumanPlayer") != null);
    }

    @Test
    public void cancellingTheWaitingRoomLeavesTheRoom() {
        tap("Play Online");
        tap("Quick Play");
        // Quick Play shows a wait notice while Alice is alone in room_1; cancelling the waiting
        // room leaves the room and brings Quick Play back.
        assertNotNull(phone.find("Please wait..."));
        awaitServer("alice is in room_1");
        phone.result(Activity.RESULT_CANCELED, null);
        awaitServer("alice left room_1");
        assertNull(phone.find("Please wait..."));
        assertNotNull(phone.find("Quick Play"));
    }
}
