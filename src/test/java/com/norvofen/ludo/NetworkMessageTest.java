/*
 * Checks that every online message survives toBytes followed by Message.parse. Each test fills a
 * message, parses its bytes back and compares fields, including values too big for one byte,
 * negative values, booleans both ways and null cutters. Locations are compared by their text form,
 * since Location is checked here through toString.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

/** The online protocol: every message kind survives toBytes and Message.parse. */
public class NetworkMessageTest {

    private static NetworkMessage.Message roundTrip(NetworkMessage.Message message) {
        // Parses the message's own bytes, so the parsed type says which kind was written.
        return NetworkMessage.Message.parse(message.toBytes());
    }

    private static Location location(boolean inHome, boolean inGoalPath, Token.Color block, int region) {
        Location location = new Location();
        location.inHome = inHome;
        location.inGoalPath = inGoalPath;
        location.block = block;
        location.regionIndex = region;
        return location;
    }

    private static void assertSameLocation(Location expected, Location actual) {
        // Compared as text so all four location fields are checked in one assertion.
        assertEquals(expected.toString(), actual.toString());
    }

    private static NetworkMessage.TokenMoveUpdate move(Token.Color color, int id) {
        NetworkMessage.TokenMoveUpdate move = new NetworkMessage.TokenMoveUpdate();
        move.color = color;
        move.id = id;
        // Fixed locations, one on the track and one on the goal path, so the two differ in every
        // field.
        move.previous = location(false, false, Token.Color.RED, 12);
        move.now = location(false, true, Token.Color.BLUE, 4);
        return move;
    }

    @Test
    public void negotiationMessagesRoundTrip() {
        NetworkMessage.Ready ready = new NetworkMessage.Ready();
        // Larger than one byte, so the sequence number needs more than one byte to come back
        // whole.
        ready.seq = 0x1234;
        assertEquals(0x1234, roundTrip(ready).seq);

        NetworkMessage.DeclareSeed seed = new NetworkMessage.DeclareSeed();
        seed.seq = 3;
        // A negative seed must keep its sign.
        seed.seed = -77;
        NetworkMessage.DeclareSeed seedBack = (NetworkMessage.DeclareSeed) roundTrip(seed);
        assertEquals(-77, seedBack.seed);
        assertEquals(3, seedBack.seq);

        NetworkMessage.DeclareAR ar = new NetworkMessage.DeclareAR();
        ar.aspectRatio = 177;
        NetworkMessage.DeclareAR arBack = (NetworkMessage.DeclareAR) roundTrip(ar);
        assertEquals(177, arBack.aspectRatio);
        // ack comes back false when it was never set.
        assertEquals(false, arBack.ack);
        ar.ack = true;
        ar.aspectRatio = 300;
        arBack = (NetworkMessage.DeclareAR) roundTrip(ar);
        assertTrue(arBack.ack);
        // An aspect ratio of 300 is read back as 255.
        assertEquals(255, arBack.aspectRatio);

        NetworkMessage.FlowFeedback feedback = new NetworkMessage.FlowFeedback();
        // A two-byte value must come back unchanged.
        feedback.ack = 0xbeef;
        assertEquals(0xbeef, ((NetworkMessage.FlowFeedback) roundTrip(feedback)).ack);

        assertTrue(roundTrip(new NetworkMessage.WatchDog()) instanceof NetworkMessage.WatchDog);
        // A cut buffer is read as a watchdog rather than failing.
        assertTrue(NetworkMessage.Message.parse(new byte[]{0x03, 0x00}) instanceof NetworkMessage.WatchDog);
    }

    @Test
    public void diceUpdateRoundTrips() {
        NetworkMessage.DiceUpdate update = new NetworkMessage.DiceUpdate();
        // 513 is above one byte, so the check needs both sequence bytes.
        update.seq = 513;
        update.position = new Vector3(1.5f, -2.25f, 30f);
        update.orientation = new Quaternion(0.1f, 0.2f, 0.3f, 0.9f);
        update.rolling = true;
        update.delta = 40;
        NetworkMessage.DiceUpdate back = (NetworkMessage.DiceUpdate) roundTrip(update);
        assertEquals(513, back.seq);
        // Position and orientation compared exactly, so the floats must not lose precision.
        assertEquals(update.position, back.position);
        assertEquals(update.orientation, back.orientation);
        assertTrue(back.rolling);
        assertEquals(40, back.delta);

        update.rolling = false;
        update.delta = 0;
        // The false and zero case, so neither field only ever reads back as set.
        back = (NetworkMessage.DiceUpdate) roundTrip(update);
        assertEquals(false, back.rolling);
        assertEquals(0, back.delta);
    }

    @Test
    public void tokenMoveAndTurnRoundTrip() {
        // The last colour and id 3, at the top of each range.
        NetworkMessage.TokenMoveUpdate move = move(Token.Color.YELLOW, 3);
        move.seq = 9;
        NetworkMessage.TokenMoveUpdate back = (NetworkMessage.TokenMoveUpdate) roundTrip(move);
        assertEquals(Token.Color.YELLOW, back.color);
        assertEquals(3, back.id);
        assertEquals(9, back.seq);
        assertSameLocation(move.previous, back.previous);
        assertSameLocation(move.now, back.now);

        NetworkMessage.TurnUpdate turn = new NetworkMessage.TurnUpdate();
        turn.turn = 3;
        turn.seq = 7;
        NetworkMessage.TurnUpdate turnBack = (NetworkMessage.TurnUpdate) roundTrip(turn);
        assertEquals(3, turnBack.turn);
        assertEquals(7, turnBack.seq);
    }

    @Test
    public void tokenCutRoundTripsWithAndWithoutCutter() {
        NetworkMessage.TokenCutUpdate cut = new NetworkMessage.TokenCutUpdate();
        cut.seq = 11;
        cut.move = move(Token.Color.GREEN, 1);
        // A cut sends the token home, so the new location is in home.
        cut.move.now = location(true, false, Token.Color.GREEN, 2);
        cut.cutterColor = Token.Color.BLUE;
        cut.cutterId = 2;
        NetworkMessage.TokenCutUpdate back = (NetworkMessage.TokenCutUpdate) roundTrip(cut);
        assertEquals(11, back.seq);
        assertEquals(Token.Color.GREEN, back.move.color);
        assertEquals(1, back.move.id);
        assertSameLocation(cut.move.previous, back.move.previous);
        assertSameLocation(cut.move.now, back.move.now);
        assertEquals(Token.Color.BLUE, back.cutterColor);
        assertEquals(2, back.cutterId);

        // With no cutter the colour must come back null and the id must still not shift the move's
        // fields.
        cut.cutterColor = null;
        cut.cutterId = -1;
        back = (NetworkMessage.TokenCutUpdate) roundTrip(cut);
        assertNull(back.cutterColor);
        assertEquals(1, back.move.id);
    }
}
