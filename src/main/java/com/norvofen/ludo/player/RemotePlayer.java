package com.norvofen.ludo.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.utils.Timer;
import com.norvofen.ludo.GameContext2;
import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.Location;
import com.norvofen.ludo.NetworkMessage;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.Token;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Used to represent a remote player whose moves arrive over the network.
 */
@SuppressWarnings("serial")
public class RemotePlayer extends Player implements GameListeners.SessionListener, Serializable {
    /**
     * The task that is used to check for opponent responsiveness once
     * his/her turn starts.
     */
    private Timer.Task responsivenessObserver;
    /**
     * Time in milliseconds, refreshed at turn start, when a reliable message is queued, and when
     * the die starts or stops rolling. The observer compares it against 90000.
     */
    private long lastMessageTime;
    /**
     * matrix used to store the transform to be used for displaying
     * dice.
     */
    private Matrix4 diceTransform;
    /**
     * Flag indicating state of turn: used to determine if the turn-starter
     * method should be used.
     */
    private boolean myMove;
    /**
     * If the dice has just started rolling. This field is
     * used to call diceRoll method only once upon rolling.
     */
    private boolean rolling;

    // gui interpolation only flags

    private boolean interpolating;
    /**
     * Dice updates from network messages between which the dice
     * transform is interpolated.
     */
    private NetworkMessage.DiceUpdate from;
    private NetworkMessage.DiceUpdate to;
    /**
     * Queue used to handle reliable messages in order of sequence.
     */
    private final Queue<NetworkMessage.Message> reliableQueue = new PriorityBlockingQueue<>(10, new SequenceComparator(true));
    /**
     * Sequence of the next reliable message to process.
     */
    private long expectedReliableSeq;
    /**
     * Sequence of the most recently accepted unreliable message;
     * older ones are rejected.
     */
    private long latestUnreliableSeq;
    /**
     * Queue used to handle unreliable messages such as dice orientation updates.
     */
    private final Queue<NetworkMessage.Message> unreliableQueue = new PriorityBlockingQueue<>(10, new SequenceComparator(false));

    public List<NetworkMessage.DiceUpdateListener> diceUpdateCallbacks;
    private Queue<NetworkMessage.DiceUpdate> interpolationQueue;
    /**
     * Value keeping track of time passed since starting interpolation
     * used to compute the slerp percentage (speed)
     */
    private float interpTime;
    private float totalTime;

    /**
     * Constructs remote player by passing arguments to super constructor
     * and initializes the network and interpolation state.
     */
    public RemotePlayer(Type type, Token.Color color, String name, String unicodeName) {
        super(type, color, name, unicodeName, 0);

        // Scheduled at turn start to run every 5 seconds. After 90 seconds without a message it
        // shows the dialog once and cancels itself.
        responsivenessObserver = new Timer.Task() {
            @Override
            public final void run() {
                if ((System.currentTimeMillis() - lastMessageTime) > 90000) {
                    // the opponent has been unresponsive for 90 seconds.
                    secondaryState.game.components.platform.showDialog(null, secondaryState.game.localize("OpponentUnresponsive"), "OK", null, false, null);
                    this.cancel();
                }
            }
        };
        diceTransform = new Matrix4();

        myMove = false;

        interpolating = false;
        from = null;
        to = null;

        expectedReliableSeq = 0;
        latestUnreliableSeq = 0;

        diceUpdateCallbacks = new LinkedList<>();
        interpolationQueue = new LinkedList<>();
    }

    /**
     * A convenience method that computes the distance between two sequences.
     * Also accounts for the overflow boundary.
     */
    public static long sequenceDistance(long first, long second) {
        // Values within 8 of either end of the 0xffff range are treated as neighbours across the
        // wrap. For example, sequenceDistance(2, 0xfffe) is 3, so 2 counts as newer, and
        // sequenceDistance(0xfffe, 2) is -3.
        long distance;
        if (first > 0xfff7 && second < 8) {
            distance = first - (second + 0xffff);
        } else if (second > 0xfff7 && first < 8) {
            distance = first + 0xffff - second;
        } else {
            distance = first - second;
        }
        return distance;
    }

    private static String locationKey(Location l) {
        // Two locations match when these four fields match, regardless of object identity.
        return l.inHome + ":" + l.inGoalPath + ":" + l.block + ":" + l.regionIndex;
    }

    /**
     * Checks whether stepping the token forward eventually reaches the goal location.
     * The token's location is restored afterwards.
     */
    private static boolean canReach(Token token, Location goal) {
        // Steps a working position forward and stops on the goal or on the first repeated
        // position, so a goal off the token's path cannot loop forever. The starting location is
        // put back as a copy.
        Location start = token.location.copy();
        String goalKey = locationKey(goal);
        Set<String> seen = new HashSet<>();
        boolean found = false;
        while (true) {
            String key = locationKey(token.location);
            if (key.equals(goalKey)) {
                found = true;
                break;
            }
            if (!seen.add(key)) {
                break;
            }
            token.advance();
        }
        token.location = start;
        return found;
    }

    private void applyDiceUpdate(btRigidBody body, NetworkMessage.DiceUpdate update) {
        diceTransform.set(update.position, update.orientation);
        body.activate();
        body.proceedToTransform(diceTransform);
        // The dice follows the updates only; motion of its own would build up between them.
        body.setLinearVelocity(Vector3.Zero);
        body.setAngularVelocity(Vector3.Zero);
    }

    private void notifyDiceCallbacks(NetworkMessage.DiceUpdate update) {
        for (NetworkMessage.DiceUpdateListener callback : diceUpdateCallbacks) {
            callback.onDiceUpdate(update, this);
        }
    }

    /**
     * Applies the dice update directly and restarts the interpolation time.
     */
    private void snapToDice(btRigidBody body, NetworkMessage.DiceUpdate update) {
        applyDiceUpdate(body, update);
        // Resetting the clock makes the next pair interpolate from its beginning.
        interpTime = 0;
    }

    /**
     * Called upon receiving a reliable message from the network.
     * The message is queued only while it is this player's turn.
     */
    public final void enqueueReliable(NetworkMessage.Message message) {
        // Messages outside this player's turn are dropped and do not refresh lastMessageTime.
        if (secondaryState.primaryState.isCurrentPlayer(this)) {
            reliableQueue.add(message);
            lastMessageTime = System.currentTimeMillis();
        }
    }

    /**
     * The main method for remote player downstream transaction.
     * Resets myMove flag upon receiving TurnUpdate, and sets it to true upon
     * starting turn. Processes reliable messages in order of sequence, drops out-dated
     * unreliable messages, and handles the dice rolling semantics
     */
    @Override
    public final boolean takeTurn(PrimaryState state, List<InputEvent> events) {
        // First call of a turn: reset the clock and start the responsiveness check after 5
        // seconds, repeating every 5.
        if (!myMove) {
            lastMessageTime = System.currentTimeMillis();
            Timer.schedule(responsivenessObserver, 5, 5);
        }
        myMove = true;
        // flag indicating whether the turn is over.
        boolean done = false;

        // The reliable queue is ordered by ascending sequence, so the head is always the oldest
        // message.
        while (!reliableQueue.isEmpty()) {
            System.out.println("RELIABLE QUEUE SIZE : " + reliableQueue.size());
            NetworkMessage.Message received = reliableQueue.element();
            // true if a later message arrived before the expected one.
            boolean ahead = (received.seq > expectedReliableSeq);
            // A head newer than expected means a gap. It and everything behind it stay queued
            // until the missing message arrives. This is a plain comparison, not sequenceDistance.
            if (ahead) {
                // wait for the missing earlier message
                System.out.println("Waiting for proper seq.");
                break;
            }
            // remove received packet from queue
            reliableQueue.remove();
            // update reference sequence
            expectedReliableSeq++;

            // processing: code to be executed upon incoming messages
            if (received instanceof NetworkMessage.DiceUpdate) {
                NetworkMessage.DiceUpdate update = (NetworkMessage.DiceUpdate) received;
                // immediately activate the dice for user's benefit
                if (!state.rigidBody.isActive()) {
                    state.rigidBody.activate();
                }
                // apply transform to remote body and remote diceTransform
                diceTransform.set(update.position, update.orientation);
                state.rigidBody.proceedToTransform(diceTransform);
            } else if (received instanceof NetworkMessage.TokenMoveUpdate) {
                NetworkMessage.TokenMoveUpdate update = (NetworkMessage.TokenMoveUpdate) received;

                // find the token to move
                Token toMove = state.findToken(update.color, update.id);
                // Skips updates that cannot be applied. canReach guarantees that the stepping loop
                // below ends.
                if (toMove == null || update.now == null || !canReach(toMove, update.now)) {
                    continue;
                }
                // step the token until it reaches the reported location
                boolean sync;
                // steps counts the steps taken and becomes rollResult. A token three regions short
                // of the reported location gives 3.
                int steps = 0;
                while (true) {
                    Location current = toMove.location;
                    Location goal = update.now;
                    sync = current.inHome == goal.inHome
                            && current.inGoalPath == goal.inGoalPath
                            && current.block == goal.block
                            && current.regionIndex == goal.regionIndex;
                    if (sync) {
                        break;
                    }

                    steps++;
                    // moves the location counter forward by one region
                    toMove.advance();

                    // Notifying callback that the token changes location partway to simulate movement
                    state.notifyTokenStep(toMove);
                }

                state.rollResult = steps;
                state.notifyTokenMoved(toMove, update.previous);

                rolling = false;
                // check for player finished status
                Player current = state.getCurrentPlayer();
                if (current.allFinished(state)) {
                    state.notifyWinner(current.color);
                }

            } else if (received instanceof NetworkMessage.TokenCutUpdate) {
                NetworkMessage.TokenCutUpdate update = (NetworkMessage.TokenCutUpdate) received;

                // find the cut token and its cutter
                if (update.move == null) {
                    continue;
                }
                Token toBeCut = state.findToken(update.move.color, update.move.id);
                if (toBeCut == null) {
                    continue;
                }
                // A missing cutter color reports a capture without a cutter.
                Token cutter = (update.cutterColor == null) ? null : state.findToken(update.cutterColor, update.cutterId);

                // place the cut token at its reported location
                Location post = update.move.now;
                // Unlike a move, a cut token is placed directly without stepping.
                toBeCut.location = post;
                state.notifyTokenCaptured(toBeCut, update.move.previous, cutter);
            } else if (received instanceof NetworkMessage.TurnUpdate) {
                state.repeat = false;
                // Clearing the queue ends the loop, so anything queued after the turn update is
                // discarded.
                reliableQueue.clear();
                rolling = false;
                myMove = false;
                // Stops the unresponsiveness check until the next turn starts.
                responsivenessObserver.cancel();

                interpolationQueue.clear();
                from = null;
                to = null;

                done = true;
            }
        }

        // process unreliables
        NetworkMessage.Message received = null;
        if (!unreliableQueue.isEmpty()) {
            // The unreliable queue is ordered by descending sequence, so only the newest update is
            // used each frame and the rest are dropped.
            received = unreliableQueue.remove();
            unreliableQueue.clear();
        }
        // An update with the same sequence as the latest one is still accepted.
        if (received != null && sequenceDistance(received.seq, latestUnreliableSeq) >= 0) {
            latestUnreliableSeq = received.seq;
            // process the message
            if (received instanceof NetworkMessage.DiceUpdate) {
                NetworkMessage.DiceUpdate update = (NetworkMessage.DiceUpdate) received;
                // notify other callbacks such as graphics
                notifyDiceCallbacks(update);

                interpolationQueue.add(update);

                // notifyDiceRoll and notifyDiceStop run only when the rolling flag changes, not on
                // every update.
                if ((rolling == false) && update.rolling) {
                    System.out.println("Now rolling");
                    state.notifyDiceRoll();
                    rolling = true;
                    lastMessageTime = System.currentTimeMillis();
                } else if ((rolling == true) && !update.rolling) {
                    System.out.println("Now stopping rolling");
                    state.notifyDiceStop();
                    rolling = false;
                    lastMessageTime = System.currentTimeMillis();
                }
            }
        }

        // interpolation for smooth animation
        btRigidBody die = state.rigidBody;

        float delta = Gdx.graphics.getDeltaTime();
        // initialize the first interpolation pair
        if (from == null) {
            if (!interpolationQueue.isEmpty()) {
                // The first queued update becomes the start of the interpolation pair.
                from = interpolationQueue.remove();
            }
        }
        // get the appropriate updates for interpolation
        else if (to == null) {
            if (!interpolationQueue.isEmpty()) {
                // Peeked, not removed. It leaves the queue only once the pair is finished.
                to = interpolationQueue.element();
            }
        }

        // with a single update it is simply applied to the die,
        // otherwise interpolate from one update to the next.
        if (from != null && to == null) {
            snapToDice(die, from);
        } else if (from != null && to != null) {
            // interpTime is kept in milliseconds.
            interpTime = interpTime + delta * 1000;

            // time interval between the two updates
            totalTime = ((from).delta & 0xFF) * ((to).seq - (from).seq);
            // totalTime is the low byte of from.delta times the sequence gap, e.g. 33 and a gap of
            // 2 give 66. 2 << 8 is 512, so pairs longer than that, or already finished pairs, snap
            // to the target instead of interpolating.
            if ((totalTime > 2 << 8) || (interpTime >= totalTime)) {
                // apply the non-interpolated to value
                snapToDice(die, to);
                // advance to the next pair
                from = to;
                to = null;
                // drop the consumed update
                if (!interpolationQueue.isEmpty()) {
                    interpolationQueue.remove();
                }
            } else {
                // Interpolates on a copy so from stays fixed between frames. The fraction
                // interpTime / totalTime runs from 0 toward 1.
                NetworkMessage.DiceUpdate interpolated = from.copy();
                //interpolate transform
                interpolated.position.lerp((to).position, interpTime / totalTime);
                interpolated.orientation.slerp((to).orientation, interpTime / totalTime);

                // apply the transform to the die
                applyDiceUpdate(die, interpolated);
            }
        }

        return done;
    }

    /**
     * Stops the responsiveness check.
     */
    @Override
    public final boolean onSessionEnded(GameContext2 context) {
        responsivenessObserver.cancel();
        return true;
    }

    /**
     * Called upon receiving an unreliable message.
     * The message is queued only while it is this player's turn.
     */
    public final void enqueueUnreliable(NetworkMessage.Message message) {
        if (!secondaryState.primaryState.isCurrentPlayer(this)) {
            System.out.println("RECEIVED UPDATE BUT NOT MY TURN");
        } else {
            unreliableQueue.add(message);
        }
    }

    private final class SequenceComparator implements Comparator {
        private boolean ascending;

        public SequenceComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public final int compare(Object first, Object second) {
            NetworkMessage.Message firstMessage = (NetworkMessage.Message) first;
            NetworkMessage.Message secondMessage = (NetworkMessage.Message) second;
            // Distances are cast to int, and descending order swaps the arguments.
            return (int) ((ascending) ? sequenceDistance(firstMessage.seq, secondMessage.seq) : sequenceDistance(secondMessage.seq, firstMessage.seq));
        }

    }
}
