package com.norvofen.ludo.player;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.norvofen.ludo.GoalSlots;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.Location;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.SecondaryState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.TokenData;
import com.norvofen.ludo.World3D;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

/**
 * Player base class implementation. To be overridden appropriately by each player type.
 */
@SuppressWarnings("serial")
public class Player implements Serializable {

    /**
     * Determines the player type: human, bot, remote or none.
     */
    public Type type;
    /**
     * Determines team color and token assignment
     */
    public Token.Color color;
    /**
     * Queue used to store recent dice rolls.
     */
    public Queue<Integer> rollHistory;
    /**
     * Goal slots for this player's color.
     * Not serialized.
     */
    public transient GoalSlots goalSlots;
    /**
     * User-appropriate name reference
     */
    public String name;
    /**
     * Unicode name string
     */
    public String unicodeName;
    /**
     * Reference to the secondary state.
     */
    protected transient SecondaryState secondaryState;

    /**
     * Stores the language code used to generate the name string
     */
    protected int nameLangCode;

    /**
     * Initializes a player with its name, team color and player type.
     */
    public Player(Type type, Token.Color color, String name, String unicodeName, int nameLangCode) {
        this.type = type;
        this.color = color;
        this.goalSlots = new GoalSlots(color);
        this.name = name;
        this.unicodeName = unicodeName;
        this.nameLangCode = nameLangCode;
        rollHistory = new LinkedList<>();
    }

    /**
     * Convenience static method that translates an integer to a PlayerType
     * Useful for converting Preferences ints to Player Types
     *
     * @param typeNum The integer index that corresponds to a player type
     * @return Player type that corresponds to integer given.
     */
    public static Type typeFromIndex(int typeNum) {
        // 0 is human, 1 is bot, and any other value, negatives included, is NONE. REMOTE is never
        // returned.
        if (typeNum == 0) {
            return Type.HUMAN;
        } else if (typeNum == 1) {
            return Type.BOT;
        } else {
            return Type.NONE;
        }
    }

    /**
     * Static factory method used for creating Players.
     * Remote players are not created by this method.
     */
    public static Player create(Type type, Token.Color color, LudoGame game) {
        Player created;
        if (type == Type.HUMAN) {
            // Names are looked up by the color's enum name, and the "U" suffix selects the Unicode
            // variant.
            created = new HumanPlayer(type, color, game.localize(color.name()), game.localize(color.name() + "U"), game.getLangCode());
        } else if (type == Type.BOT) {
            created = new BotPlayer(type, color, game.localize(color.name()), game.localize(color.name() + "U"), game.getLangCode());
        } else {
            // Every other type, REMOTE included, gets a base Player, whose takeTurn ends the turn
            // at once.
            created = new Player(type, color, game.localize("None"), game.localize("NONEU"), game.getLangCode());
        }
        return created;
    }

    /**
     * Recreates the goal slots for this player's color.
     */
    public void resetGoalSlots() {
        // goalSlots is transient, so this must run after deserialization before the slots are
        // used.
        goalSlots = new GoalSlots(color);
    }

    /**
     * Sets a reference to the secondary state.
     */
    public final void setSecondaryState(SecondaryState sstate) {
        secondaryState = sstate;
    }

    /**
     * Check whether all tokens are finished.
     */
    public final boolean allFinished(PrimaryState s) {
        // True when this color has no tokens at all.
        boolean allFinished = true;
        for (Token t : s.tokens) {
            if (t.color == color) {
                allFinished = allFinished && t.isFinished();
            }
        }
        return allFinished;
    }

    /**
     * Called while it is this player's turn.
     * Returns true when the turn is done.
     */
    public boolean takeTurn(PrimaryState primaryState, List<InputEvent> events) {
        // Empty seat: the turn is over as soon as it starts.
        return true;
    }

    /**
     * Sends a token of the same color as this player home and reports it as captured.
     */
    public final void sendTokenHome() {
        // Needs setSecondaryState to have been called first. The capture is reported with no
        // cutter.
        Token t = selectToken();
        if (t != null) {
            Location postCut = selectToken().location;
            t.sendHome(secondaryState.primaryState.tokens);

            // report the capture without a cutter
            secondaryState.primaryState.notifyTokenCaptured(t, postCut, null);
        }
    }

    /**
     * Attempt to move the token based on the roll result
     */
    protected static boolean tryMoveToken(Token token, PrimaryState state) {
        int rollResult;
        Preferences options;

        rollResult = state.rollResult;
        options = state.staticGameState.preferences;
        if (token.canMove(rollResult, options)) {
            // Copied so the starting position is kept while the token steps forward. It is passed
            // to notifyTokenMoved as the previous location.
            Location previous = token.location.copy();
            int counter;
            // Leaving home always takes one step whatever the roll, so a 6 from home moves one
            // region.
            if (token.location.inHome) {
                // if the token is going to leave home, always a 1 step
                counter = 1;
            } else {
                counter = rollResult;
            }
            // Published before any notification, so listeners can read the step count.
            state.stepCount = counter;
            // Moves one region per iteration with a notification each time. A roll of 4 gives four
            // notifyTokenStep calls and then one notifyTokenMoved.
            while (counter > 0) {
                // moves the location counter forward by one region
                token.advance();

                // Notifying callback that the token changes location partway to simulate movement
                state.notifyTokenStep(token);
                counter--;
            }
            // final location of the token
            Location postLocation = token.location;

            // sets "turn again" flags according to game options.
            if (previous.inHome &&
                    options.getBoolean("repeatBirth")) {
                // The repeat flags are only ever set to true here, never cleared.
                state.repeat = true;
            }
            // Reaching region 5 of the goal path grants another turn when repeatGoal is on.
            if (postLocation.inGoalPath &&
                    postLocation.regionIndex == 5 &&
                    options.getBoolean("repeatGoal")) {
                state.repeat = true;
            }
            // piece movement completed
            state.notifyTokenMoved(token, previous);
            System.out.println("Token moved from " + previous.toString());
            System.out.println("Token moved to " + postLocation.toString());
        } else {
            // Nothing is changed when the token cannot move.
            return false;
        }
        return true;
    }

    /**
     * Applies a force to the dice in the direction of the vector
     * that is passed in, plus a random torque.
     *
     * @param force The direction vector in 2D coordinates.
     */
    protected static void applyRollForce(PrimaryState state, Vector2 force) {
        float worldWidth = state.staticGameState.worldDimensions.x;
        float worldHeight = state.staticGameState.worldDimensions.y;
        Random rand = LudoGame.random;
        // Reset the die to some arbitrary face
        Matrix4 mat = state.rigidBody.getWorldTransform();
        // Starts from a random face, 1 to 6, so each roll begins from a different orientation.
        mat.rotate(World3D.getFaceRotation(1 + LudoGame.random.nextInt(6)));
        state.rigidBody.proceedToTransform(mat);
        state.rigidBody.setWorldTransform(mat);
        // Force multiplier
        final float forceConst = 1.5f;
        // Scale the direction to the world dimensions
        Vector3 force3 = new Vector3(force.x, force.y, 0);
        // z stays zero. With a 10 x 8 world, (0.5, 0.5) becomes (5, 4), and then (7.5, 6) after
        // the 1.5 multiplier.
        force3.scl(worldWidth, worldHeight, 0);
        // A random direction in the x-y plane is normalized, crossed with (0.1, 0.1, -1) to get
        // the spin axis, and then scaled by 4500.
        Vector3 torque = new Vector3(rand.nextFloat() - 0.5f, rand.nextFloat() - 0.5f, 0);
        torque.nor();
        // Calculate the torque impulse
        torque.crs(0.1f, 0.1f, -1);
        final float torqueConst = 4500;
        torque.scl(torqueConst);
        // Apply forces
        btRigidBody rb = state.rigidBody;
        rb.applyCentralImpulse(force3.scl(forceConst));
        rb.applyTorqueImpulse(torque);
        rb.setDamping(0.7f, 0.4f);
        // Wakes the body so the impulses take effect even if it was sleeping.
        rb.activate();
    }

    /**
     * Selects the last unfinished token of this player's color,
     * in the order given by TokenData's comparator.
     */
    private Token selectToken() {

        // get a list of token data from secondary state
        List<TokenData> tokenDatas = secondaryState.tokenDatas;
        // create a list of eligible token datas
        List<TokenData> eligibleTokens = new LinkedList<>();
        // add tokens of appropriate color into eligible list.
        for (TokenData td : tokenDatas) {
            if (td.token.color == color) {
                if (!td.token.isFinished()) {
                    eligibleTokens.add(td);
                }
            }
        }
        // make sure there is a token of the current team alive
        Token toMove = null;
        // Null when every token of this color is finished.
        if (eligibleTokens.isEmpty()) {
            return null;
        }
        // Sort with TokenData's comparator
        Collections.sort(eligibleTokens, new TokenData.AgeComparator());
        // take the last one
        toMove = eligibleTokens.get(eligibleTokens.size() - 1).token;
        return toMove;
    }

    public final int getNameLangCode() {
        return nameLangCode;
    }

    public enum Type {

        HUMAN, BOT, REMOTE, NONE
    }
}
