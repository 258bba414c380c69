/*
 * Runs a loopback room server that speaks one text line per message: each connection must open
 * with HELLO, gets a WELCOME reply, and has every later request handled under the server's lock,
 * so the shared maps of players, rooms, invitations and achievement counts change one request at a
 * time. CREATE with no invitees and a positive minimum reuses an unconnected room that has the
 * same min:max:mask criteria and free space; otherwise it opens a room sized one plus the invitees
 * plus the minimum and sends each invitee an INVITATION. Once a room's members reach its capacity,
 * every member gets CONNECTED_TO_ROOM and then ROOM_CONNECTED. On LEAVE, SIGNOUT or a dropped
 * connection the player leaves each room it is in, and a room left empty, or a connected room that
 * falls below two members, is dropped together with its pending invitations.
 */
package playgames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games service: a small room server on loopback, one text line per message
 * (see Wire). It keeps the signed-in players, rooms, invitations and achievements. Quick play puts
 * players waiting with the same auto-match criteria into one room; a room with invitees sends each
 * one an invitation. Once every participant is in, each gets "connected to room" and then "room
 * connected". It relays room messages to the participants named, answers reliable sends, and tells
 * the others when a participant leaves. Start: java -cp target/classes playgames.Server PORT.
 */
public final class Server {

    static final class Player {
        final String id;
        final String name;
        final PrintWriter out;

        Player(String id, String name, PrintWriter out) {
            this.id = id;
            this.name = name;
            this.out = out;
        }
    }

    static final class Room {
        final String id;
        final List<String[]> members = new ArrayList<>(); // participant id, player id, name
        final List<String> invitees = new ArrayList<>();
        final String criteria;
        final int capacity;
        boolean connected;
        int nextParticipant = 1;

        Room(String id, String criteria, int capacity) {
            this.id = id;
            this.criteria = criteria;
            this.capacity = capacity;
        }

        String add(Player player) {
            String participantId = "p_" + nextParticipant++;
            members.add(new String[]{participantId, player.id, player.name});
            return participantId;
        }

        String[] member(String playerId) {
            for (String[] member : members) if (member[1].equals(playerId)) return member;
            return null;
        }

        String text() {
            StringBuilder text = new StringBuilder(id);
            for (int i = 0; i < members.size(); i++) {
                String[] member = members.get(i);
                text.append(i == 0 ? ' ' : ',').append(member[0]).append(':').append(member[1]).append(':').append(Wire.encode(member[2]));
            }
            return text.toString();
        }
    }

    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, String[]> invitations = new LinkedHashMap<>(); // id -> room id, inviter participant id, inviter name, invitee player id
    private final Map<String, Map<String, Integer>> achievements = new HashMap<>();
    private final PrintWriter log;
    private int nextRoom = 1;
    private int nextInvitation = 1;

    public Server(PrintWriter log) {
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("ludo.playgames.port", "0"));
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        PrintWriter log = new PrintWriter(System.out, true);
        log.println("Play Games stand-in listening on " + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort());
        new Server(log).serve(socket);
    }

    /** Accepts players until the socket closes. */
    public void serve(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                Thread thread = new Thread(() -> talk(connection), "player " + connection.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket connection) {
        Player player = null;
        try (Socket socket = connection;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] word = line.split(" ");
                if (player == null) {
                    if (!word[0].equals("HELLO")) return;
                    player = new Player(word[1], Wire.decode(word[2]), out);
                    synchronized (this) {
                        players.put(player.id, player);
                        log.println("signed in: " + player.id + " (" + player.name + ")");
                    }
                    out.println("WELCOME " + player.id);
                } else if (word[0].equals("SIGNOUT")) {
                    break;
                } else {
                    synchronized (this) {
                        handle(player, word);
                    }
                }
            }
        } catch (IOException e) {
            // the player's connection ended
        } finally {
            if (player != null) {
                synchronized (this) {
                    for (Room room : new ArrayList<>(rooms.values())) if (room.member(player.id) != null) leave(player, room);
                    players.remove(player.id);
                    log.println("signed out: " + player.id);
                }
            }
        }
    }

    private void send(String playerId, String line) {
        Player player = players.get(playerId);
        if (player != null) player.out.println(line);
    }

    private void handle(Player player, String[] word) {
        switch (word[0]) {
            case "CREATE": {
                int min = Integer.parseInt(word[1]);
                int max = Integer.parseInt(word[2]);
                List<String> invitees = word[4].equals("-") ? new ArrayList<>() : List.of(word[4].split(","));
                String criteria = min + ":" + max + ":" + word[3];
                Room room = null;
                if (invitees.isEmpty() && min > 0) {
                    for (Room waiting : rooms.values()) {
                        if (!waiting.connected && waiting.criteria.equals(criteria) && waiting.invitees.isEmpty()
                                && waiting.members.size() < waiting.capacity && waiting.member(player.id) == null) room = waiting;
                    }
                }
                if (room == null) {
                    room = new Room("room_" + nextRoom++, criteria, 1 + invitees.size() + min);
                    room.invitees.addAll(invitees);
                    rooms.put(room.id, room);
                }
                String participantId = room.add(player);
                log.println(player.id + " is in " + room.id + " as " + participantId);
                send(player.id, "ROOM_CREATED 0 " + room.text());
                for (String invitee : invitees) {
                    String invitationId = "inv_" + nextInvitation++;
                    invitations.put(invitationId, new String[]{room.id, participantId, player.name, invitee});
                    log.println(player.id + " invites " + invitee + " (" + invitationId + ")");
                    send(invitee, "INVITATION " + invitationId + " " + participantId + " " + Wire.encode(player.name));
                }
                peers(room, player.id, "PEER_JOINED");
                connectIfFull(room);
                break;
            }
            case "JOIN": {
                String[] invitation = invitations.remove(word[1]);
                Room room = invitation == null ? null : rooms.get(invitation[0]);
                if (room == null) {
                    send(player.id, "JOINED_ROOM 6004 -");
                    break;
                }
                room.invitees.remove(player.id);
                room.add(player);
                log.println(player.id + " joined " + room.id);
                send(player.id, "JOINED_ROOM 0 " + room.text());
                peers(room, player.id, "PEER_JOINED");
                connectIfFull(room);
                break;
            }
            case "DECLINE": {
                String[] invitation = invitations.remove(word[1]);
                Room room = invitation == null ? null : rooms.get(invitation[0]);
                if (room != null) {
                    room.invitees.remove(player.id);
                    log.println(player.id + " declined " + room.id);
                    peers(room, player.id, "PEER_DECLINED");
                }
                break;
            }
            case "LEAVE": {
                Room room = rooms.get(word[1]);
                if (room != null && room.member(player.id) != null) leave(player, room);
                send(player.id, "LEFT_ROOM 0 " + word[1]);
                break;
            }
            case "SEND": {
                Room room = rooms.get(word[1]);
                String[] sender = room == null ? null : room.member(player.id);
                int status = 0;
                for (String participantId : word[4].split(",")) {
                    String[] recipient = null;
                    if (room != null) for (String[] member : room.members) if (member[0].equals(participantId)) recipient = member;
                    if (sender == null || recipient == null) status = 7001;
                    else send(recipient[1], "MESSAGE " + sender[0] + " " + word[2] + " " + word[5]);
                }
                if (word[2].equals("1")) send(player.id, "SENT " + status + " " + word[3]);
                break;
            }
            case "INVITATIONS": {
                StringBuilder list = new StringBuilder("INVITATIONS");
                for (Map.Entry<String, String[]> invitation : invitations.entrySet()) {
                    String[] value = invitation.getValue();
                    if (value[3].equals(player.id)) list.append(' ').append(invitation.getKey()).append(':').append(value[1]).append(':').append(Wire.encode(value[2]));
                }
                send(player.id, list.toString());
                break;
            }
            case "UNLOCK":
            case "INCREMENT": {
                Map<String, Integer> own = achievements.computeIfAbsent(player.id, id -> new LinkedHashMap<>());
                // UNLOCK and INCREMENT both add exactly one to the stored count, whatever else the
                // line carries, whereas the Play Games increment call takes a step count and
                // unlocking sets a state rather than counting.
                int steps = own.merge(word[1], 1, Integer::sum);
                log.println("achievement: " + player.id + (word[0].equals("UNLOCK") ? " unlocked " + word[1] : " incremented " + word[1] + " to " + steps));
                break;
            }
            default:
                log.println("unknown request from " + player.id + ": " + String.join(" ", word));
        }
    }

    private void peers(Room room, String playerId, String line) {
        for (String[] member : room.members) if (!member[1].equals(playerId)) send(member[1], line + " " + room.id);
    }

    private void connectIfFull(Room room) {
        if (room.connected || room.members.size() < room.capacity) return;
        room.connected = true;
        log.println(room.id + " connected: " + room.text());
        for (String[] member : room.members) send(member[1], "CONNECTED_TO_ROOM " + room.text());
        for (String[] member : room.members) send(member[1], "ROOM_CONNECTED 0 " + room.text());
    }

    private void leave(Player player, Room room) {
        room.members.remove(room.member(player.id));
        log.println(player.id + " left " + room.id);
        peers(room, player.id, "PEER_LEFT");
        if (room.connected && room.members.size() < 2) {
            for (String[] member : room.members) send(member[1], "DISCONNECTED_FROM_ROOM " + room.id);
        }
        if (room.members.isEmpty() || room.connected && room.members.size() < 2) {
            rooms.remove(room.id);
            invitations.values().removeIf(invitation -> invitation[0].equals(room.id));
        }
    }
}
