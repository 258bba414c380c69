package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.e;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import playgames.Wire;

/**
 * Stand-in for the Play services API client under the short name the launcher calls. Connecting
 * signs in to the Play Games stand-in server (playgames.Server) named by the setting
 * ludo.playgames; with no server the connection fails, and the failure reaches the failed listener
 * on the main thread. Server messages reach their listeners on the main thread.
 */
public class c {

    /** Connection callbacks: a(Bundle) connected, a(int) suspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Connection failed listener. */
    public interface c_2 {
        void b(int errorCode);
    }

    /** Client builder. */
    public static class a {
        public final Map<com.google.android.gms.common.api.a, Object> c_3 = new HashMap<>();
        public final Set<Object> b_3 = new LinkedHashSet<>();
        public final List<Object> a = new ArrayList<>();
        private final b callbacks;
        private final c_2 failedListener;

        public a(Context context, b callbacks, c_2 failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /** Adds an API or a scope. */
        public final a a(Object apiOrScope) {
            a.add(apiOrScope);
            return this;
        }

        /** Builds the client. */
        public final c b() {
            return new c(callbacks, failedListener);
        }
    }

    /** Error code of a failed network connection. */
    public static final int NETWORK_ERROR = 7;

    private final List<b> connectionCallbacks = new ArrayList<>();
    private final c_2 failedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private Socket socket;
    private PrintWriter out;
    private final BlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    private final Map<Integer, com.google.android.gms.games.multiplayer.realtime.b.a> reliableCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger nextToken = new AtomicInteger(1);
    private volatile com.google.android.gms.games.multiplayer.realtime.d room;
    private volatile com.google.android.gms.games.multiplayer.realtime.h leaveListener;
    private volatile e invitationListener;
    private volatile String connectedRoom;

    c(b callbacks, c_2 failedListener) {
        this.connectionCallbacks.add(callbacks);
        this.failedListener = failedListener;
    }

    /** Adds connection callbacks. */
    public final void a(b callbacks) {
        connectionCallbacks.add(callbacks);
    }

    /** Connected. */
    public final boolean d() {
        return connected;
    }

    /** The signed-in player's id, from the setting ludo.player.id. */
    public final String playerId() {
        return System.getProperty("ludo.player.id", "player");
    }

    /**
     * Connects to the server at the setting ludo.playgames (host:port) and signs in as the player
     * ludo.player.id, named ludo.player.name.
     */
    public final void b() {
        final String server = System.getProperty("ludo.playgames");
        Thread connect = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader in;
                Socket socket;
                try {
                    if (server == null) throw new IOException("no Play Games server set");
                    int colon = server.lastIndexOf(':');
                    socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                    out.println("HELLO " + playerId() + " " + Wire.encode(System.getProperty("ludo.player.name", playerId())));
                    if (!String.valueOf(in.readLine()).startsWith("WELCOME")) throw new IOException("refused");
                    c.this.socket = socket;
                    c.this.out = out;
                    connected = true;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            for (b callbacks : new ArrayList<>(connectionCallbacks)) callbacks.a((Bundle) null);
                        }
                    });
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            failedListener.b(NETWORK_ERROR);
                        }
                    });
                    return;
                }
                try {
                    read(in);
                } catch (IOException e) {
                    // the connection broke or was closed
                }
                lost(socket);
            }
        }, "Play Games client");
        connect.setDaemon(true);
        connect.start();
    }

    private void read(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            final String[] word = line.split(" ");
            if (word[0].equals("INVITATIONS")) {
                replies.add(word);
                continue;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(word);
                }
            });
        }
    }

    /** The connection to the server ended; unless it was closed here, the connection is suspended. */
    private void lost(Socket closed) {
        if (connected && socket == closed) {
            connected = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (b callbacks : new ArrayList<>(connectionCallbacks)) callbacks.a(1);
                }
            });
        }
    }

    /** Hands a server message to the listener it is meant for, on the main thread. */
    private void dispatch(String[] word) {
        com.google.android.gms.games.multiplayer.realtime.d room = this.room;
        switch (word[0]) {
            case "ROOM_CREATED":
                room.updateListener.a(Integer.parseInt(word[1]), Wire.room(word, 2));
                break;
            case "JOINED_ROOM":
                room.updateListener.b(Integer.parseInt(word[1]), Wire.room(word, 2));
                break;
            case "CONNECTED_TO_ROOM":
                room.statusListener.a(Wire.room(word, 1));
                room.statusListener.b(Wire.room(word, 1));
                break;
            case "ROOM_CONNECTED":
                room.updateListener.c(Integer.parseInt(word[1]), Wire.room(word, 2));
                connectedRoom = word[2];
                break;
            case "PEER_JOINED":
                room.statusListener.e();
                break;
            case "PEER_DECLINED":
                room.statusListener.d();
                break;
            case "PEER_LEFT":
                room.statusListener.f();
                break;
            case "DISCONNECTED_FROM_ROOM":
                room.statusListener.g();
                break;
            case "LEFT_ROOM":
                if (leaveListener != null) leaveListener.b(Integer.parseInt(word[1]));
                break;
            case "MESSAGE":
                room.messageListener.a(new RealTimeMessage(word[1], Base64.getDecoder().decode(word[3]), Integer.parseInt(word[2])));
                break;
            case "SENT":
                com.google.android.gms.games.multiplayer.realtime.b.a callback = reliableCallbacks.remove(Integer.parseInt(word[2]));
                if (callback != null) callback.a(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                break;
            case "INVITATION":
                if (invitationListener != null) invitationListener.a(new Invitation(word[1], new Participant(word[2], Wire.decode(word[3]), false)));
                break;
            default:
                break;
        }
    }

    /** True once every participant of the room is in: the waiting room may then close with OK. */
    public final boolean roomConnected(String roomId) {
        return roomId.equals(connectedRoom);
    }

    /** Sends a request line to the server. */
    public final void send(String line) {
        PrintWriter out = this.out;
        if (out != null) out.println(line);
    }

    /** The room whose listeners get the room callbacks. */
    public final void room(com.google.android.gms.games.multiplayer.realtime.d config) {
        room = config;
    }

    /** The listener told when this player has left a room. */
    public final void leaving(com.google.android.gms.games.multiplayer.realtime.h listener) {
        leaveListener = listener;
    }

    /** A token for a reliable message, whose callback hears how the send ended. */
    public final int token(com.google.android.gms.games.multiplayer.realtime.b.a callback) {
        int token = nextToken.getAndIncrement();
        reliableCallbacks.put(token, callback);
        return token;
    }

    public final void invitations(e listener) {
        invitationListener = listener;
    }

    /** The invitations the server holds for this player. */
    public final ArrayList<Invitation> inbox() {
        send("INVITATIONS");
        ArrayList<Invitation> inbox = new ArrayList<>();
        try {
            String[] word = replies.poll(10, TimeUnit.SECONDS);
            for (int i = 1; word != null && i < word.length; i++) {
                String[] part = word[i].split(":");
                inbox.add(new Invitation(part[0], new Participant(part[1], Wire.decode(part[2]), false)));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return inbox;
    }

    /** Disconnects, which signs out of the server. */
    public final void c() {
        connected = false;
        Socket socket = this.socket;
        this.socket = null;
        this.out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
