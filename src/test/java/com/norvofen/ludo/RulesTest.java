/*
 * Sets token positions and preferences directly in running games and checks the outcome: captures
 * and safe cells, repeat turns, three sixes, turn order past empty and finished seats, the bot's
 * choice, and the places named on the end screen. place puts a token on the main track, off both
 * home and goal path, and several tests use it to stage a board before a state runs.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.screens.EndScreen;
import com.norvofen.ludo.statemachine.ChangingTurn;
import com.norvofen.ludo.statemachine.Moving;
import com.norvofen.ludo.statemachine.WaitingMove;
import com.norvofen.ludo.statemachine.WaitingRoll;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the game rests on, played in a running game. */
public class RulesTest extends AppTest {

    /**
     * Puts a token on the main track at the given block's region, clearing both the home and the
     * goal path flags.
     */
    static void place(Token token, Token.Color block, int region) {
        token.location.inHome = false;
        token.location.inGoalPath = false;
        token.location.block = block;
        token.location.regionIndex = region;
    }

    @Test
    public void capturesSendTheOtherTokenHomeExceptOnSafeCells() {
        play(HUMAN, HUMAN, NONE, NONE);
        PrimaryState state = state();
        Token mover = state.findToken(Token.Color.GREEN, 0);
        Token victim = state.findToken(Token.Color.RED, 1);
        place(mover, Token.Color.BLUE, 5);
        place(victim, Token.Color.BLUE, 5);
        // Running Moving directly resolves the shared cell: the red token goes home at region
        // index 1, and green earns a repeat.
        new Moving().update(state);
        assertTrue(victim.location.inHome);
        assertEquals(1, victim.location.regionIndex);
        assertTrue(state.repeat);

        // repeat is reset first, so the later check shows that blue regions 3 and 8 grant neither
        // a capture nor a repeat.
        state.repeat = false;
        place(mover, Token.Color.BLUE, 3);
        place(victim, Token.Color.BLUE, 3);
        new Moving().update(state);
        assertFalse(victim.location.inHome);
        place(mover, Token.Color.BLUE, 8);
        place(victim, Token.Color.BLUE, 8);
        new Moving().update(state);
        assertFalse(victim.location.inHome);
        assertFalse(state.repeat);

        // With safeCells turned off, region 3 no longer protects the victim.
        Gdx.app.getPreferences("rules").putBoolean("safeCells", false).flush();
        place(mover, Token.Color.BLUE, 3);
        place(victim, Token.Color.BLUE, 3);
        new Moving().update(state);
        assertTrue(victim.location.inHome);
    }

    @Test
    public void repeatTurnsFollowTheRules() {
        // Extra turns for a six and for leaving home are off, so after green rolls 6 and moves a
        // token out, the turn must pass to seat 1.
        prefs("rules").putBoolean("repeat6", false).putBoolean("repeatBirth", false).flush();
        play(HUMAN, HUMAN, NONE, NONE);
        roll(6);
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingMove));
        tapToken(state().findToken(Token.Color.GREEN, 0));
        assertTrue(phone.framesUntil(30, () -> state().turn == 1 && settled()));

        // Turning on repeat1 keeps seat 1 on the move after a roll of 1.
        prefs("rules").putBoolean("repeat1", true).flush();
        roll(1);
        assertTrue(phone.framesUntil(30, this::settled));
        assertEquals(1, state().turn);

        // A red token three steps along its goal path finishes on a 2, and repeatGoal keeps the
        // turn. repeat1 is still on but plays no part, because the roll is 2.
        prefs("rules").putBoolean("repeatGoal", true).flush();
        Token red = state().findToken(Token.Color.RED, 0);
        red.location.inHome = false;
        red.location.inGoalPath = true;
        red.location.block = Token.Color.RED;
        red.location.regionIndex = 3;
        roll(2);
        assertTrue(phone.framesUntil(30, this::settled));
        assertTrue(red.isFinished());
        assertEquals(1, state().turn);
    }

    @Test
    public void threeSixesInARowCancelTheMove() {
        play(HUMAN, HUMAN, NONE, NONE);
        Token green = state().findToken(Token.Color.GREEN, 1);
        place(green, Token.Color.GREEN, 10);
        // Two sixes already in green's roll history make this roll the third. The token out at
        // region 10 goes home, every green token ends at home, and the turn passes to seat 1.
        view().getTokenData(green).age = 5;
        state().getCurrentPlayer().rollHistory.addAll(Arrays.asList(6, 6));
        roll(6);
        assertTrue(phone.framesUntil(30, () -> state().turn == 1 && settled()));
        assertTrue(green.location.inHome);
        assertTrue(state().tokens.stream().filter(token -> token.color == Token.Color.GREEN).allMatch(token -> token.location.inHome));
    }

    @Test
    public void theNextTurnSkipsEmptyAndFinishedSeats() {
        play(HUMAN, NONE, HUMAN, AUTO);
        PrimaryState state = state();
        // Seats are HUMAN, NONE, HUMAN, AUTO. Blue's tokens are all placed at region 5 of the goal
        // path, which the test expects to count as finished. From seat 0, the next turn therefore
        // skips seats 1 and 2 to reach 3, then wraps to 0.
        for (Token token : state.tokens) {
            if (token.color != Token.Color.BLUE) continue;
            token.location.inHome = false;
            token.location.inGoalPath = true;
            token.location.regionIndex = 5;
        }
        state.turn = 0;
        state.nextTurn();
        assertEquals(3, state.turn);
        state.nextTurn();
        assertEquals(0, state.turn);
        // A player with every token finished never keeps an extra turn.
        state.turn = 2;
        // Starting from seat 2 with repeat set, ChangingTurn must still move on to seat 3.
        state.repeat = true;
        new ChangingTurn().update(state);
        assertEquals(3, state.turn);
    }

    @Test
    public void theBotTakesTheCaptureWhenItIsClearlyBest() {
        play(AUTO, HUMAN, NONE, NONE);
        Token capturer = state().findToken(Token.Color.GREEN, 0);
        Token other = state().findToken(Token.Color.GREEN, 1);
        Token victim = state().findToken(Token.Color.RED, 0);
        // Green's capturer sits two cells behind red's token on red's block. With the roll preset
        // to 2, the bot must take the capture at region 5 and leave its other token at blue 1.
        place(capturer, Token.Color.RED, 3);
        place(other, Token.Color.BLUE, 1);
        place(victim, Token.Color.RED, 5);
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingRoll));
        state().presetRoll = 2;
        assertTrue(phone.framesUntil(60, () -> victim.location.inHome));
        assertEquals(5, capturer.location.regionIndex);
        assertEquals(1, other.location.regionIndex);
    }

    @Test
    public void theEndScreenNamesEachFinishersPlace() {
        play(HUMAN, HUMAN, HUMAN, HUMAN);
        List<Player> players = state().staticGameState.players;
        String[] places = {"is the winner", "is second", "is third", "is last"};
        List<Token.Color> winners = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each round adds one more finisher, taking colours from the last value backwards. The
            // place text for round i and the name of seat 3 minus i must show, and Continue must
            // appear only while fewer than four players have finished.
            winners.add(Token.Color.values()[3 - i]);
            game.setScreen(new EndScreen(game, new ArrayList<>(winners), i < 3, players));
            phone.frames(2);
            assertNotNull(places[i], phone.find(places[i]));
            assertNotNull(phone.find(players.get(3 - i).name));
            assertEquals(i < 3, phone.find("Continue") != null);
        }
    }
}
