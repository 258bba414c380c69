/*
 * Tests the bots' search on positions of a running game: one test builds a small tree by hand and
 * checks that the root picks the chance node with the best mean value, one plays three sixes
 * across turns through Snapshot.applyMove, and one runs ExpectiMinimax on a roll that moves no
 * token.
 */
package com.norvofen.ludo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.norvofen.ludo.AppTest;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.StaticGameState;
import com.norvofen.ludo.Token;

import org.junit.Test;

import java.util.IdentityHashMap;
import java.util.Map;

/** The bots' search: its tree and its model of the rules, on the positions of a running game. */
public class SearchTest extends AppTest {

    @Test
    public void aChanceNodeAveragesExactValuesUnderAWindow() {
        play(HUMAN, HUMAN, NONE, NONE);
        // Keyed by identity: every Snapshot here is built from the same state(), and the evaluator
        // must still tell the leaves apart by object.
        Map<Snapshot, Double> values = new IdentityHashMap<>();
        Evaluator evaluator = (state, rootTurn) -> values.get(state);
        MaxMinNode root = new MaxMinNode(new Snapshot(state()));
        // Every roll under a is worth 0.5. Under b five rolls are worth 0.52 and one lets the
        // opponent choose between 0.45 and 0: b's value is 13/30, below a's.
        ChanceNode a = new ChanceNode(new Snapshot(state()), root);
        ChanceNode b = new ChanceNode(new Snapshot(state()), root);
        for (int roll = 0; roll < 6; roll++) {
            a.addWeightedChild(leaf(values, 0.5, a));
            if (roll < 5) {
                b.addWeightedChild(leaf(values, 0.52, b));
            } else {
                MaxMinNode opponent = new MaxMinNode(new Snapshot(state()), false, b);
                opponent.addChild(leaf(values, 0.45, opponent));
                opponent.addChild(leaf(values, 0.0, opponent));
                b.addWeightedChild(opponent);
            }
        }
        root.addChild(a);
        root.addChild(b);
        // The best single roll favours b (0.52 against 0.5), but the mean over all six rolls gives
        // a 0.5 against b's 13/30 ≈ 0.433, so a is chosen.
        assertSame(a, root.selectBestChild(evaluator, Token.Color.GREEN));
    }

    /** A position the evaluator scores at the value. */
    MaxMinNode leaf(Map<Snapshot, Double> values, double value, Node<Snapshot> parent) {
        Snapshot position = new Snapshot(state());
        values.put(position, value);
        return new MaxMinNode(position, false, parent);
    }

    @Test
    public void threeSixesCountOnlyWithinOneTurn() {
        prefs("rules").putBoolean("repeat6", false).flush();
        play(HUMAN, HUMAN, NONE, NONE);
        StaticGameState rules = state().staticGameState;
        Snapshot start = new Snapshot(state());
        // Puts each colour's token 0 out of home, on its own colour's block at region index 9.
        for (Token token : start.tokens) {
            if (token.id != 0) continue;
            token.location.inHome = false;
            token.location.block = token.color;
            token.location.regionIndex = 9;
        }
        Snapshot greenMoved = start.applyMove(6, rules, start.tokens.get(0));
        // With repeat6 off, a six passes the turn to the next player, so green and red alternate
        // below.
        assertEquals(1, greenMoved.turn);
        Snapshot redMoved = greenMoved.applyMove(6, rules, greenMoved.tokens.get(4));
        // Third six in a row, spread over three turns; since sixes count only within one turn,
        // green's token 0 stays out of home.
        Snapshot greenAgain = redMoved.applyMove(6, rules, redMoved.tokens.get(0));
        assertFalse(greenAgain.tokens.get(0).location.inHome);
    }

    @Test
    public void aRollWithNoMovePassesTheTurnInTheTree() {
        play(HUMAN, HUMAN, NONE, NONE);
        PrimaryState state = state();
        // At the start every token is in home and a 3 lets none out, so this roll has no legal
        // move.
        state.rollResult = 3;
        Node<Snapshot> root = new ExpectiMinimax().search(state, 2);
        // The only child is the pass: the turn goes to player 1 without a move.
        assertEquals(1, root.children.size());
        assertEquals(1, root.children.get(0).getState().turn);
    }
}
