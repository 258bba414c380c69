/*
 * Checks the board rules directly on Location and Token, with no app running. Tokens are walked
 * from home along their whole path, wrapped between colour blocks, tried against launch rules
 * given by a map-backed Preferences, and sent home to see which home slot they take.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The board rules the game rests on: paths, launch rules and home slots. */
public class BoardRulesTest {

    /** Preferences backed by a map; only the boolean reads are answered. */
    static Preferences rules(Object... keysAndValues) {
        final Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return (Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class<?>[]{Preferences.class},
                (proxy, method, args) -> {
                    // args[0] is the key for every Preferences getter that this proxy is asked.
                    Object value = values.get(args[0]);
                    // A stored value wins; otherwise the caller's default is returned when one was
                    // passed, and Boolean.FALSE when it was not, so rules() with no pairs turns
                    // every rule off.
                    return value != null ? value : args.length > 1 ? args[1] : Boolean.FALSE;
                });
    }

    @Test
    public void everyColourWalksItsWholePathIntoTheGoal() {
        for (Token.Color color : Token.Color.values()) {
            Location location = new Location();
            location.inHome = true;
            location.block = color;
            // A token at home stands at path index 0 for its own colour.
            assertEquals(0, location.getPathIndex(color));
            // From home, 57 single steps reach the goal, each raising the path index by exactly
            // one.
            for (int step = 1; step <= 57; step++) {
                location.advance(color);
                assertEquals(color + " step " + step, step, location.getPathIndex(color));
            }
            assertTrue(location.inGoalPath);
            // The goal is region 5 of the goal path.
            assertEquals(5, location.regionIndex);
            location.advance(color);
            // A further advance at the goal leaves the index at 57 rather than running past.
            assertEquals(57, location.getPathIndex(color));
        }
    }

    @Test
    public void leavingHomeEntersOwnBlockAndTheTrackWrapsIntoTheNextBlock() {
        Location location = new Location();
        location.inHome = true;
        location.advance(Token.Color.BLUE);
        assertEquals(Token.Color.BLUE, location.block);
        // Leaving home puts the token on region 8 of its own block.
        assertEquals(8, location.regionIndex);
        location.regionIndex = 12;
        location.advance(Token.Color.BLUE);
        assertEquals(Token.Color.YELLOW, location.block);
        // Region 12 is the last of a block, so one step from it wraps to region 0 of the next
        // block, here from blue to yellow.
        assertEquals(0, location.regionIndex);
        // Another colour's region 6 is passed, not entered.
        location.regionIndex = 6;
        location.advance(Token.Color.BLUE);
        assertFalse(location.inGoalPath);
        // The goal path turns off at region 6 only in the mover's own block, so blue just goes on
        // to 7.
        assertEquals(7, location.regionIndex);
    }

    @Test
    public void tokensLeaveHomeOnlyAsTheLaunchRulesAllow() {
        Token token = Token.createTokens(Token.Color.RED).get(0);
        Preferences sixOnly = rules("launch6", true, "launch1", false);
        // Launch rules decide which rolls bring a token out of home; a four never does.
        assertTrue(token.canMove(6, sixOnly));
        assertFalse(token.canMove(1, sixOnly));
        assertFalse(token.canMove(4, sixOnly));
        Preferences oneOnly = rules("launch6", false, "launch1", true);
        assertTrue(token.canMove(1, oneOnly));
        assertFalse(token.canMove(6, oneOnly));
        // With neither launch rule set, not even a six brings a token out.
        assertFalse(token.canMove(6, rules()));

        token.location.advance(Token.Color.RED);
        // Once out of home, any roll is checked by the path and not by the launch rules.
        assertTrue(token.canMove(4, rules()));
    }

    @Test
    public void aTokenOnTheGoalPathCannotOvershootTheGoal() {
        Token token = Token.createTokens(Token.Color.GREEN).get(0);
        token.location.inHome = false;
        token.location.inGoalPath = true;
        token.location.regionIndex = 3;
        assertTrue(token.canMove(2, rules()));
        // From goal-path region 3 the goal, region 5, is two away: a two lands exactly and a three
        // would pass it.
        assertFalse(token.canMove(3, rules()));
    }

    @Test
    public void aTokenSentHomeTakesTheHighestFreeSlot() {
        List<Token> tokens = Token.createTokens(Token.Color.GREEN);
        // Eight tokens, green then red, so sendHome sees tokens of another colour as well as its
        // own.
        tokens.addAll(Token.createTokens(Token.Color.RED));
        Token first = tokens.get(1);
        Token second = tokens.get(2);
        first.location.advance(Token.Color.GREEN);
        second.location.advance(Token.Color.GREEN);

        // With green tokens 0 and 3 still at home, the first token sent back gets slot 2, the
        // higher of the two left free.
        second.sendHome(tokens);
        assertTrue(second.location.inHome);
        assertEquals(Token.Color.GREEN, second.location.block);
        assertEquals(2, second.location.regionIndex);

        first.sendHome(tokens);
        // Slot 2 is now taken, so the next green token sent home gets slot 1.
        assertEquals(1, first.location.regionIndex);

        // With every slot held, the token falls back to slot 0.
        tokens.get(3).sendHome(tokens);
        assertEquals(0, tokens.get(3).location.regionIndex);
    }
}
