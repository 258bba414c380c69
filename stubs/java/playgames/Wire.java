package playgames;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Play Games stand-in: the text that client and server exchange, one line per message,
 * words separated by spaces. Names are URL-encoded; payloads are Base64; a room is its id and then
 * its participants as participantId:playerId:name, comma separated.
 */
public final class Wire {
    public static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** A room as the server sends it, from word[from] on. */
    public static Room room(String[] word, int from) {
        List<Participant> participants = new ArrayList<>();
        Map<String, String> participantIdByPlayerId = new HashMap<>();
        if (word.length > from + 1) {
            for (String member : word[from + 1].split(",")) {
                String[] part = member.split(":");
                participants.add(new Participant(part[0], decode(part[2]), true));
                participantIdByPlayerId.put(part[1], part[0]);
            }
        }
        return new Room(word[from], participants, participantIdByPlayerId);
    }
}
