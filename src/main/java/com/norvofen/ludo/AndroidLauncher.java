/*
 * Runs the Ludo game inside an Android activity and wires it to the games services client for
 * sign-in, invitations and real-time multiplayer rooms. onCreate configures gameHelper and starts
 * the libGDX game, onStart and onStop connect and disconnect gameHelper's client, and the game
 * calls in through PlatformServices to sign in, open the player picker or invitation inbox, or
 * start a quick match. Each of those paths ends in a room configuration whose listeners are this
 * activity, so room results return to the callbacks here. Those callbacks open the waiting room
 * and, once the room connects, elect a coordinator and create the multiplayer manager. Incoming
 * messages reach that manager only while inMultiplayerGame is set, and endGame leaves the room,
 * tears the manager down and returns to the lobby screen.
 */
package com.norvofen.ludo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Timer;
import com.google.a.a.a.a$1;
import com.google.android.gms.common.api.c;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.internal.fv;

import com.norvofen.ludo.screens.OnlineLobbyScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.tuple.Triple;

/**
 * One object fills every role: the libGDX Android activity, the PlatformServices and
 * MessageCallback the game calls into, and the listener for sign-in, invitation and room events.
 * acceptInvitation and newRoomConfigBuilder put this same instance into each room configuration,
 * so room results land on methods of this class.
 */
public class AndroidLauncher extends AndroidApplication implements com.google.a.a.a.a.a_2, c.b,
    com.google.android.gms.games.multiplayer.e, com.google.android.gms.games.multiplayer.realtime.a,
    com.google.android.gms.games.multiplayer.realtime.b.a, com.google.android.gms.games.multiplayer.realtime.g,
    com.google.android.gms.games.multiplayer.realtime.h,
    PlatformServices, PlatformServices.MessageCallback {

    /**
     * Assigned only through setLobbyScreen. The room and activity-result callbacks call
     * showLoading and hideLoading on it without a null check, so the lobby must register itself
     * before any multiplayer flow starts.
     */
    private OnlineLobbyScreen lobbyScreen;
    /**
     * Set true only by c(int, Room) after a successful room connection, and cleared first thing in
     * endGame. It gates message delivery in a(RealTimeMessage) and the teardown in endGame, so a
     * second endGame call returns early.
     */
    private boolean inMultiplayerGame = false;
    com.google.a.a.a.a gameHelper;
    /**
     * All sends and leave calls read roomId from here, so it must hold the current room before any
     * of them run.
     */
    String roomId = null;
    /**
     * Resolved in c(int, Room). The reliable send paths compare against it so a device never
     * messages itself.
     */
    String myParticipantId = null;
    /**
     * coordinatorId and isCoordinator are set together by the lowest-id election in c(int, Room).
     * Every device runs the same comparison over the same participant ids.
     */
    String coordinatorId = null;
    boolean isCoordinator = false;
    /**
     * Both lists are assigned only in c(int, Room) and are null until then, so findParticipant,
     * broadcastReliableMessage and sendUnreliableMessage need a connected room first.
     * otherParticipants excludes myParticipantId.
     */
    List<Participant> participants;
    List<Participant> otherParticipants;
    LudoGame game = null;
    /**
     * Held from signIn until k() runs it once and clears it, so each signIn callback fires at most
     * once.
     */
    private Runnable signInCallback;
    /**
     * Created fresh in c(int, Room) for each connected room. getHost returns it, and endGame
     * cancels its tasks and drops its listeners.
     */
    private AndroidMultiPlayerManager multiPlayerManager;
    private com.google.firebase.a.a analytics;

    /**
     * Builds a room configuration carrying the invitation id, with this activity set in both
     * listener fields (c_3 and b) as newRoomConfigBuilder does. It then hands the built
     * configuration to b.m.b together with gameHelper.a(), so the room callbacks in this class
     * receive the outcome.
     */
    private void acceptInvitation(String invitationId) {
        System.out.println("AndroidGoogleServices: Accepting invitation: " + invitationId);
        com.google.android.gms.games.multiplayer.realtime.d.a roomConfigBuilder =
            com.google.android.gms.games.multiplayer.realtime.d.a(this);
        com.google.android.gms.common.internal.c.a((Object) invitationId);
        roomConfigBuilder.d = invitationId;
        roomConfigBuilder.c_3 = this;
        roomConfigBuilder.b = this;
        com.google.android.gms.games.b.m.b(gameHelper.a(), roomConfigBuilder.a());
        System.out.println("acceptInviteToRoom()");
    }

    /**
     * Shared by the player-picker result and startQuickGame. It registers this activity in the c_3
     * and b fields so the room callbacks here receive the results; acceptInvitation sets the same
     * two fields itself.
     */
    private com.google.android.gms.games.multiplayer.realtime.d.a newRoomConfigBuilder() {
        com.google.android.gms.games.multiplayer.realtime.d.a roomConfigBuilder =
            com.google.android.gms.games.multiplayer.realtime.d.a(this);
        roomConfigBuilder.c_3 = this;
        roomConfigBuilder.b = this;
        return roomConfigBuilder;
    }

    /**
     * Window flags may only be changed from the Android UI thread, so the change is posted with
     * runOnUiThread. This is the counterpart of keepScreenOn, called on the room failure,
     * waiting-room cancel and endGame paths.
     */
    private void clearKeepScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public final void a() {
        System.out.println("onRoomConnecting()");
    }

    @Override
    public final void a(int statusCode) {
        System.out.println("onConnectionSuspended()");
        System.out.println("Y tho?");
    }

    @Override
    public final void a(int statusCode, int token) {
        if (statusCode != 0) {
            String errorMessage = "Sending reliable message of token " + token + " failed ";
            if (statusCode == 7001) {
                errorMessage = errorMessage + "due to network error";
            } else {
                errorMessage = errorMessage + "because realtime room not joined";
            }
            System.out.println(errorMessage);
        }
    }

    @Override
    public final void a(int statusCode, Room room) {
        System.out.println("onRoomCreated()");
        if (statusCode == 0) {
            roomId = room.b();
            Intent i = com.google.android.gms.games.b.m.a(gameHelper.a(), room);
            startActivityForResult(i, 10002);
        } else {
            clearKeepScreenOn();
            System.out.println("AndroidGoogleServices.onRoomCreated(): Error");
            if (statusCode == 2) {
                System.out.println("Client reconnect required");
            } else if (statusCode == 7000) {
                System.out.println("Real time connection failed");
            } else if (statusCode == 6003) {
                System.out.println("Multiplayer is disabled");
            } else if (statusCode == 1) {
                System.out.println("Internal error");
            } else {
                System.out.println("Error code " + statusCode);
            }
            showToast(game.localize("ErrorCreatingRoom"));
            lobbyScreen.hideLoading();
        }
    }

    @Override
    public final void a(Bundle bundle) {
        if (bundle != null) {
            // An invitation present at connect time is only recorded on game, not accepted here.
            // invitationCallback is set to this, and onInvitationAccepted(id) is the method here
            // that accepts an id.
            Invitation i = bundle.getParcelable("invitation");
            if (i != null) {
                keepScreenOn();
                game.invitationPending = true;
                game.invitationId = i.c();
                game.invitationCallback = this;
            }
        }
        com.google.android.gms.games.b.k.a(gameHelper.a(), this);
        System.out.println("onConnected()");
    }

    @Override
    public final void a(final Invitation invitation) {
        System.out.println("INVITATION RECEIVED");
        showDialog("New Invitation!",
            invitation.d().f() + " has invited you to a game!",
            "Accept",
            "Reject",
            false,
            new PlatformServices.DialogCallback() {
                @Override
                public final void onConfirm() {
                    System.out.println("Accepting invite");
                    game.invitationPending = true;
                    game.invitationId = invitation.c();
                    game.invitationCallback = AndroidLauncher.this;
                    // The screen change is first moved to the Android UI thread and then handed to
                    // libGDX's Timer, so setScreen runs from a libGDX task rather than inside the
                    // dialog click handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Timer.post(new Timer.Task() {
                                @Override
                                public final void run() {
                                    game.setScreen(new OnlineLobbyScreen(game));
                                }
                            });
                        }
                    });
                }
                @Override
                public final void onCancel() {
                    // reject
                    com.google.android.gms.games.b.m.a(gameHelper.a(), invitation.c());
                }
            }
        );
    }

    @Override
    public final void a(RealTimeMessage rtm) {
        if (!inMultiplayerGame) {
            Log.e("AndroidLauncher", "Real-time message received when not playing");
        } else {
            AndroidMultiPlayerManager manager = multiPlayerManager;
            String senderId = rtm.a;
            byte[] data = rtm.b;
            boolean reliable = rtm.c_3 == 1;
            // deliver messages that were queued while the manager was still initialising
            while (!manager.pendingMessages.isEmpty() && manager.status != AndroidMultiPlayerManager.Status.INIT) {
                Triple<String, NetworkMessage.Message, Boolean> triple = manager.pendingMessages.remove();
                manager.handleMessage(triple.getLeft(), triple.getMiddle(), triple.getRight().booleanValue());
            }
            NetworkMessage.Message message = NetworkMessage.Message.parse(data);
            // Every message, watchdog ones included, resets the sender's idle time to 0. Watchdog
            // messages stop there and are never passed to handleMessage.
            manager.idleMillisByParticipantId.put(senderId, 0);
            if (!(message instanceof NetworkMessage.WatchDog)) {
                // The third argument is the inverse of reliable, so it is true when the message
                // arrived with c_3 other than 1.
                manager.handleMessage(senderId, message, !reliable);
            }
        }
    }

    @Override
    public final void a(Room room) {
        roomId = room.b();
        System.out.println("onConnectedToRoom()");
    }

    @Override
    public final void setLobbyScreen(OnlineLobbyScreen onlineLobbyScreen) {
        lobbyScreen = onlineLobbyScreen;
    }

    @Override
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public final void signIn(Runnable callback) {
        signInCallback = callback;

        System.out.println("AndroidGoogleServices: signIn()");

        try {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    com.google.a.a.a.a helper = gameHelper;
                    helper.b("beginUserInitiatedSignIn: resetting attempt count.");
                    SharedPreferences.Editor editor = helper.f.getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).edit();
                    editor.putInt("KEY_SIGN_IN_CANCELLATIONS", 0);
                    editor.commit();
                    helper.d = false;
                    helper.l = true;
                    if (helper.j.d()) {
                        com.google.a.a.a.a.c("beginUserInitiatedSignIn() called when already connected. Calling listener directly to notify of success.");
                        helper.a(true);
                    } else if (helper.b_3) {
                        com.google.a.a.a.a.c("beginUserInitiatedSignIn() called when already connecting. Be patient! You can only call this method after you get an onSignInSucceeded() or onSignInFailed() callback. Suggestion: disable the sign-in button on startup and also when it's clicked, and re-enable when you get the callback.");
                    } else {
                        helper.b("Starting USER-INITIATED sign-in flow.");
                        helper.m = true;
                        if (helper.n != null) {
                            helper.b("beginUserInitiatedSignIn: continuing pending sign-in flow.");
                            helper.b_3 = true;
                            helper.d();
                        } else {
                            helper.b("beginUserInitiatedSignIn: starting new sign-in flow.");
                            helper.b_3 = true;
                            helper.b();
                        }
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("AndroidGoogleServices: signIn() failed: " + e.getMessage());
        }
    }

    @Override
    public final void signOut() {
        System.out.println("AndroidGoogleServices: signOut()");

        try {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    com.google.a.a.a.a helper = gameHelper;
                    if (!helper.j.d()) {
                        helper.b("signOut: was already disconnected, ignoring.");
                    } else {
                        if ((helper.k & 2) != 0) {
                            helper.b("Clearing default account on PlusClient.");
                            com.google.android.gms.plus.c.g.a(helper.j);
                        }
                        if ((helper.k & 1) != 0) {
                            helper.b("Signing out from the Google API Client.");
                            com.google.android.gms.games.b.b(helper.j);
                        }
                        helper.b("Disconnecting client.");
                        helper.l = false;
                        helper.b_3 = false;
                        helper.j.c();
                    }
                }
            });
        } catch (Exception e) {
            System.out.println("AndroidGoogleServices: signOut() failed: " + e.getMessage());
        }
    }

    @Override
    public final void share() {
        String shareMessage = game.localize("ShareMessage");
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Link to Ludo");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " https://play.google.com/store/apps/details?id=com.norvofen.ludo");
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    @Override
    public final void showToast(String str) {
        final String message = str;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final void showDialog(String str, String str2, String str3, String str4, boolean bool, PlatformServices.DialogCallback dialogCallback) {
        final String title = str;
        final String message = str2;
        final String positiveButton = str3;
        final String negativeButton = str4;
        final Boolean cancelable = bool;
        final PlatformServices.DialogCallback callback = dialogCallback;
        final AndroidLauncher launcher = this;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
                builder.setTitle(title);
                builder
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    });

                if (negativeButton != null) {
                    builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int id) {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public final boolean isSignedIn() {
        System.out.println("AndroidGoogleServices: isSignedIn()");
        com.google.a.a.a.a helper = gameHelper;
        return helper.j != null && helper.j.d();
    }

    @Override
    public final boolean isConnecting() {
        System.out.println("AndroidGoogleServices: isConnecting()");
        return gameHelper.b_3;
    }

    /**
     * Sends one unreliable payload within roomId to every entry in otherParticipants, addressed by
     * participant id. Nothing is sent, only logged, when gameHelper.a().d() is false.
     */
    public final void sendUnreliableMessage(byte[] message) {
        if (!gameHelper.a().d()) {
            System.out.println("Sending unreliable message failed. ApiClient not connected.");
        } else {
            List<String> participantStr = new LinkedList<String>();
            for (Participant p : otherParticipants) {
                participantStr.add(p.i());
            }
            com.google.android.gms.games.b.m.a(gameHelper.a(), message, roomId, participantStr);
        }
    }

    /**
     * Sends to one participant unless the id equals myParticipantId, in which case it silently
     * does nothing. participantId must be non-null because equals is called on it.
     */
    public final void sendReliableMessage(String participantId, byte[] message) {
        if (!gameHelper.a().d()) {
            System.out.println("Sending reliable message failed. ApiClient not connected.");
        } else {
            if (!participantId.equals(myParticipantId)) {
                com.google.android.gms.games.b.m.a(gameHelper.a(), this, message, roomId, participantId);
            }
        }
    }

    /**
     * Linear scan of participants by id. Returns null when nothing matches; id must be non-null
     * because equals is called on it.
     */
    public final Participant findParticipant(String id) {
        for (Participant p : participants) {
            if (id.equals(p.i())) return p;
        }
        return null;
    }

    /**
     * Request codes are shared with the launches below: 9001 for sign-in resolution, 10001 from
     * showSelectPlayers, 10000 from showInvitationInbox, and 10002 from onRoomCreated and b(int, Room).
     * Changing one side means changing the other.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);

        // sign-in resolution handling of the game helper
        com.google.a.a.a.a helper = gameHelper;
        // This first block runs for every request code, but only 9001 changes any state. Other
        // codes fall through to the game's own cases below it.
        helper.b(new StringBuilder("onActivityResult: req=").append(requestCode == 9001 ? "RC_RESOLVE" : String.valueOf(requestCode))
            .append(", resp=").append(com.google.a.a.a.b.a(responseCode)).toString());
        if (requestCode != 9001) {
            helper.b("onActivityResult: request code not meant for us. Ignoring.");
        } else {
            helper.c_3 = false;
            if (!helper.b_3) {
                helper.b("onActivityResult: ignoring because we are not connecting.");
            } else if (responseCode == -1) {
                helper.b("onAR: Resolution was RESULT_OK, so connecting current client again.");
                helper.b();
            } else if (responseCode == 10001) {
                helper.b("onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
                helper.b();
            } else if (responseCode == 0) {
                // 0 is RESULT_CANCELED, so the connection flags are cleared, l included. That
                // stops onStart from reconnecting until signIn sets l again.
                helper.b("onAR: Got a cancellation result, so disconnecting.");
                helper.d = true;
                helper.l = false;
                helper.m = false;
                helper.o = null;
                helper.b_3 = false;
                helper.j.c();
                // Both reads return the same stored count, so the log shows n --> n+1. For
                // example, 2 stored cancellations become 3. signIn resets the count to 0.
                int previousCancellations = helper.c();
                int cancellations = helper.c();
                SharedPreferences.Editor editor = helper.f.getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).edit();
                editor.putInt("KEY_SIGN_IN_CANCELLATIONS", cancellations + 1);
                editor.commit();
                helper.b("onAR: # of cancellations " + previousCancellations + " --> " + (cancellations + 1) + ", max " + helper.w);
                helper.a(false);
            } else {
                // Any other code is reported as a failure built from helper.n.c and the response
                // code.
                helper.b("onAR: responseCode=" + com.google.a.a.a.b.a(responseCode) + ", so giving up.");
                helper.a(new com.google.a.a.a.a.b(helper.n.c, responseCode));
            }
        }

        System.out.println("onActivityResult");

        // Player-picker result. A cancel hides the loading indicator and returns before intent is
        // read.
        if (requestCode == 10001) {
            System.out.println("onActivityResult RC_SELECT_PLAYERS");
            if (responseCode != -1) {
                System.out.println("AndroidGoogleServices: select players UI cancelled " + responseCode);
                lobbyScreen.hideLoading();
                return;
            }
            Bundle extras = intent.getExtras();
            ArrayList<String> invitees = intent.getStringArrayListExtra("players");
            int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);

            int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);
            Bundle autoMatchCriteria = null;
            // Auto-match criteria are attached only when at least one auto-match slot was asked
            // for. For example, min 1 and max 2 with one invitee builds criteria from (1, 2, 0L),
            // while min 0 creates a room with the invitees alone.
            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = com.google.android.gms.games.multiplayer.realtime.d.a(minAutoMatchPlayers,
                    maxAutoMatchPlayers, 0L);
            }
            com.google.android.gms.games.multiplayer.realtime.d.a roomConfigBuilder = newRoomConfigBuilder();
            com.google.android.gms.common.internal.c.a(invitees);
            roomConfigBuilder.f.addAll(invitees);
            if (autoMatchCriteria != null) {
                roomConfigBuilder.g = autoMatchCriteria;
            }
            com.google.android.gms.games.multiplayer.realtime.d roomConfig = roomConfigBuilder.a();

            com.google.android.gms.games.b.m.a(gameHelper.a(), roomConfig);
            // The screen stays on from here while the room is created. A room failure callback or
            // a waiting-room cancel clears it again.
            keepScreenOn();
            System.out.println("handleSelectPlayersResult()");
        } else if (requestCode == 10000) {
            System.out.println("onActivityResult RC_INVITATION_INBOX");

            lobbyScreen.hideLoading();
            if (responseCode != Activity.RESULT_OK) {
                System.out.println("AndroidGoogleServices: invitation inbox UI cancelled " + responseCode);
                return;
            } else {
                System.out.println("AndroidGoogleServices: invitation inbox UI succeeded");
            }
            Invitation invitation = intent.getExtras().getParcelable("invitation");
            lobbyScreen.showLoading();
            acceptInvitation(invitation.c());
            System.out.println("handleInvitationInboxResult()");
        } else if (requestCode == 10002) {
            System.out.println("onActivityResult RC_WAITING ROOM");
            lobbyScreen.showLoading();
            if (responseCode == Activity.RESULT_OK) {
                System.out.println("ANNOUNCE waiting room result ok");
                System.out.println("ANNOUNCE now changing screen");
                // getHost in this class returns multiPlayerManager, which c(int, Room) creates
                // once the room connects, so negotiation runs on the manager for the current room.
                game.components.host = game.components.platform.getHost();
                game.components.host.setOnNegotiationDone(new NegotiationListener(game));
                game.components.host.negotiate();
                System.out.println("negotiate() return");
            } else if (responseCode == Activity.RESULT_CANCELED) {
                // Leaving needs roomId, which onRoomCreated, onJoinedRoom and a(Room) store. When the
                // client is not connected, no leave call is made, but the screen flag is still cleared.
                if (gameHelper.a().d()) {
                    com.google.android.gms.games.b.m.a(gameHelper.a(), this, roomId);
                }
                clearKeepScreenOn();
                lobbyScreen.hideLoading();
            } else if (responseCode == 10005) {
                if (gameHelper.a().d()) {
                    com.google.android.gms.games.b.m.a(gameHelper.a(), this, roomId);
                }
                clearKeepScreenOn();
                lobbyScreen.hideLoading();
            }
            System.out.println("handleWaitingRoomResult()");
        }
    }

    /**
     * Sends the same payload reliably to each participant except this device, one
     * sendReliableMessage call per participant. The connection test made here is repeated inside
     * each call.
     */
    public void broadcastReliableMessage(byte[] message) {
        if (!gameHelper.a().d()) {
            System.out.println("Sending reliable message failed. ApiClient not connected.");
        } else {
            for (Participant p : participants) {
                if (!p.i().equals(myParticipantId)) {
                    sendReliableMessage(p.i(), message);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameHelper = new com.google.a.a.a.a(this);
        gameHelper.q = false;
        gameHelper.b("Forcing mConnectOnStart=true");
        gameHelper.l = true;
        // w is also the max printed in the cancellation log line of onActivityResult.
        gameHelper.w = 0;
        analytics = fv.a(this).g_2;

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // numSamples asks libGDX for multisample antialiasing with 3 samples.
        config.numSamples = 3;
        game = new LudoGame(this);
        initialize(game, config);

        // set up the game helper and build its API client for the requested clients
        com.google.a.a.a.a helper = gameHelper;
        if (helper.a) {
            com.google.a.a.a.a.d("GameHelper: you cannot call GameHelper.setup() more than once!");
            throw new IllegalStateException("GameHelper: you cannot call GameHelper.setup() more than once!");
        }
        helper.v = this;
        helper.b("Setup: requested clients: " + helper.k);
        // A builder is created here only when none was prepared earlier. Either way it becomes j
        // below and is discarded, and a is set so a second setup fails.
        if (helper.g == null) {
            if (helper.a) {
                com.google.a.a.a.a.d("GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
                throw new IllegalStateException("GameHelper: you called GameHelper.createApiClientBuilder() after calling setup. You can only get a client builder BEFORE performing setup.");
            }
            c.a builder = new c.a(helper.e, helper, helper);
            // helper.k is a bit set: 1 adds the games API with its scopes, 2 the plus APIs, and 8
            // the drive APIs. signOut reads the same bits 1 and 2.
            if ((helper.k & 1) != 0) {
                com.google.android.gms.common.api.a api = com.google.android.gms.games.b.c_3;
                com.google.android.gms.games.b.c gamesOptions = helper.h;
                com.google.android.gms.common.internal.c.a(api, "Api must not be null");
                com.google.android.gms.common.internal.c.a(gamesOptions, "Null options are not permitted for this Api");
                builder.c_3.put(api, gamesOptions);
                List list = api.a.b();
                builder.b_3.addAll(list);
                builder.a.addAll(list);
                builder.a(com.google.android.gms.games.b.b_3);
            }
            if ((helper.k & 2) != 0) {
                builder.a(com.google.android.gms.plus.c.c_3);
                builder.a(com.google.android.gms.plus.c.d);
            }
            if ((helper.k & 8) != 0) {
                builder.a(com.google.android.gms.drive.a.c);
                builder.a((com.google.android.gms.common.api.a) com.google.android.gms.drive.a.f);
            }
            helper.g = builder;
        }
        helper.j = helper.g.b();
        helper.g = null;
        helper.a = true;

        gameHelper.a().a(this);
    }

    @Override
    public final GameContext2 getHost() {
        return multiPlayerManager;
    }

    @Override
    public final AchievementListener getAchievements() {
        return new AchievementReporter(gameHelper.a(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.a.a.a.a helper = gameHelper;
        helper.e = this;
        helper.f = getApplicationContext();
        helper.b("onStart");
        helper.a("onStart");
        if (helper.l) {
            if (helper.j.d()) {
                Log.w("GameHelper", "GameHelper: client was already connected on onStart()");
            } else {
                helper.b("Connecting client.");
                helper.b_3 = true;
                helper.j.b();
            }
        } else {
            helper.b("Not attempting to connect becase mConnectOnStart=false");
            helper.b("Instead, reporting a sign-in failure.");
            helper.r.postDelayed(new a$1(helper), 1000L);
        }
        Log.d("AndroidLauncher", "Game Activity Started");
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.a.a.a.a helper = gameHelper;
        helper.b("onStop");
        helper.a("onStop");
        if (helper.j.d()) {
            helper.b("Disconnecting client due to onStop");
            helper.j.c();
        } else {
            helper.b("Client already disconnected when we got onStop.");
        }
        helper.b_3 = false;
        helper.c_3 = false;
        helper.e = null;
        Log.d("AndroidLauncher", "Game Activity Stopped");
        endGame(false);
    }

    @Override
    public final void endGame(boolean exitingApp) {

        if (!inMultiplayerGame) {
            Log.w("endGame", "Cant end a game when not playing");
            return;
        }

        inMultiplayerGame = false;

        if (gameHelper.a().d()) {
            Log.i("endGame", "leaving multiplayer room");
            com.google.android.gms.games.b.m.a(gameHelper.a(), this, roomId);
        } else {
            Log.i("endGame", "ApiClient not connected");
        }

        AndroidMultiPlayerManager manager = multiPlayerManager;
        manager.watchDogSendTask.cancel();
        manager.watchDogCheckTask.cancel();
        manager.timer.cancel();
        // Iterator.remove lets each listener be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<GameListeners.SessionListener> iterator = manager.sessionListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSessionEnded(manager);
            iterator.remove();
        }
        manager.gameListener = null;

        clearKeepScreenOn();

        // With exitingApp false, the lobby is restored. setScreen runs before the game screen is
        // disposed, so the disposed screen is never the active one, and nulling the reference
        // keeps it from being disposed twice.
        if (!exitingApp) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Timer.post(new Timer.Task() {
                        @Override
                        public final void run() {
                            game.setScreen(lobbyScreen);
                            if (game.components.gameScreen != null) {
                                game.components.gameScreen.dispose();
                                game.components.gameScreen = null;
                            }
                            lobbyScreen.hideLoading();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void restartApp() {
        Intent mStartActivity = new Intent(this, getClass());
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
            PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public final void onInvitationAccepted(String id) {
        lobbyScreen.showLoading();
        gameHelper.s = null;
        acceptInvitation(id);
    }

    @Override
    public final void c() {
        System.out.println("onPeerInvitedToRoom()");
    }

    @Override
    public final void d() {
        System.out.println("onPeerDeclined()");
    }

    @Override
    public final void e() {
        System.out.println("onPeerJoined()");
    }

    @Override
    public final void f() {
        System.out.println("onPeerLeft()");
    }

    @Override
    public final void g() {
        System.out.println("onDisconnectedFromRoom()");
        showToast(game.localize("OpponentLeft"));
        endGame(false);
    }

    @Override
    public final void h() {
        System.out.println("onPeersDisconnected()");
    }

    @Override
    public final void i() {
        System.out.println("onP2PConnected()");
    }

    @Override
    public final void j() {
        System.out.println("onP2PDisconnected()");
    }

    @Override
    public final void k() {
        if (signInCallback != null) {
            signInCallback.run();
        }
        signInCallback = null;
        com.google.a.a.a.a helper = gameHelper;
        if (!helper.j.d()) {
            Log.w("GameHelper",
                "Warning: getInvitation() should only be called when signed in, that is, after getting onSignInSuceeded()");
        }
        Invitation invitation = helper.s;
        System.out.println("On signin succeed");
        if (invitation != null) {
            System.out.println("Accepting invite");
            game.invitationPending = true;
            game.invitationId = invitation.c();
            game.invitationCallback = this;
        }
        com.google.android.gms.games.b.k.a(gameHelper.a(), this);
    }

    @Override
    public final void b() {
        System.out.println("onRoomAutoMatching()");
    }

    @Override
    public final void b(int statusCode) {
        System.out.println("onLeftRoom()");
        // The screen flag is cleared here only when leaving fails. endGame clears it on the
        // normal path.
        if (statusCode != 0) {
            clearKeepScreenOn();
            System.out.println("AndroidGoogleServices.onLeftRoom(): Error");
        }
    }

    @Override
    public final void b(Room room) {
        System.out.println("onPeersConnected()");
        if (!inMultiplayerGame) {
            for (Participant p : room.i()) {
                p.e();
            }
        }
    }

    /**
     * Counterpart of clearKeepScreenOn, posted to the UI thread. It is called when a room is being
     * created and when a(Bundle) finds an invitation.
     */
    public final void keepScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public void c(int statusCode, Room room) {
        if (statusCode != 0) {
            clearKeepScreenOn();
            showToast(game.localize("ErrorConnectingToRoom"));
            lobbyScreen.hideLoading();
            System.out.println("AndroidGoogleServices.onRoomConnected(): Error");
        } else {
            participants = room.i();
            otherParticipants = new LinkedList<Participant>();
            myParticipantId = room.a(com.google.android.gms.games.b.o.a(gameHelper.a()));
            String lowestId = myParticipantId;
            for (Participant p : participants) {
                // String.compareTo orders by UTF-16 code units, so "p_10" sorts before "p_9".
                // Every device gets the same winner because each compares the same ids.
                if (p.i().compareTo(lowestId) < 0) {
                    lowestId = p.i();
                }
                if (!p.i().equals(myParticipantId)) {
                    otherParticipants.add(p);
                }
            }
            coordinatorId = lowestId;
            isCoordinator = lowestId.equals(myParticipantId);
            if (isCoordinator) {
                System.out.println("I'm coordinator YAY");
            } else {
                System.out.println("I'm no coordinator SRY");
            }
            System.out.println("onRoomConnected(), my id is " + myParticipantId);
            multiPlayerManager = new AndroidMultiPlayerManager(gameHelper.a(), this);
            inMultiplayerGame = true;
        }
    }

    @Override
    public void b(int statusCode, Room room) {
        System.out.println("onJoinedRoom()");
        if (statusCode != 0) {
            clearKeepScreenOn();
            System.out.println("AndroidGoogleServices.onJoinedRoom(): Error :");
            System.out.println(com.google.android.gms.games.d.b(statusCode));
            showToast(game.localize("ErrorJoiningRoom"));
            lobbyScreen.hideLoading();
            return;
        }
        roomId = room.b();
        Intent i = com.google.android.gms.games.b.m.a(gameHelper.a(), room);
        startActivityForResult(i, 10002);
    }

    @Override
    public void showSelectPlayers() {
        if (!gameHelper.a().d()) {
            showToast(game.localize("Disconnected"));
        } else {
            Intent intent = com.google.android.gms.games.b.m.a(
                gameHelper.a()
            );
            lobbyScreen.showLoading();
            startActivityForResult(intent, 10001);
        }
    }

    @Override
    public final void showInvitationInbox() {
        if (!gameHelper.a().d()) {
            showToast(game.localize("Disconnected"));
        } else {
            Intent intent = com.google.android.gms.games.b.k.a(
                gameHelper.a()
            );
            lobbyScreen.showLoading();
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    public void startQuickGame() {
        if (!gameHelper.a().d()) {
            showToast(game.localize("Disconnected"));
        } else {
            Bundle autoMatchCriteria = com.google.android.gms.games.multiplayer.realtime.d.a(1, 1, 0L);
            com.google.android.gms.games.multiplayer.realtime.d.a roomConfigBuilder = newRoomConfigBuilder();
            roomConfigBuilder.g = autoMatchCriteria;
            com.google.android.gms.games.multiplayer.realtime.d roomConfig = roomConfigBuilder.a();
            com.google.android.gms.games.b.m.a(gameHelper.a(), roomConfig);
            keepScreenOn();
            lobbyScreen.showLoading();
            System.out.println("startQuickGame()");
        }
    }
}
