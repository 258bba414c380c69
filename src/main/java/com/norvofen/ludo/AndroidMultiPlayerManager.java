/*
 * Runs the multiplayer handshake and then relays game messages between this device and the other
 * participants through AndroidLauncher. negotiate starts the process. The coordinator picks a
 * random seed and broadcasts it. Each other participant seeds its Random with it and replies with
 * its screen aspect ratio. The coordinator finds the minimum ratio and broadcasts it as an
 * acknowledged DeclareAR, and each participant answers with Ready. handleMessage's switch on
 * status is the state machine that drives these steps. Once a side reaches RDY, assignPlayers
 * seats everyone using the shared seed and posts onNegotiationDone. Two watchdog timer tasks send
 * keep-alive messages and end the game after a participant stays silent too long or the network
 * drops.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.b;
import com.google.android.gms.games.multiplayer.Participant;
import com.norvofen.ludo.NetworkMessage.DeclareAR;
import com.norvofen.ludo.NetworkMessage.DeclareSeed;
import com.norvofen.ludo.NetworkMessage.FlowFeedback;
import com.norvofen.ludo.NetworkMessage.FlowFeedbackListener;
import com.norvofen.ludo.NetworkMessage.Message;
import com.norvofen.ludo.NetworkMessage.MessageListener;
import com.norvofen.ludo.NetworkMessage.Ready;
import com.norvofen.ludo.NetworkMessage.WatchDog;
import com.norvofen.ludo.GameListeners.SessionListener;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Implements GameContext2 on Android. setOnNegotiationDone should be called before negotiation
 * completes, or assignPlayers only logs and nobody is notified.
 */
public final class AndroidMultiPlayerManager implements GameContext2 {

    /** Idle time in ms without any message before considering that a player left the game. */
    private static long watchDogTimeoutMs = 15000l;

    /** At what period the watchdog message will be sent to other players. */
    private static long watchDogPeriodMs = 1000l;

    /** Timer running the watchdog tasks. */
    Timer timer;

    /**
     * Smallest aspect ratio (width as percent of height) among all participants. getMinAspectRatio
     * returns it once this side has reached WAIT_RDY or RDY.
     */
    private int minAr;

    /**
     * On the coordinator, counts non-ack DeclareAR messages and Ready messages. Each count
     * finishes its step when it equals launcher.otherParticipants.size().
     */
    private int arReceivedCount = 0;
    private int readyReceivedCount = 0;

    /**
     * Random seed chosen by the coordinator. Should be same for all
     * participants.
     */
    private byte seed;

    /**
     * Stays null until the seed is known: negotiate sets it on the coordinator, the WAIT_SEED
     * branch sets it elsewhere. assignPlayers draws from it, so it must not run earlier.
     */
    private Random random = null;

    /** Status of the multiplayer game. */
    public static enum Status {
        /**
         * Before negotiate is called. Messages that arrive now are queued in pendingMessages.
         */
        INIT,
        /**
         * Non-coordinator waiting for DeclareSeed.
         */
        WAIT_SEED,
        /**
         * Coordinator collecting a DeclareAR from every other participant.
         */
        WAIT_AR,
        /**
         * Non-coordinator has sent its ratio and is waiting for the acknowledged minimum.
         */
        AR_SENT,
        /**
         * Coordinator has broadcast the minimum and is waiting for a Ready from each participant.
         */
        WAIT_RDY,
        /**
         * Handshake done. Messages go to the game and flow-feedback listeners.
         */
        RDY
    }
    ;

    /**
     * Also serves as the monitor that handleMessage synchronizes on.
     */
    Status status;

    /** Participant id of player's whose AR is smallest. */
    private String minArParticipantId;

    /** Aspect ratio seen by coordinator for each player. */
    private Map<String, DeclareAR> arByParticipantId;

    /** Maps participant id to the player object. */
    private Map<String, Player> playersByParticipantId;

    /** Maps player object to participant id. */
    private Map<Player, String> participantIdByPlayer;

    /** Milliseconds since the last message from each participant. */
    Map<String, Integer> idleMillisByParticipantId;

    /** Android launcher containing methods to send messages to room. */
    AndroidLauncher launcher;

    /** {@link Runnable} to call once random seed and aspect ratio are negotiated. */
    private Runnable onNegotiationDone;

    /** List of players who are a participant of the game. */
    private List<Player> players;

    /** Listener for flow feedback messages. */
    private FlowFeedbackListener feedbackListener;

    /** Listener for game messages. */
    MessageListener gameListener;

    /** Messages that were recieved in {@link Status#INIT}. */
    Queue<Triple<String, Message, Boolean>> pendingMessages;

    /** Registered session listeners. */
    List<SessionListener> sessionListeners;

    /** The watchdog message is created once and reused. */
    private byte[] watchDogPayload;

    /** Sending watchdog messages to each participant. */
    TimerTask watchDogSendTask;

    /** Checking if connection lost to some participants. */
    TimerTask watchDogCheckTask;

    private c apiClient;

    /**
     * sendMessage uses reliableSeq. sendTo and broadcastMessage both draw from broadcastSeq.
     */
    private long reliableSeq = 0;
    /**
     * Shared by sendTo and broadcastMessage. This gives both unreliable paths one increasing
     * sequence.
     */
    private long broadcastSeq = 0;

    /**
     * Create a new {@link AndroidMultiPlayerManager} which can be used to send and
     * receive messages. Negotiates aspect ratio and random seed with other participants.
     */
    public AndroidMultiPlayerManager(c apiClient,
                                     AndroidLauncher launcher) {
        this.apiClient = apiClient;

        this.launcher = launcher;

        // Starting in INIT makes handleMessage queue anything that arrives before negotiate.
        this.status = Status.INIT;

        arByParticipantId = new HashMap<String, DeclareAR>();

        playersByParticipantId = new HashMap<String, Player>();

        participantIdByPlayer = new HashMap<Player, String>();

        gameListener = null;

        sessionListeners = new LinkedList<SessionListener>();

        idleMillisByParticipantId = new HashMap<String, Integer>();

        pendingMessages = new LinkedList<Triple<String,Message, Boolean>>();

        // Built once because every keep-alive message has the same content.
        watchDogPayload = new WatchDog().toBytes();

        // Sends the keep-alive to the room unreliably, once per watchDogPeriodMs after negotiate
        // schedules it.
        watchDogSendTask = new TimerTask() {

            @Override
            public void run() {
                launcher.sendUnreliableMessage(watchDogPayload);
            }
        };
        // Every period, adds the period to each participant's idle counter. A counter at or above
        // watchDogTimeoutMs ends the game. With 1000 ms and 15000 ms, a counter starting at 0
        // triggers on the 15th check unless something lowers it in between.
        watchDogCheckTask = new TimerTask() {

            @Override
            public void run() {

                // Putting a value for a key that already exists does not change the HashMap's
                // structure, so updating while iterating the key set does not break the loop.
                for (String participantId : idleMillisByParticipantId.keySet()) {
                    int lastMessageTime = idleMillisByParticipantId.get(participantId);
                    idleMillisByParticipantId.put(participantId, lastMessageTime
                            + (int) watchDogPeriodMs);
                    if (idleMillisByParticipantId.get(participantId) >= watchDogTimeoutMs) {
                        System.out.println("WatchDog timer expired. Quitting game.");
                        // cancel() stops later runs of this check task only. The send task is a
                        // separate TimerTask.
                        cancel();
                        // Falls back to "Opponent" when the participant has no Player yet, which
                        // is the case before assignPlayers runs.
                        String name = playersByParticipantId.get(participantId) == null ? "Opponent" :
                            playersByParticipantId.get(participantId).unicodeName;
                        launcher.showToast(name + " " + launcher.game.localize("LeftGame"));
                        launcher.endGame(false);
                    }

                    // There are two ways to inform user that the connectivity
                    // is lost. One is by looking at time since last message
                    // was received. The other is by following method
                    if (!launcher.isNetworkAvailable()) {
                        System.out.println("Connectivity lost.");
                        cancel();
                        launcher.showToast(launcher.game.localize("NetworkDisconnected"));
                        launcher.endGame(false);
                    }
                }
            }
        };
    }

    /**
     * Coordinator only (WAIT_AR). Stores each participant's ratio. Once every other participant
     * has reported, it picks the smallest ratio, including the coordinator's own, and broadcasts
     * it with ack set. Example: own 177 and others 166 and 133 give minAr 133 for the third
     * participant.
     */
    private void handleWaitArMessage(String participantId, Message message) {
        if (message.getClass() != DeclareAR.class) {
            System.out.println("handleWaitARMessage() : Possible anomalous situation. "
                    + "Expected DeclareAR" + "but got something else. : "
                    + message.getClass().getName());
        } else {
            DeclareAR arMessage = (DeclareAR) message;
            if (arMessage.ack) {
                System.out
                        .println("Possible anomalous situation. Expected "
                                + "ack flag off in DeclareAR but it's on.");
            } else {
                // The count and the map are both updated here. The map keeps the latest message
                // for each participant.
                arReceivedCount++;
                arByParticipantId.put(participantId, arMessage);
                System.out.println("Got AR " + arMessage.aspectRatio + " from "
                        + launcher.findParticipant(participantId).f());
                System.out.println("GotARS: " + arReceivedCount + " total "
                        + launcher.otherParticipants.size());
                if (arReceivedCount == launcher.otherParticipants.size()) {
                    // Starts from the coordinator's own ratio. The strict < below means that on a
                    // tie the participant already chosen is kept.
                    minArParticipantId = launcher.myParticipantId;
                    minAr = aspectRatio();
                    for (String otherParticipantId : arByParticipantId.keySet()) {
                        System.out.println(arByParticipantId.get(otherParticipantId).aspectRatio);
                        if (arByParticipantId.get(otherParticipantId).aspectRatio < minAr) {
                            minAr = arByParticipantId.get(otherParticipantId).aspectRatio;
                            minArParticipantId = otherParticipantId;
                        }
                    }
                    // Inform players of the min aspect ratio.
                    System.out.println("Sending MinAR message with MinAR " + minAr
                            + " of participant "
                            + launcher.findParticipant(minArParticipantId).f());
                    final DeclareAR minArMessage = new DeclareAR();
                    // ack=true marks this DeclareAR as the agreed minimum. The AR_SENT branch only
                    // accepts messages with it on.
                    minArMessage.ack = true;
                    minArMessage.aspectRatio = minAr;
                    // The broadcast goes through runOnUiThread, as the other launcher sends in the
                    // handshake do.
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launcher.broadcastReliableMessage(minArMessage.toBytes());
                        }
                    });
                    // From here getMinAspectRatio returns minAr on the coordinator.
                    status = Status.WAIT_RDY;
                    System.out.println("handleWaitARMessage status WAIT_RDY");
                }
            }
        }
    }

    /**
     * Aspect ratio of the screen as width in percent of height.
     */
    private static int aspectRatio() {
        // Truncated to an integer. For example, 1920x1080 gives 192000/1080 = 177.7, returned as
        // 177.
        return (int) (Gdx.graphics.getWidth() * 100.0f / Gdx.graphics.getHeight());
    }

    /**
     * Seats participants on the four colors. Every device draws from a Random built from the same
     * seed, so each derives the same seating, provided launcher.participants is in the same order
     * everywhere. It then fills both participant/player maps and posts onNegotiationDone.
     */
    private void assignPlayers() {
        List<Participant> participants = launcher.participants;
        int size = participants.size();
        players = new LinkedList<Player>();
        List<String> participantList = new LinkedList<String>();
        // With two participants they sit opposite each other. If nextInt(4) returns 3, participant
        // 0 takes seat 3 and participant 1 takes (3+2)%4 = 1.
        if (size == 2) {
            // Assign players at opposite direction.
            for (int i = 0; i < 4; ++i) {
                participantList.add("");
            }
            int player0index = random.nextInt(4);
            participantList.set(player0index, participants.get(0).i());
            participantList.set((player0index + 2) % 4, participants.get(1).i());
        }
        else {
            // Assign players at a random order.
            for (int i = 0; i < 4; ++i) {
                if (i < participants.size()) {
                    participantList.add(participants.get(i).i());
                } else {
                    participantList.add("");
                }
            }
            // Since the same seed is used, collection would yield the
            // same ordering of participants after shuffling for each
            // player.
            Collections.shuffle(participantList, random);
        }

        // Seat i gets Token.Color.values()[i], so the list order decides each participant's color.
        for (int i = 0; i < 4; ++i) {
            Token.Color playerColor = Token.Color.values()[i];

            // "" marks an empty seat, which becomes a Player of type NONE. Only occupied seats go
            // into the maps.
            if (participantList.get(i).equals("")) {
                players.add(new Player(Player.Type.NONE, playerColor, launcher.game.localize("None"),
                        launcher.game.localize("NONEU"), launcher.game.getLangCode()));
            } else {
                Participant participant = launcher.findParticipant(participantList.get(i));
                // The local participant becomes a HumanPlayer. Every other participant becomes a
                // RemotePlayer that is registered with this manager through attachListener.
                if (participantList.get(i).equals(launcher.myParticipantId)) {
                    players.add(new HumanPlayer(Player.Type.HUMAN, playerColor,
                            launcher.game.localize("Me"), launcher.game.localize("MeU"),
                            launcher.game.getLangCode()));
                } else {
                    RemotePlayer remotePlayer = new RemotePlayer(Player.Type.REMOTE, playerColor, participant.f(),
                            participant.f());
                    attachListener(remotePlayer);
                    players.add(remotePlayer);
                }
                // The player just appended is players.get(size-1). Both maps are filled so lookups
                // work from a participant id and from a Player.
                playersByParticipantId.put(participantList.get(i),
                        players.get(players.size() - 1));
                participantIdByPlayer.put(players.get(players.size() - 1), participantList.get(i));
            }
        }
        if (onNegotiationDone != null) {
            System.out.println("MinAR " + minAr);
            System.out.print("Sending acknowledgement");
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launcher.showToast(launcher.game.localize("GameStarted"));
                }
            });
            launcher.keepScreenOn();
            // Call onNegotiationDone on the gdx thread.
            com.badlogic.gdx.utils.Timer.post(new com.badlogic.gdx.utils.Timer.Task() {
                @Override
                public void run() {
                    onNegotiationDone.run();
                }
            });
        } else {
            System.out.println("onNegotiationDone NULL!!!!");
        }
    }

    @Override
    public void negotiate() {
        timer = new Timer();
        for (Participant p : launcher.otherParticipants) {
            idleMillisByParticipantId.put(p.i(), 0);
        }
        timer.schedule(watchDogSendTask, 1000, watchDogPeriodMs);
        timer.schedule(watchDogCheckTask, 1000, watchDogPeriodMs);
        if (launcher.isCoordinator) {
            status = Status.WAIT_AR;
            // Keeps the low 8 bits of nanoTime, and the byte cast makes 128..255 negative. For
            // example, 244 becomes -12. Both sides pass the same byte to new Random, so they get
            // the same sequence.
            seed = (byte) (System.nanoTime() & 255);
            random = new Random(seed);
            final DeclareSeed declareSeed = new DeclareSeed();
            declareSeed.seed = seed;
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launcher.broadcastReliableMessage(declareSeed.toBytes());
                }
            });
            System.out.println("negotiate(): coordinator, sent seed, WAIT_AR");
        } else {
            status = Status.WAIT_SEED;
            System.out.println("negotiate(): noncoordinator, WAIT_SEED");
        }
        
    }

    @Override
    public void sendMessage(Message message) {
        // Reliable broadcast numbered from reliableSeq, separate from the unreliable counter.
        message.seq = reliableSeq++;
        launcher.broadcastReliableMessage(message.toBytes());
    }

    @Override
    public void attachListener(FlowFeedbackListener feedbackListener) {
        this.feedbackListener  = feedbackListener;
    }

    @Override
    public void detachListener(FlowFeedbackListener feedbackListener) {
        // Clears the listener only if it is the same instance, so detaching a stale listener
        // leaves the current one in place.
        if (this.feedbackListener == feedbackListener) {
            this.feedbackListener = null;
        }
    }

    @Override
    public void setMessageListener(MessageListener messageListener) {
        this.gameListener = messageListener;
    }

    @Override
    public void attachListener(SessionListener sessionListener) {
        sessionListeners.add(sessionListener);
    }

    @Override
    public void sendTo(Player player, Message message) {
        // Looks up the id recorded by assignPlayers for this player.
        String participantId = participantIdByPlayer.get(player);
        // The sequence number is used up even when the send below is skipped.
        message.seq = broadcastSeq++;
        byte[] payload = message.toBytes();
        if (!launcher.gameHelper.a().d()) {
            System.out.println("Sending unreliable message failed. ApiClient not connected.");
        } else {
            b.m.a(launcher.gameHelper.a(), payload, launcher.roomId, participantId);
        }
    }

    @Override
    public void setOnNegotiationDone(Runnable notifyWhenDone) {
        this.onNegotiationDone = notifyWhenDone;
    }

    /**
     * Handles message received from partifipants and changes the game status accordingly.
     */
    void handleMessage(String participantId, Message message, boolean isUnreliable) {
        // Each status expects one message type. Any other type is logged and leaves the state
        // unchanged.
        synchronized (status)  {
            switch (status) {
            case WAIT_SEED:

                if (message.getClass() != DeclareSeed.class) {
                    System.out.println("handleWaitSeedMessage(): "
                            + "Possible anomalous situation. Expected DeclareSeed"
                            + "but got something else." + message.getClass().getName());
                } else {
                    // Non-coordinator: adopts the coordinator's seed and replies with its own
                    // ratio, ack off.
                    DeclareSeed declareSeedMessage = (DeclareSeed) message;
                    seed = declareSeedMessage.seed;
                    System.out.println("handleWaitSeedMessage(): declareSeed " + seed);
                    random = new Random(seed);

                    final DeclareAR declareARMessage = new DeclareAR();
                    declareARMessage.ack = false;
                    declareARMessage.aspectRatio = aspectRatio();

                    final byte[] bs = declareARMessage.toBytes();
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launcher.broadcastReliableMessage(bs);
                            status = Status.AR_SENT;
                        }
                    });
                    // status is set right away as well as inside the UI runnable. This way the
                    // next incoming message takes the AR_SENT branch even if the broadcast has not
                    // run yet.
                    status = Status.AR_SENT;
                    System.out.println("handleWaitSeedMessage(): status AR_SENT");
                }

                break;
            case WAIT_AR:

                handleWaitArMessage(participantId, message);
                break;
            case AR_SENT:

                if (message.getClass() != DeclareAR.class) {
                    System.out.println("handleARSentMessage(): "
                            + "Possible anomalous situation. Expected DeclareAR"
                            + "but got something else. : " + message.getClass().getName());
                } else {
                    // Non-coordinator: stores the agreed minimum and sends Ready to the
                    // coordinator only.
                    DeclareAR minARMessage = (DeclareAR) message;
                    if (!minARMessage.ack) {
                        System.out
                                .println("Possible anomalous situation. Expected "
                                        + "ack flag on in DeclareAR but it's off.");
                    } else {
                        minAr = minARMessage.aspectRatio;
                        System.out.println("Got Minimum AR " + minAr);
                        
                        final Ready ready = new Ready();
                        launcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launcher.sendReliableMessage(launcher.coordinatorId, ready.toBytes());
                            }
                        });
                        // Set before assignPlayers, so messages handled afterwards take the RDY
                        // branch.
                        status = Status.RDY;
                        assignPlayers();
                    }
                }

                break;
            case WAIT_RDY:
                if (message.getClass() != Ready.class) {
                    System.out.println("handleWaitRdyMessage(): "
                            + "Possible anomalous situation. Expected Ready but "
                            + "got something else. : " + message.getClass().getName());
                } else {
                    ++readyReceivedCount;
                    System.out.println("handleWaitRdyMessage(): gotRDYS " + readyReceivedCount
                            + " total " + launcher.otherParticipants.size());
                    // When the last Ready arrives, the coordinator seats players in the same way
                    // the others do.
                    if (readyReceivedCount == launcher.otherParticipants.size()) {
                        status = Status.RDY;
                        assignPlayers();
                    }
                }

                break;
            case RDY:

                // Nothing is delivered until assignPlayers has built players. Messages from
                // participants without a Player are dropped with an error log.
                if (players != null) {
                    final Player player = playersByParticipantId.containsKey(participantId) ?
                            playersByParticipantId.get(participantId) : null;
                    if (player != null && gameListener != null) {
                        // Unreliable messages of any type go to onUnreliableMessage. Only reliable
                        // FlowFeedback goes to feedbackListener, together with the sending player.
                        if (isUnreliable) {
                            gameListener.onUnreliableMessage(message);
                        } else {
                            if (message instanceof FlowFeedback) {
                                if (feedbackListener != null) {
                                    feedbackListener.onFlowFeedback(player, (FlowFeedback) message);
                                } else {
                                    Gdx.app.error("AndroidMultiPlayerManager",
                                                "feedback message received but listener null");
                                }
                            } else {
                                gameListener.onReliableMessage(message);
                            }
                        }
                    } else {
                        Gdx.app.error("AndroidMultiplayerManager",
                                "Message received but messageListener null");
                    }
                }

                break;
            // Every status except INIT has its own case, so only INIT reaches here.
            default:
                System.out.println("INIT MESSAGE !!!!");
                // Messages received before negotiation starts are queued.
                pendingMessages.add(ImmutableTriple.of(participantId, message, isUnreliable));
            }
        }
    }

    @Override
    public float getMinAspectRatio() {
        // Returns 0 until the minimum is known on this side. The coordinator has it from WAIT_RDY
        // on, the others from RDY.
        if (status == Status.RDY || status == Status.WAIT_RDY) {
            return minAr;
        } else {
            return 0;
        }
    }

    @Override
    public void broadcastMessage(Message message) {
        // Unreliable broadcast to the room, numbered from the counter that sendTo also uses.
        message.seq = broadcastSeq++;
        launcher.sendUnreliableMessage(message.toBytes());
    }

    @Override
    public List<Player> getPlayers() {
        // null until assignPlayers has run.
        return players;
    }
}
