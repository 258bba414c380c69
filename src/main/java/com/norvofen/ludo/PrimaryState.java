/*
 * Holds the authoritative match state and fans game events out to registered listeners. The state
 * covers every token, whose turn it is, the last roll, the turn state machine and the physics body
 * of the die. The constructor builds tokens for each player whose type is not NONE, picks the
 * first eligible turn, places the die for that player and enters the first machine state. Other
 * code changes tokens and turn, then calls the notify methods so listeners such as SecondaryState
 * can react. Network messages reach the current player only while the machine is in the Remote
 * state, and the die's pose and motion are serialized through a nested snapshot class.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;
import com.norvofen.ludo.statemachine.MachineState;
import com.norvofen.ludo.statemachine.PlacingDice;
import com.norvofen.ludo.statemachine.Remote;
import com.norvofen.ludo.statemachine.StateMachine;
import com.norvofen.ludo.statemachine.WaitingRoll;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable game state. The listener lists, the dice body, presetRoll and stepCount are
 * transient. After deserialization, restore must run before any notify or add call, because those
 * lists are null until then.
 */
public class PrimaryState implements NetworkMessage.MessageListener, Serializable {
    public transient int presetRoll = -1;
    public transient int stepCount = 0;
    public StaticGameState staticGameState;
    public List<Token> tokens;
    public transient List<GameListeners.TokenListener> tokenListeners;
    public transient List<GameListeners.TurnListener> turnListeners;
    public transient List<GameListeners.WaitMoveListener> waitMoveListeners;
    public transient List<GameListeners.DiceListener> diceListeners;
    public StateMachine stateMachine;
    /**
     * Value of the last roll; hasMovableToken tests tokens against it, and SecondaryState uses it
     * as the number of animated board steps.
     */
    public int rollResult;
    /**
     * Index into staticGameState.players, 0 to 3 after construction; hasMovableToken also treats
     * it as the ordinal of the current token colour.
     */
    public int turn;
    public boolean repeat;
    public transient btRigidBody rigidBody;
    private transient List<GameListeners.GoalListener> winnerListeners;
    /**
     * Carries the die body's pose and motion through serialization, since the btRigidBody field is
     * transient; restore attaches a live body to it again.
     */
    private RigidBodySerializable rigidBodySerializable;

    public PrimaryState(GameContext gameContext, StaticGameState staticGameState) {
        this.staticGameState = staticGameState;
        tokens = new ArrayList<Token>();
        tokenListeners = new LinkedList<GameListeners.TokenListener>();
        turnListeners = new LinkedList<GameListeners.TurnListener>();
        waitMoveListeners = new LinkedList<GameListeners.WaitMoveListener>();
        diceListeners = new LinkedList<GameListeners.DiceListener>();
        winnerListeners = new LinkedList<GameListeners.GoalListener>();
        for (Player player : staticGameState.players) {
            if (player.type != Player.Type.NONE) {
                // Each active player gets four tokens with ids 0 to 3, added in id order, which
                // SecondaryState relies on when it indexes its per-colour lists by id.
                List<Token> playerTokens = Token.createTokens(player.color);
                tokens.addAll(playerTokens);
            }
        }
        stateMachine = new StateMachine();

        rigidBody = gameContext.world.getDice().body;
        rigidBodySerializable = new RigidBodySerializable(rigidBody);

        // Starting from -1 makes nextTurn's first increment land on slot 0, so the first turn goes
        // to the lowest-index player who is active and not finished.
        turn = -1;
        nextTurn();
        rollResult = 1;
        // rollResult is set before computePlacement, which receives this whole state together with
        // the starting turn.
        Matrix4 mat4 = PlacingDice.computePlacement(this, turn);
        rigidBody.proceedToTransform(mat4);

        // In a remote game the machine moves to Remote only when the starting player is a
        // RemotePlayer; otherwise it stays in the state a new StateMachine starts in. A local game
        // always starts in WaitingRoll.
        if (staticGameState.remote) {
            if (staticGameState.players.get(turn) instanceof RemotePlayer) {
                stateMachine.transitionTo(Remote.class, PrimaryState.this);
            }
        } else {
            stateMachine.transitionTo(WaitingRoll.class, PrimaryState.this);
        }
    }

    /**
     * Linear search by colour and id; returns null when no token matches.
     */
    public final Token findToken(Token.Color color, int id) {
        Token result = null;
        for (Token token : tokens) {
            if (token.color == color && token.id == id) {
                result = token;
                break;
            }
        }
        return result;
    }

    /**
     * Like every notify method here, this calls listeners in registration order.
     */
    public final void notifyDiceRoll() {
        for (GameListeners.DiceListener listener : diceListeners) {
            System.out.println("CallDiceRolll : calling " + listener.getClass());
            listener.onDiceRoll();
        }
    }

    public final void notifyTurnChanged(int prevTurn) {
        for (GameListeners.TurnListener turnListener : turnListeners) {
            turnListener.onTurnChanged(this, prevTurn);
        }
    }

    /**
     * Attaches a live die body after deserialization and reapplies the saved transform, velocities
     * and damping, so the die resumes as it was when written. It then resets repeat, reinstalls
     * the preferences that were not serialized and resets each player's goal slots. Finally it
     * creates empty listener lists, so every listener, such as SecondaryState through its own
     * restore, must register after this call.
     */
    public final void restore(btRigidBody rigidBody, Preferences preferences) {
        this.rigidBody = rigidBody;
        rigidBodySerializable.rigidBody = rigidBody;
        rigidBodySerializable.rigidBody.proceedToTransform(rigidBodySerializable.serialBag.transform);
        rigidBodySerializable.rigidBody.setLinearVelocity(rigidBodySerializable.serialBag.linearVelocity);
        rigidBodySerializable.rigidBody.setAngularVelocity(rigidBodySerializable.serialBag.angularVelocity);
        rigidBodySerializable.rigidBody.setDamping(rigidBodySerializable.serialBag.linearDamping,
                rigidBodySerializable.serialBag.angularDamping);
        repeat = false;
        staticGameState.preferences = preferences;
        for (Player player : staticGameState.players) {
            player.resetGoalSlots();
        }
        this.tokenListeners = new LinkedList<GameListeners.TokenListener>();
        this.turnListeners = new LinkedList<GameListeners.TurnListener>();
        this.waitMoveListeners = new LinkedList<GameListeners.WaitMoveListener>();
        this.diceListeners = new LinkedList<GameListeners.DiceListener>();
        this.winnerListeners = new LinkedList<GameListeners.GoalListener>();
    }

    @Override
    public final void onReliableMessage(NetworkMessage.Message message) {
        // The message is queued only when the state's class is exactly Remote, since getClass is
        // compared rather than instanceof; the cast then requires the current player to be a
        // RemotePlayer. In any other state the message is logged and dropped.
        MachineState currentState = stateMachine.currentState;
        if (currentState.getClass() == Remote.class) {
            ((RemotePlayer) (getCurrentPlayer())).enqueueReliable(message);
        } else {
            System.out.println("Reliable message received of class " + message.getClass() + " but state " + currentState.getClass() + " is not remote sry");
        }
    }

    public final void notifyWinner(Token.Color color) {
        for (GameListeners.GoalListener listener : winnerListeners) {
            listener.onAllGoaled(color);
        }
    }

    public final void notifyTokenStep(Token token) {
        for (GameListeners.TokenListener listener : tokenListeners) {
            listener.onTokenStep(token);
        }
    }

    public final void notifyTokenMoved(Token token, Location fromLocation) {
        for (GameListeners.TokenListener listener : tokenListeners) {
            listener.onTokenMoved(token, fromLocation);
        }
    }

    public final void notifyTokenCaptured(Token token, Location previous, Token by) {
        for (GameListeners.TokenListener listener : tokenListeners) {
            listener.onTokenCut(token, previous, by);
        }
    }

    public final void addDiceListener(GameListeners.DiceListener listener) {
        diceListeners.add(listener);
    }

    public final void addWinnerListener(GameListeners.GoalListener listener) {
        winnerListeners.add(listener);
    }

    public final void addTokenListener(GameListeners.TokenListener listener) {
        tokenListeners.add(listener);
    }

    public final void addTurnListener(GameListeners.TurnListener listener) {
        turnListeners.add(listener);
    }

    public final void addWaitMoveListener(GameListeners.WaitMoveListener listener) {
        waitMoveListeners.add(listener);
    }

    /**
     * Players are matched by colour, not by identity, so any Player object with the current colour
     * counts.
     */
    public final boolean isCurrentPlayer(Player player) {
        return getCurrentPlayer().color == player.color;
    }

    public final void notifyDiceStop() {
        for (GameListeners.DiceListener listener : diceListeners) {
            listener.onDiceStop();
        }
    }

    @Override
    public final void onUnreliableMessage(NetworkMessage.Message message) {
        // Same routing as onReliableMessage, but a message arriving outside the Remote state is
        // dropped without a log line.
        MachineState currentState = stateMachine.currentState;
        if (currentState.getClass() == Remote.class) {
            ((RemotePlayer) getCurrentPlayer()).enqueueUnreliable(message);
        }
    }

    /**
     * Advances turn modulo 4, skipping slots whose type is NONE and players whose tokens have all
     * finished. Example: from turn 3, with slot 0 empty and slot 1 active, the turn goes 3, then 0
     * (skipped), then 1. The players list is read at indices 0 to 3, so it needs four entries.
     */
    public final void nextTurn() {
        do {
            turn = (turn + 1) % 4;
        } while (staticGameState.players.get(turn).type == Player.Type.NONE || staticGameState.players.get(turn).allFinished(this));
    }

    /**
     * Returns true as soon as one token of the current colour can move by rollResult under the
     * rule preferences. A token belongs to the current player when its colour's ordinal equals
     * turn.
     */
    public final boolean hasMovableToken() {
        boolean result = false;

        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            final Token token = (Token) it.next();
            if (token.color.ordinal() != turn) {
                continue;
            }
            if (token.canMove(rollResult, staticGameState.preferences)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final Player getCurrentPlayer() {
        return staticGameState.players.get(turn);
    }

    /**
     * Inner class, so serializing it also writes a reference to the enclosing PrimaryState; the
     * live body is transient and is set again by restore.
     */
    public class RigidBodySerializable implements Serializable {
        transient btRigidBody rigidBody;
        SerialBag serialBag;

        public RigidBodySerializable(btRigidBody rigidBody) {
            this.rigidBody = rigidBody;
        }

        /**
         * The snapshot that writeObject writes separately replaces whatever defaultReadObject left
         * in serialBag.
         */
        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            stream.defaultReadObject();
            serialBag = (SerialBag) stream.readObject();
        }

        /**
         * The snapshot is taken from the live body at write time. Writing therefore needs
         * rigidBody to be non-null, which for a deserialized instance holds only after restore.
         */
        private void writeObject(ObjectOutputStream stream) throws IOException {
            stream.defaultWriteObject();
            serialBag = new SerialBag();
            serialBag.transform = rigidBody.getWorldTransform();
            serialBag.linearVelocity = rigidBody.getLinearVelocity();
            serialBag.angularVelocity = rigidBody.getAngularVelocity();
            serialBag.linearDamping = rigidBody.getLinearDamping();
            serialBag.angularDamping = rigidBody.getAngularDamping();
            stream.writeObject(serialBag);
        }

        /**
         * Holds the die's transform, velocities and damping in serializable form, since the
         * physics body itself is not written.
         */
        public class SerialBag implements Serializable {
            public Matrix4 transform;
            public Vector3 linearVelocity;
            public Vector3 angularVelocity;
            public float linearDamping;
            public float angularDamping;
        }
    }
}
