package com.norvofen.ludo.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.World3D;
import com.norvofen.ludo.search.ExpectiMinimax;
import com.norvofen.ludo.search.MaxMinNode;
import com.norvofen.ludo.search.Node;
import com.norvofen.ludo.search.RaceEvaluator;
import com.norvofen.ludo.search.Snapshot;
import com.norvofen.ludo.statemachine.MachineState;
import com.norvofen.ludo.statemachine.WaitingMove;
import com.norvofen.ludo.statemachine.WaitingRoll;

import java.io.Serializable;
import java.util.List;

/**
 * Robot player.
 * Uses a minimax algorithm to search possible future game states and make the optimal move.
 */
@SuppressWarnings("serial")
public class BotPlayer extends Player implements Serializable {

    /**
     * Runs the move search in the background.
     * Not serialized.
     */
    private transient AsyncExecutor executor;
    /**
     * Previously issued move request.
     * Used to check the status of the search and make moves.
     */
    private transient AsyncResult<Token> pendingMove;
    /**
     * True while a turn is in progress. A false value on entry to takeTurn starts the opening
     * pause.
     */
    private boolean myTurn;
    private World3D.PauseAnimation pause;

    /**
     * Initializes a bot with its name, team color and player type.
     * Also creates the asynchronous executor.
     */
    public BotPlayer(Type type, Token.Color color, String name, String unicodeName, int nameLangCode) {
        super(type, color, name, unicodeName, nameLangCode);
        myTurn = false;
        // One worker thread, so searches run one at a time and off the render thread.
        executor = new AsyncExecutor(1);
        pendingMove = null;
    }

    @Override
    public void resetGoalSlots() {
        super.resetGoalSlots();
        // transient fields are null after deserialization, so recreate them here
        executor = new AsyncExecutor(1);
        pendingMove = null;
    }

    /**
     * Executes an asynchronous search when there is no pending move.
     * Processes the pending move when the result is ready. Waits a short
     * pause at the start of each turn.
     */
    @Override
    public final boolean takeTurn(PrimaryState state, List<InputEvent> events) {
        MachineState ms = state.stateMachine.currentState;

        boolean done = false;
        if (pause != null) {
            pause.advance(Gdx.graphics.getDeltaTime());
            if (pause.isFinished()) {
                pause = null;
            }
        }
        // The pause is created after the advance above, so the first call of every turn always
        // returns false without acting.
        if (!myTurn) {
            pause = new World3D.PauseAnimation(0.25f);
        }
        myTurn = true;

        // myTurn stays true while paused, so later calls advance this pause instead of creating a
        // new one.
        if (pause != null) {
            return false;
        }

        // find processable move
        if (ms instanceof WaitingRoll) {
            // roll towards a fixed direction for this turn
            int turn = state.turn;
            Vector2 vector = new Vector2();
            Vector2 force = new Vector2();
            final float forceMult = 0.5f;
            // The direction depends only on the turn index, and any index other than 0 to 2 gets
            // (-1, 1). After the 0.5 multiplier, turn 0 pushes with (0.5, 0.5).
            if (turn == 0) {
                vector.set(1, 1);
            } else if (turn == 1) {
                vector.set(1, -1);
            } else if (turn == 2) {
                vector.set(-1, -1);
            } else {
                vector.set(-1, 1);
            }
            force.set(vector);
            force.scl(forceMult);
            applyRollForce(state, force);

        } else if (ms instanceof WaitingMove) {
            // Submits once and returns. Later frames poll the same result until it is done.
            if (pendingMove == null) {
                // search depth from preferences, 4 by default
                int aiDepth = Gdx.app.getPreferences("prefs").getInteger("aiDepth", 4);
                SearchTask task = new SearchTask(state, aiDepth);
                pendingMove = executor.submit(task);
                return false;
            } else if (pendingMove.isDone()) {
                // pendingMove is cleared below even when no token moved, so the next waiting move
                // starts a fresh search.
                Token movedToken = pendingMove.get();
                List<Token> tokens = state.tokens;
                for (Token t : tokens) {
                    // Tokens are matched by id and color, not by identity, against the live token
                    // list.
                    if (movedToken != null && movedToken.id == t.id && movedToken.color.equals(t.color)) {
                        if (tryMoveToken(t, state)) {
                            break;
                        }
                    }
                }
                // free the result
                pendingMove = null;
            } else {
                // the search is still running
                return false;
            }
        }
        // Any machine state other than the two above also ends the turn here, and the next turn
        // begins with a pause.
        myTurn = false;
        done = true;

        return done;
    }

    /**
     * Private task class for asynchronous bot search to avoid framerate drops.
     */
    private static final class SearchTask implements AsyncTask {

        private int depth;
        /**
         * The live state is passed by reference, and the search reads it on the worker thread
         * while frames keep running.
         */
        private PrimaryState state;


        public SearchTask(PrimaryState state, int depth) {
            super();
            this.state = state;
            this.depth = depth;
        }

        /**
         * Assumes the search root is a MaxMinNode and that state.turn is a valid Token.Color
         * ordinal.
         */
        @Override
        public final Object call() {
            // choose appropriate strategy, ExpectiMinimax
            ExpectiMinimax strategy = new ExpectiMinimax();
            // perform search to build the search tree
            Node<Snapshot> searchTree = strategy.search(state, depth);

            // select an appropriate evaluation function, RaceEvaluator
            RaceEvaluator evaluator = new RaceEvaluator();
            // get a constant representation of the current player's color
            Token.Color currentColor = Token.Color.values()[state.turn];
            // select the best child based on its evaluated score
            Node<Snapshot> optimalChild = ((MaxMinNode) searchTree).selectBestChild(evaluator, currentColor);
            if (optimalChild == null) {
                Gdx.app.error("BotPlayer", "Optimal child is null");
            }
            return optimalChild == null ? null : optimalChild.getState().movedToken;
        }
    }
}
