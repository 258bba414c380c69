/*
 * Models one piece: its colour, id and board location. It decides whether the piece may move by a
 * roll, returns it to a free home slot, and reports when it has finished. createTokens makes four
 * tokens per colour, each starting at home in the slot that matches its id.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Token implements Serializable {
    public Color color;
    public Location location;
    public int id;

    /**
     * Leaves color and therefore location.block null; createTokens uses the colour constructor
     * instead.
     */
    public Token() {
        color = null;
        location = new Location();
        location.inHome = true;
        location.inGoalPath = false;
        location.block = color;
        location.regionIndex = 0;
    }

    private Token(Color color) {
        this.color = color;
        location = new Location();
        location.inHome = true;
        location.inGoalPath = false;
        location.block = color;
        location.regionIndex = 0;
    }

    /**
     * Copies the colour and a copy of the location but not the id; copy() sets the id afterwards.
     */
    private Token(Token token) {
        this.color = token.color;
        if (token.location != null) {
            this.location = token.location.copy();
        } else {
            this.location = new Location();
        }
    }

    public static List<Token> createTokens(Color color) {
        List<Token> ownTokens = new ArrayList<Token>();
        for (int i = 0; i < 4; ++i) {
            ownTokens.add(new Token(color));
            ownTokens.get(i).location.regionIndex = i;
            ownTokens.get(i).id = i;
        }
        return ownTokens;
    }

    public final void advance() {
        location.advance(color);
    }

    public final void sendHome(List<Token> tokens) {
        Location location = this.location;
        Color color = this.color;
        // Bit i of occupMask is set when a token of this colour sits in home slot i, and this
        // token is included in the scan.
        int occupMask = 0;
        for (Token token : tokens) {
            occupMask |= (token.color == color && token.location.inHome ? 1 << token.location.regionIndex : 0);
        }
        // free home slots; take the highest one
        occupMask ^= 15;
        // Example: slots 0 and 2 occupied give 0101; XOR 15 gives 1010, whose highest set bit, 8,
        // selects slot 3. With all four slots occupied the mask is 0, and slot 0 is used.
        location.regionIndex = (occupMask & 8) > 0 ? 3 : (occupMask & 4) > 0 ? 2 : (occupMask & 2) > 0 ? 1 : 0;
        this.location.block = this.color;
        this.location.inHome = true;
        this.location.inGoalPath = false;
    }

    /**
     * On the track a token can always move, but on the goal path it cannot pass index 5: from
     * index 3 a roll of 2 reaches 5, while a roll of 3 is refused. A token at home moves only on a
     * 1 with launch1 set or a 6 with launch6 set, and both default to false.
     */
    public final boolean canMove(int amount, Preferences preferences) {
        boolean b = true;
        if (!location.inHome) {
            if (location.inGoalPath && location.regionIndex + amount > 5) {
                b = false;
            }
        } else if ((!(amount == 1 && preferences.getBoolean("launch1", false))) &&
                (!(amount == 6 && preferences.getBoolean("launch6", false)))) {
            b = false;
        }
        return b;
    }

    public final Token copy() {
        Token copy = new Token(this);
        copy.id = id;
        return copy;
    }

    public final boolean isFinished() {
        // Index 5 on the goal path is the furthest position canMove allows, so reaching it means
        // the token is done.
        return location.inGoalPath && location.regionIndex == 5;
    }

    @Override
    public Object clone() {
        // Delegates to copy() rather than Object.clone, so a full copy with a separate location is
        // returned.
        return this.copy();
    }

    public enum Color {
        GREEN,
        RED,
        BLUE,
        YELLOW
    }
}
