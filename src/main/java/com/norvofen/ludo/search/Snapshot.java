package com.norvofen.ludo.search;

import com.badlogic.gdx.Preferences;
import com.norvofen.ludo.Location;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.StaticGameState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.player.Player;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 *  Snapshot model is a copy of PrimaryState
 */

public final class Snapshot {

    /**
     * Set by ExpectiMinimax after applyMove; stays null on a snapshot built from a PrimaryState.
     */
    public Token movedToken;
    List<Token> tokens;
    /**
     * Holds at most three rolls; adding a fourth drops the oldest, so rollSum covers only the
     * latest three.
     */
    private CircularFifoQueue<Integer> rolls;
    int turn;

    private Snapshot() {

    }

    public Snapshot(PrimaryState ps) {
        tokens = copyTokens(ps.tokens);
        turn = ps.turn;
        // Roll history starts empty, so sixes rolled before this snapshot never count toward the
        // three-six rule.
        rolls = new CircularFifoQueue<Integer>(3);
    }

    private int rollSum() {
        int sum = 0;
        for (int i = 0; i < rolls.size(); i++) {
            sum += rolls.get(i);
        }
        return sum;
    }

    /**
     * Returns the next seat of four whose player is not NONE and not finished; a negative
     * currentTurn means start from this.turn. If every active color is finished, the current seat
     * comes back unchanged. sps.players must be indexed by seat 0 to 3.
     */
    private int nextTurn(StaticGameState sps, int currentTurn) {
        while (true) {
            if (currentTurn < 0) currentTurn = this.turn;
            int next = (currentTurn + 1) % 4;
            boolean allFinished = true;
            for (Player p : sps.players) {
                if (p.type != Player.Type.NONE && !isColorFinished(p.color)) {
                    allFinished = false;
                    break;
                }
            }
            if (allFinished) return currentTurn;
            currentTurn = next;
            if (sps.players.get(currentTurn).type == Player.Type.NONE || isColorFinished(sps.players.get(currentTurn).color))
                continue;
            return currentTurn;
        }
    }

    private static List<Token> copyTokens(List<Token> ts) {
        List<Token> copy = new ArrayList<Token>();
        for (Token t : ts) copy.add(t.copy());
        return copy;
    }

    /**
     * A color is finished only when every one of its tokens is on the goal path at region 5; a
     * color with no tokens counts as finished.
     */
    private boolean isColorFinished(Token.Color c) {
        boolean finished = true;
        for (Token t : tokens) {
            if (t.color.equals(c)) finished = finished && t.location.inGoalPath && t.location.regionIndex == 5;
        }
        return finished;
    }

    /**
     * Builds a new snapshot and leaves this one unchanged; unmoved Token objects are shared with
     * it, not copied. The moved token is found by equals.
     */
    final Snapshot applyMove(int roll, StaticGameState staticGameState, Token token) {
        // a token leaving home moves a single step
        int steps = token.location.inHome ? 1 : roll;
        Preferences rules = staticGameState.preferences;
        Token newToken = token.copy();
        Location newLocation = newToken.location;
        Token.Color color = token.color;
        for (int r = 0; r < steps; r++) {
            newLocation.advance(color);
        }

        Snapshot ns = new Snapshot();
        ns.tokens = new LinkedList<Token>();
        ns.rolls = new CircularFifoQueue<Integer>(3);
        // Copies the old history before appending, so the new snapshot sees this roll as the
        // latest.
        for (int i = 0; i < rolls.size(); i++) ns.rolls.add(rolls.get(i));
        ns.rolls.add(roll);
        for (int k = 0; k < tokens.size(); k++) {
            if(tokens.get(k).equals(token)) ns.tokens.add(newToken);
            else ns.tokens.add(tokens.get(k));
        }
        List<Token> newTokens = ns.tokens;

        // three sixes in a row send the furthest token of the mover back
        boolean threeSixes = false;
        // Three rolls total 18 only when all are six, e.g. 6+6+6.
        if (ns.rollSum() == 18) {
            int maxPathIndex = 0;
            int maxPathToken = 0;
            Token t;
            for (int l = 0; l < tokens.size(); l++) {
                // With >= the last of the tied tokens in list order is chosen.
                if (newTokens.get(l).color.equals(token.color) && newTokens.get(l).location.getPathIndex(newTokens.get(l).color) >= maxPathIndex) {
                    maxPathIndex = newTokens.get(l).location.getPathIndex(newTokens.get(l).color);
                    maxPathToken = l;
                }
            }
            t = newTokens.get(maxPathToken).copy();
            t.sendHome(newTokens);
            if (newTokens.get(maxPathToken) == newToken) newToken = t;
            newTokens.set(maxPathToken, t);
            threeSixes = true;
        }

        boolean captured = false;
        boolean safeCell = rules.getBoolean("safeCells");
        for (int i =0; i<tokens.size(); i++) {
            Token k = newTokens.get(i);
            // A capture needs both tokens on the main track, the same block and region, and
            // different colors. Region 8 never captures, and region 3 captures only when safeCells
            // is off.
            if (!k.location.inHome && !newToken.location.inHome && !newToken.location.inGoalPath && !k.location.inGoalPath && k.location.block == newToken.location.block && k.location.regionIndex == newToken.location.regionIndex && k.color != newToken.color && k.location.regionIndex != 8 && (!safeCell || k.location.regionIndex != 3)) {
                captured = true;
                Token t = k.copy();
                t.sendHome(newTokens);
                ns.tokens.set(i, t);
            }
        }

        ns.turn = turn;
        boolean repeat = false;
        // A three-six penalty always ends the turn, overriding every repeat rule.
        if(threeSixes) repeat = false;
        else repeat = ((captured && rules.getBoolean("repeatCollision", false)) || (roll == 1 && rules.getBoolean("repeat1", false)) || (roll == 6 && rules.getBoolean("repeat6", false)) || (token.location.inHome && rules.getBoolean("repeatBirth", false)));
        // -1 makes nextTurn start from ns.turn.
        if (!repeat) ns.turn = ns.nextTurn(staticGameState, -1);
        // Three sixes count within one turn only.
        if (!repeat) ns.rolls.clear();
        return ns;
    }

    /**
     * The snapshot after a roll that moves no token: the tokens stay, and the turn passes unless
     * the roll itself grants another.
     */
    final Snapshot pass(int roll, StaticGameState staticGameState) {
        Preferences rules = staticGameState.preferences;
        Snapshot ns = new Snapshot();
        ns.tokens = tokens;
        ns.rolls = new CircularFifoQueue<Integer>(3);
        for (int i = 0; i < rolls.size(); i++) ns.rolls.add(rolls.get(i));
        ns.rolls.add(roll);
        ns.turn = turn;
        if (!((roll == 1 && rules.getBoolean("repeat1", false)) || (roll == 6 && rules.getBoolean("repeat6", false)))) {
            ns.turn = ns.nextTurn(staticGameState, -1);
            ns.rolls.clear();
        }
        return ns;
    }
}
