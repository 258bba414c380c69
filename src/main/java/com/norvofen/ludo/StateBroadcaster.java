/*
 * Streams the local dice's physics transform and token moves to remote players, and tunes the dice
 * stream rate from their acknowledgements. The constructor registers for turn, dice, token and
 * wait-move events on PrimaryState, and for flow feedback and session end on the context. While a
 * local player rolls, a self-rescheduling timer task broadcasts the rigid body's transform and
 * records each send per remote player. onFlowFeedback marks those records and adjusts the
 * interval. A human-to-remote turn handover, or the session ending, stops the stream.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutableTriple;

/**
 * Mirrors local dice and token events to remote players. Each handler does nothing while a
 * RemotePlayer holds the turn, except onTurnChanged.
 */
public final class StateBroadcaster implements NetworkMessage.DiceUpdateListener, NetworkMessage.FlowFeedbackListener, GameListeners.DiceListener, GameListeners.SessionListener, GameListeners.TokenListener, GameListeners.TurnListener, GameListeners.WaitMoveListener {


    private Timer.Task diceTask;
    /**
     * Starts at 40 ms. onFlowFeedback takes a shortened value only if it is at least 40, and a
     * lengthened value only if it is under 150.
     */
    volatile long broadcastIntervalMs = 40;
    /**
     * While true, the timer task reschedules itself. Clearing it lets the pending run fire once
     * more and then stop.
     */
    volatile boolean observing = false;
    private long lastUpdate = -1;
    /**
     * Sent in every dice update; onDiceRoll sets it and the stop, centering and placing events
     * clear it.
     */
    boolean rolling = false;
    NetworkMessage.DiceUpdate diceUpdate = new NetworkMessage.DiceUpdate();
    private NetworkMessage.TokenMoveUpdate tokenMoveUpdate = new NetworkMessage.TokenMoveUpdate();
    private NetworkMessage.TokenCutUpdate tokenCutUpdate = new NetworkMessage.TokenCutUpdate();
    private NetworkMessage.TokenMoveUpdate tokenCutMoveUpdate = new NetworkMessage.TokenMoveUpdate();
    private NetworkMessage.TurnUpdate turnUpdate = new NetworkMessage.TurnUpdate();
    private NetworkMessage.FlowFeedback flowFeedback = new NetworkMessage.FlowFeedback();
    /**
     * Reused as output targets on each tick, so the dice update holds these same objects.
     */
    Vector3 tempPosition = new Vector3();
    Quaternion tempOrientation = new Quaternion();
    PrimaryState state;
    GameContext2 context;
    /**
     * One ack history per RemotePlayer present at construction.
     */
    Map<Player, MoveHistory> playerAcks;

    public StateBroadcaster(PrimaryState primaryState, GameContext2 context) {
        state = primaryState;
        this.state.addTurnListener(this);
        this.state.addDiceListener(this);
        this.state.addTokenListener(this);
        this.state.addWaitMoveListener(this);
        this.context = context;
        this.context.attachListener((NetworkMessage.FlowFeedbackListener) this);
        this.context.attachListener((GameListeners.SessionListener) this);
        playerAcks = new HashMap<Player, MoveHistory>();
        for (Player player : state.staticGameState.players) {
            if (player instanceof RemotePlayer) {
                playerAcks.put(player, new MoveHistory());
            }
        }
    }

    private boolean isRemoteTurn() {
        return state.getCurrentPlayer() instanceof RemotePlayer;
    }

    private void startDiceObservation() {
        // Refuses to schedule a second task while one is pending.
        if (diceTask != null && diceTask.isScheduled()) {
            Gdx.app.error(StateBroadcaster.class.getSimpleName(), "diceObserveTask already scheduled but called again");
            System.out.println("StateBroadcaster :  diceObserveTask already scheduled but called again");
            return;
        }
        System.out.println("Starting dice observation mate");
        observing = true;
        diceTask = new Timer.Task() {
            @Override
            public void run() {
                // Enqueue state.
                Matrix4 transform = state.rigidBody.getWorldTransform();
                diceUpdate.position = transform.getTranslation(tempPosition);
                diceUpdate.orientation = transform.getRotation(tempOrientation);
                diceUpdate.rolling = rolling;
                diceUpdate.delta = (byte) broadcastIntervalMs;
                context.broadcastMessage(diceUpdate);
                for (MoveHistory moveHistory : playerAcks.values()) {
                    // Each broadcast records one unacknowledged entry per remote player, keyed by
                    // sequence number, with its send time.
                    moveHistory.history.add(MutableTriple.of(diceUpdate.seq, false, System.currentTimeMillis()));
                }

                if (observing) {
                    Timer.schedule(this, broadcastIntervalMs / 1000f);
                }
            }
        };
        // Timer.schedule takes seconds, so 40 ms becomes a 0.04 s delay.
        Timer.schedule(diceTask, broadcastIntervalMs / 1000f);
    }

    @Override
    public void onDiceRoll() {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnDiceRoll() : state " + state.stateMachine.currentState.getClass().toString());
            rolling = true;
            if (!observing) {
                startDiceObservation();
            }
        }
    }

    @Override
    public void onDiceUpdate(NetworkMessage.DiceUpdate diceMessage, RemotePlayer player) {
        // Echoes each remote dice update's seq back to its sender alone, whoever holds the turn.
        flowFeedback.ack = diceMessage.seq;
        context.sendTo(player, flowFeedback);
    }

    @Override
    public void onWaitMove(PrimaryState primaryState) {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnWaitMove()");
        }
    }

    @Override
    public void onTurnChanged(PrimaryState primaryState, int prevTurn) {
        System.out.println("StateBroadcaster.OnTurnChanged()");
        // The first turn sends nothing.
        if (prevTurn == -1) {
            return;
        }
        Player prevPlayer = primaryState.staticGameState.players.get(prevTurn);
        Player currentPlayer = primaryState.getCurrentPlayer();
        // Acts only on a handover from a HumanPlayer to a RemotePlayer: it sends the new turn
        // index and lets the dice stream end after its pending run.
        if (prevPlayer instanceof HumanPlayer) {
            if (currentPlayer instanceof RemotePlayer) {
                turnUpdate.turn = primaryState.turn;
                context.sendMessage(turnUpdate);

                if (diceTask != null) {
                    observing = false;
                    rolling = false;
                }
            }
        }
    }

    @Override
    public void onTokenStep(Token token) {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnTokenStep");
        }
    }

    @Override
    public void onTokenMoved(Token token, Location previous) {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnTokenMoved");
            tokenMoveUpdate.color = token.color;
            tokenMoveUpdate.id = token.id;
            tokenMoveUpdate.previous = previous;
            tokenMoveUpdate.now = token.location;
            context.sendMessage(tokenMoveUpdate);
        }
    }

    @Override
    public void onTokenCut(Token token, Location previous, Token by) {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnTokenCut");
            // The cut update reuses one nested move object. A null cutter is sent as a null colour
            // and id -1.
            tokenCutUpdate.move = tokenCutMoveUpdate;
            tokenCutUpdate.move.color = token.color;
            tokenCutUpdate.move.id = token.id;
            tokenCutUpdate.move.previous = previous;
            tokenCutUpdate.move.now = token.location;

            tokenCutUpdate.cutterColor = by == null ? null : by.color;
            tokenCutUpdate.cutterId = by == null ? -1 : by.id;
            context.sendMessage(tokenCutUpdate);
        }
    }

    @Override
    public void onFlowFeedback(Player remotePlayer, NetworkMessage.FlowFeedback flowFeedback) {
        // Feedback is ignored when no dice task is pending.
        if (diceTask == null || !diceTask.isScheduled()) {
            return;
        }
        MoveHistory history = playerAcks.get(remotePlayer);
        long toAck = flowFeedback.ack;
        // Marks the first entry with the acked seq and replaces its send time with the round trip
        // in ms.
        for (MutableTriple<Long, Boolean, Long> triple : history.history) {
            if (triple.left == toAck) {
                triple.middle = true;
                triple.right = System.currentTimeMillis() - triple.right;
                break;
            }
        }
        int acked = 0;
        for (MutableTriple<Long, Boolean, Long> triple : history.history) {
            acked = triple.middle ? acked + 1 : acked;
        }
        // ratio is the share of all recorded sends that have been acked. Above 0.95 the interval
        // shrinks by 20%: 100 becomes 80, but 40 would become 32 and is rejected. Otherwise, at 40
        // ms and a ratio of 0.5, the new value is 80 * 0.5 + 20 = 60, accepted as under 150.
        float ratio = acked / (float) history.history.size();
        if (ratio > 0.95f) {
            long interval = (long) (broadcastIntervalMs * 0.8f);
            broadcastIntervalMs = interval < 40 ? broadcastIntervalMs : interval;
        } else {
            long interval = (long) ((broadcastIntervalMs / ratio) * 0.5f + broadcastIntervalMs * 0.5f);
            broadcastIntervalMs = interval < 150 ? interval : broadcastIntervalMs;
        }
    }

    @Override
    public boolean onSessionEnded(GameContext2 context) {
        // Detaches from the context passed in, stops rescheduling and cancels any pending task;
        // returns true.
        context.detachListener(this);
        observing = false;
        if (diceTask != null) {
            diceTask.cancel();
        }
        return true;
    }

    @Override
    public void onDiceWaitRoll() {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.onDiceWaitRoll()");
        }
    }

    @Override
    public void onDiceStop() {
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnDiceStop()");
            rolling = false;
        }
    }

    @Override
    public void onDiceCentering() {
        System.out.println("StateBroadcaster.OnDiceCentering()");
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnDiceCenteringg()");
            rolling = false;
        }
    }

    @Override
    public void onDicePlacing() {
        // Unlike onDiceRoll, restarts without checking observing; startDiceObservation skips only
        // if a task is still scheduled.
        if (!isRemoteTurn()) {
            System.out.println("StateBroadcaster.OnDicePlacing()");
            rolling = false;
            startDiceObservation();
        }
    }
}
