/*
 * Drives two phones through online play: this one inside the test, and Bob's in its own process.
 * Each step is checked against the server log, the lines Bob's phone prints, or this phone's
 * screens. invite and bobPlays are the helpers the tests build on. bobPlays reads Bob's turn line
 * after each screen command and answers with a drag or a token tap, until this phone's human
 * player is waiting to roll. Each test creates Bob first, since his constructor waits for his main
 * menu before anything else can run.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.screens.EndScreen;
import com.norvofen.ludo.screens.OnlineLobbyScreen;
import com.norvofen.ludo.statemachine.WaitingMove;
import com.norvofen.ludo.statemachine.WaitingRoll;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Invitations, the online game itself, leaving it, and achievements, between two phones. */
public class OnlineGameTest extends OnlineAppTest {

    /**
     * Opens the lobby only when it is not already shown, so a second invitation straight after a
     * cancelled one starts from the lobby; the player picker is answered with a players list
     * holding just the one id.
     */
    void invite(String playerId) {
        if (!(phone.screenShown() instanceof OnlineLobbyScreen)) tap("Play Online");
        tap("Invite");
        Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<>(List.of(playerId)));
        phone.result(Activity.RESULT_OK, chosen);
    }

    /**
     * True only when the seat to move is this phone's human player and the state machine waits for
     * a roll; a remote seat or a pending move both count as not yet.
     */
    boolean myTurn() {
        return state().getCurrentPlayer() instanceof HumanPlayer && state().stateMachine.currentState instanceof WaitingRoll;
    }

    /** Bob rolls, and taps a token when he must choose, until it is Alice's turn to roll. */
    void bobPlays() {
        // At most 20 rounds. Each round asks Bob for his screen, and since send moves the mark,
        // only lines printed after that request are read by await and printed.
        for (int round = 0; round < 20 && !myTurn(); round++) {
            bob.send("screen");
            assertTrue(bob.await("  turn ", 10));
            String turn = bob.printed("  turn ");
            // Bob's own seat prints as "Me". A drag across his screen answers a roll. In
            // WaitingMove, the fourth space-separated field of the turn line picks which token
            // line to wait for; splitting on single spaces gives two empty fields first, then
            // "turn", then that field.
            if (turn.contains("\"Me\"") && turn.contains("WaitingRoll")) bob.send("drag 600 300 700 400");
            else if (turn.contains("\"Me\"") && turn.contains("WaitingMove")) {
                assertTrue(bob.await("  token " + turn.split(" ")[3] + " 0 ", 10));
                String token = bob.printed("  token " + turn.split(" ")[3] + " 0 ");
                // The tap goes to the coordinates that follow the last " at " in that token line.
                bob.send("tap " + token.substring(token.lastIndexOf(" at ") + 4));
            }
            // This phone runs a little each round so Bob's move reaches it; the loop stops as soon
            // as it is Alice's roll.
            phone.framesUntil(3, this::myTurn);
        }
        assertTrue(myTurn());
    }

    @Test
    public void aRejectedInvitationIsCancelledAndAnAcceptedOneStartsTheGame() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        // The first invitation opens room_1 and Bob declines it. Alice's waiting room is then
        // cancelled, so she must leave the room and lose the wait notice.
        invite("bob");
        awaitServer("alice invites bob");
        assertTrue(bob.sees("dialog \"New Invitation!\": \"Alice has invited you to a game!\""));
        bob.send("dialog cancel");
        awaitServer("bob declined room_1");
        phone.result(Activity.RESULT_CANCELED, null);
        awaitServer("alice left room_1");
        assertNull(phone.find("Please wait..."));

        // A second invitation gets a new room, room_2, which connects once Bob accepts.
        invite("bob");
        assertTrue(bob.sees("dialog \"New Invitation!\""));
        bob.send("dialog ok");
        awaitServer("room_2 connected");
        bothPlay();

        // Alice leaves through her pause screen: Bob is told, and is back in his lobby.
        phone.back();
        // Exit from the pause screen closes this phone; Bob must learn of it through a toast and
        // fall back to his lobby.
        tap("Exit");
        assertTrue(phone.closed());
        assertTrue(bob.sees("toast \"Your opponent left the game\""));
        assertTrue(bob.sees("screen OnlineLobbyScreen"));
    }

    @Test
    public void aRoomJoinedByInvitationIsLeftWhenItsWaitingRoomIsCancelled() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        bob.tap("Play Online");
        bob.tap("Invite");
        // Room for one more, so the room is not connected when Alice joins.
        bob.send("result ok players=alice min_automatch_players=1 max_automatch_players=1");
        awaitServer("bob invites alice");
        // Bob's invitation reaches Alice as a dialog. Accepting it joins room_1 without connecting
        // it, so cancelling her waiting room must make her leave.
        assertTrue(phone.framesUntil(30, () -> phone.dialog() != null));
        phone.pressDialog(true);
        awaitServer("alice joined room_1");
        phone.result(Activity.RESULT_CANCELED, null);
        awaitServer("alice left room_1");
    }

    @Test
    public void anInvitationIsPickedFromTheInbox() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        // Bob signs out before Alice invites him. He then taps the widget with no text and opens
        // Invitations, where the inbox must list inv_1 from Alice; picking it connects room_1.
        bob.tap("Play Online");
        bob.tap("Sign out");
        awaitServer("signed out: bob");
        invite("bob");
        awaitServer("alice invites bob (inv_1)");
        bob.tap("");
        bob.tap("Invitations");
        assertTrue(bob.sees("SHOW_INVITATIONS invitations=[inv_1 from Alice]"));
        bob.send("result ok invitation=inv_1");
        awaitServer("room_1 connected");
        bothPlay();
    }

    @Test
    public void turnsPassBothWaysUntilTheGameEndsOnBothAndAchievementsAreReported() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        quickPlay();
        // After quick play Bob may move first; bobPlays returns once it is Alice's roll.
        bobPlays();
        // A two moves nothing from home; the turn passes to Bob and back.
        roll(2);
        phone.framesUntil(5, () -> !(state().getCurrentPlayer() instanceof HumanPlayer));
        bobPlays();
        // By this point the server must have logged the first achievement unlocked for Alice.
        awaitServer("achievement: alice unlocked ACHIEVEMENT_ID_1");

        // Each of Alice's tokens is put at region 0 of her own goal path, so each roll of 5 below
        // is expected to finish one.
        Token.Color mine = state().getCurrentPlayer().color;
        for (Token token : state().tokens) {
            if (token.color != mine) continue;
            token.location.inHome = false;
            token.location.inGoalPath = true;
            token.location.block = mine;
            token.location.regionIndex = 0;
        }
        for (int id = 0; id < 4; id++) {
            roll(5);
            // Once three tokens have finished, the fourth roll is expected to move token 3 without
            // a tap, so only the first three rolls wait for a choice.
            if (id < 3) {
                assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingMove));
                tapToken(state().findToken(mine, id));
            }
            Token moved = state().findToken(mine, id);
            assertTrue(phone.framesUntil(30, () -> moved.isFinished()));
        }
        // Both phones must reach the end screen, Bob's naming Alice as the winner, and the second
        // achievement must be incremented to 1.
        assertTrue(phone.framesUntil(30, () -> phone.screenShown() instanceof EndScreen));
        assertTrue(bob.sees("screen EndScreen"));
        assertTrue(bob.sees("\"Alice\" at"));
        assertNotNull(bob.printed("\"is the winner\""));
        awaitServer("achievement: alice incremented ACHIEVEMENT_ID_2 to 1");
    }

    @Test
    public void theOpponentsProcessEndingEndsTheGame() throws Exception {
        bob = new OtherPhone("bob", "Bob");
        quickPlay();
        // Clears earlier toasts, so the check below sees only what follows the destruction of
        // Bob's process.
        phone.newToasts();
        bob.close();
        assertTrue(phone.framesUntil(30, () -> phone.screenShown() instanceof OnlineLobbyScreen));
        assertEquals(List.of("Your opponent left the game"), phone.newToasts());
        assertFalse(game.hasGameScreen());
    }
}
