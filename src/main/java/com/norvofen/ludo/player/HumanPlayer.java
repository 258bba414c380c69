package com.norvofen.ludo.player;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.MathUtil;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.statemachine.MachineState;
import com.norvofen.ludo.statemachine.WaitingMove;
import com.norvofen.ludo.statemachine.WaitingRoll;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Human player. A drag rolls the die and a tap on a token selects the move when more than one
 * token can move.
 */
@SuppressWarnings("serial")
public class HumanPlayer extends Player implements Serializable {

    /**
     * Ordinal of the team color.
     */
    private int position;
    /**
     * Used in determining dice roll force direction based on allegiance.
     */
    private Vector2 forceVect;
    /**
     * When true, the player is waiting for the user to tap one of several movable tokens.
     */
    private boolean waitingInput;

    /**
     * Constructor that assigns the name, team color and default roll direction.
     *
     * @param name         Name string to assign.
     * @param color        The team color that this human has been assigned.
     * @param nameLangCode Language code used for the name.
     */
    public HumanPlayer(Type type, Token.Color color, String name, String unicodeName, int nameLangCode) {
        super(type, color, name, unicodeName, nameLangCode);
        this.name = name;
        this.nameLangCode = nameLangCode;
        this.position = color.ordinal();
        // Same mapping as the bot's per-turn directions: ordinal 0 gives (1, 1), 1 gives (1, -1),
        // 2 gives (-1, -1), and anything else gives (-1, 1).
        this.forceVect = new Vector2();
        // using the color to determine the appropriate roll direction
        if (position == 0) {
            forceVect.set(1, 1);
        } else if (position == 1) {
            forceVect.set(1, -1);
        } else if (position == 2) {
            forceVect.set(-1, -1);
        } else {
            forceVect.set(-1, 1);
        }
    }

    /**
     * Attempt to move the token which the user touched.
     *
     * @param state Current game state.
     * @param event User input event whose end point is checked against the tokens.
     * @return true if a token was moved, false otherwise.
     */
    private boolean tryTapToken(PrimaryState state, InputEvent event) {
        // Only this player's tokens under the tap's end point are tried, and the first successful
        // move wins. waitingInput is cleared only on a successful move.
        boolean consumed = false;

        Vector2 endPoint = event.end;
        for (Token t : state.tokens) {
            if (t.color == color) {
                if (secondaryState.getTokenData(t).getSprite().getBoundingRectangle().contains(endPoint)) {
                    consumed = tryMoveToken(t, state);
                    if (consumed) {
                        waitingInput = false;
                        break;
                    }
                }
            }
        }
        return consumed;
    }

    /**
     * Processes User input depending on state.
     */
    @Override
	public final boolean takeTurn(PrimaryState state, List<InputEvent> events) {
        MachineState ms = state.stateMachine.currentState;

        // Decide whether the human has to select a token
        if (ms instanceof WaitingMove && !waitingInput) {
            // This block runs once per waiting move, because waitingInput stays true until a tap
            // moves a token. Eligibility uses state.turn, not this player's color.
            int rollResult = state.rollResult;
            Preferences opt = state.staticGameState.preferences;
            List<Token> eligibleTokens = new LinkedList<>();
            int currentTurnColor = state.turn;

            for (Token t : state.tokens) {
                int currentColor = t.color.ordinal();
                if (currentColor == currentTurnColor) {
                    if (t.canMove(rollResult, opt)) {
                        eligibleTokens.add(t);
                    }
                }
            }
            if (eligibleTokens.size() == 0) {
                // no eligible tokens, move on
                return true;
            } else if (eligibleTokens.size() == 1) {
                // only one eligible token, select this token automatically
                tryMoveToken(eligibleTokens.get(0), state);
                // Ends the turn whether or not the move succeeded.
                return true;
            } else {
                // at least two eligible tokens, ask human to select token
                waitingInput = true;
            }
        }

        // no input yet
        if (events.size() == 0) {
            return false;
        }
        // Only the latest event is used. Earlier ones in the list are ignored.
        InputEvent newEvent = events.get(events.size() - 1);

        if (ms instanceof WaitingRoll) {
            if (events.size() > 0) {
                // Determine drag vector
                Vector2 vector = newEvent.end.sub(newEvent.start);

                // Vector2.sub changed newEvent.end in place. A 100-unit drag becomes 5, and then
                // each axis is limited by 2.5 times the default direction, e.g. (2.5, -2.5) for
                // ordinal 1.
                float ratio = 0.05f;
                vector.scl(ratio);
                Vector2 clamp = new Vector2(forceVect);
                clamp.scl(2.5f);
                vector.x = MathUtil.clampToRange(vector.x, clamp.x);
                vector.y = MathUtil.clampToRange(vector.y, clamp.y);

                // Both axes under 0.2 after scaling means a drag under 4 units each way. That
                // counts as a tap and uses the default direction.
                final float threshold = 0.2f;
                if (Math.abs(vector.x) < threshold && Math.abs(vector.y) < threshold) {
                    // use default force direction if magnitude is below threshold
                    vector.set(forceVect);
                }

                // Apply the 3D force based on drag vector
                applyRollForce(state, vector);
                return true;
            }
        } else if (ms instanceof WaitingMove) {
            if (events.size() > 0) {
                boolean consumed = tryTapToken(state, newEvent);
                return consumed;
            }
        }
        return false;
    }
}
