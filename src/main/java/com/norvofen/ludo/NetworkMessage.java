/*
 * Encodes and decodes the compact binary messages exchanged between players. Each Message subclass
 * writes its own packet in toBytes: byte 0 is a type tag, bytes 1 and 2 carry the low 16 bits of
 * seq (or of ack for FlowFeedback) big-endian, and the rest is either one byte or a FlatBuffers
 * table. Message.parse reads the tag and rebuilds the matching subclass, turning truncated packets
 * and unknown tags into a WatchDog. The base Message.toBytes falls back to Java serialization, and
 * the listener interfaces declare callbacks for decoded messages.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.google.flatbuffers.FlatBufferBuilder;
import com.norvofen.ludo.codec.Flags;
import com.norvofen.ludo.codec.GameTable;
import com.norvofen.ludo.codec.Marker;
import com.norvofen.ludo.codec.Offset;
import com.norvofen.ludo.codec.Region;
import com.norvofen.ludo.codec.TokenTable;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;
import org.apache.commons.lang3.SerializationUtils;

public final class NetworkMessage {
    /**
     * Copies a decoded Flags struct into a new Location; the block byte indexes
     * Token.Color.values(), so it must be an ordinal as written by toBytes.
     */
    private static Location readLocation(Flags flags) {
        Location location = new Location();

        location.inHome = flags.getInHome();
        location.inGoalPath = flags.getInGoalPath();
        location.block = Token.Color.values()[flags.getBlock()];
        location.regionIndex = flags.getRegionIndex();

        return location;
    }

    public interface DiceUpdateListener {
        void onDiceUpdate(DiceUpdate message, RemotePlayer origin);
    }

    public interface MessageListener {
        void onReliableMessage(Message msg);

        void onUnreliableMessage(Message msg);
    }

    public interface FlowFeedbackListener {
        void onFlowFeedback(Player player, FlowFeedback feedback);
    }

    public static class Message implements java.io.Serializable {
        public long seq;

        /**
         * Reading past the array end, or a color byte beyond the enum, raises
         * ArrayIndexOutOfBoundsException, a subclass of the caught type, and yields a WatchDog
         * whose seq stays at its default 0; an empty buffer fails at buffer[0] the same way.
         */
        public static Message parse(byte[] buffer) {
            try {
                return decode(buffer);
            } catch (IndexOutOfBoundsException e) {
                return new WatchDog();
            }
        }

        private static Message decode(byte[] buffer) {
            Message msg;

            // Tags: 0x00 WatchDog, 0x01 FlowFeedback, 0x02 Ready, 0x03 DeclareSeed, 0x04 and 0x05
            // DeclareAR, 0x06 DiceUpdate, 0x07 TokenMoveUpdate, 0x08 TokenCutUpdate, 0x09 to 0x0c
            // TurnUpdate; anything else decodes as WatchDog.
            switch (buffer[0]) {
                case 0x00: {
                    msg = new WatchDog();
                    // Tag 0x00 packets carry nothing after the tag, so seq is marked -1.
                    msg.seq = -1;
                    break;
                }
                case 0x01: {
                    final FlowFeedback obj = new FlowFeedback();
                    msg = obj;
                    obj.seq = -1;
                    // Bytes 1 and 2 hold ack rather than seq, big-endian and unsigned, so bytes
                    // 0x01 0x2c give ack 300.
                    obj.ack = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    break;
                }
                case 0x02: {
                    final Ready obj = new Ready();
                    msg = obj;
                    // The same 16-bit big-endian read is used by every sequenced tag; masking with
                    // 0xff stops sign extension, so bytes 0xff 0xfe give 65534 rather than a
                    // negative number.
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    break;
                }
                case 0x03: {
                    final DeclareSeed obj = new DeclareSeed();
                    msg = obj;
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    // Kept as a signed byte, matching the seed field's type.
                    obj.seed = buffer[3];
                    break;
                }
                case 0x04:
                case 0x05: {
                    final DeclareAR obj = new DeclareAR();
                    msg = obj;
                    // The low bit of the tag is the ack flag: 0x05 gives true, 0x04 false.
                    obj.ack = buffer[0] % 2 == 1;
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    // Read unsigned, so the aspect ratio comes back in 0 to 255.
                    obj.aspectRatio = buffer[3] & 0xff;
                    break;
                }
                case 0x06: {
                    // The FlatBuffers table starts after the three header bytes; wrap sets the
                    // buffer position to 3, where fromBuffer reads the root offset.
                    final GameTable table = GameTable.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final DiceUpdate update = new DiceUpdate();
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);

                    final Vector3 position = new Vector3();
                    final Offset positionX = table.getPosition();
                    final float x = positionX.getX();
                    final Offset positionY = table.getPosition();
                    final float y = positionY.getY();
                    final Offset positionZ = table.getPosition();
                    position.set(x, y, positionZ.getZ());

                    final Quaternion rotation = new Quaternion();
                    final Region orientationX = table.getOrientation();
                    final float rotationX = orientationX.getX();
                    final Region orientationY = table.getOrientation();
                    final float rotationY = orientationY.getY();
                    final Region orientationZ = table.getOrientation();
                    final float rotationZ = orientationZ.getZ();
                    final Region orientationW = table.getOrientation();
                    rotation.set(rotationX, rotationY, rotationZ, orientationW.getW());

                    update.position = position;
                    update.orientation = rotation;
                    update.rolling = table.getRolling();
                    update.delta = table.getDelta();
                    msg = update;
                    break;
                }
                case 0x07: {
                    final TokenTable table = TokenTable.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final TokenMoveUpdate update = new TokenMoveUpdate();
                    // The color byte is an enum ordinal; an out-of-range value throws and parse
                    // turns the packet into a WatchDog.
                    update.color = Token.Color.values()[table.getColor()];
                    update.id = table.getId();
                    final Flags previousFlags = new Flags();
                    update.previous = readLocation(table.getPrevious(previousFlags));
                    final Flags nowFlags = new Flags();
                    update.now = readLocation(table.getNow(nowFlags));
                    // seq comes from the header bytes, not from the table.
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    msg = update;
                    break;
                }
                case 0x08: {
                    final Marker marker = Marker.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final TokenCutUpdate update = new TokenCutUpdate();
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);

                    final TokenTable subtable = new TokenTable();
                    // The move is a nested TokenTable and is decoded field by field exactly as tag
                    // 0x07 is.
                    final TokenTable tokenTable = marker.getMove(subtable);
                    final TokenMoveUpdate move = new TokenMoveUpdate();
                    move.color = Token.Color.values()[tokenTable.getColor()];
                    move.id = tokenTable.getId();
                    final Flags previousFlags = new Flags();
                    move.previous = readLocation(tokenTable.getPrevious(previousFlags));
                    final Flags nowFlags = new Flags();
                    move.now = readLocation(tokenTable.getNow(nowFlags));
                    update.move = move;

                    // 0x7f marks a cut with no cutter; cutterId is then not read and stays 0.
                    if (marker.getCutterColor() == 0x7f) update.cutterColor = null;
                    else {
                        update.cutterColor = Token.Color.values()[marker.getCutterColor()];
                        update.cutterId = marker.getCutterId();
                    }

                    msg = update;
                    break;
                }
                case 0x09:
                case 0x0a:
                case 0x0b:
                case 0x0c: {
                    final TurnUpdate update = new TurnUpdate();
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    // The tag encodes the turn: 0x09 is turn 0 and 0x0c turn 3, so tag 0x0b gives
                    // turn 2.
                    update.turn = buffer[0] - 0x09;
                    msg = update;
                    break;
                }
                default: {
                    msg = new WatchDog();
                }
            }

            return msg;
        }

        public byte[] toBytes() {
            // Fallback for Message itself, which has no compact tag; each subclass here overrides
            // it.
            return SerializationUtils.serialize(this);
        }
    }

    public static class Ready extends Message implements java.io.Serializable {
        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x02, 0x00, 0x00};
            // Only the low 16 bits of seq travel: seq 70000 is sent as 0x11 0x70 and decodes as
            // 4464.
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            return payload;
        }
    }

    public static class DeclareSeed extends Message implements java.io.Serializable {
        public byte seed;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x03, 0x00, 0x00, 0x00};
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            payload[3] = this.seed;
            return payload;
        }
    }

    public static class DeclareAR extends Message implements java.io.Serializable {
        public boolean ack;
        public int aspectRatio;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {
                    0x04,
                    0x00, 0x00, 0x00
            };

            // Tag 0x05 flags an acknowledgement, matching decode's odd-tag test.
            if (this.ack) payload[0] = 0x05;

            // Values above 255 are clamped and the clamp is stored back in the field, so encoding
            // changes this object.
            if (this.aspectRatio > 255)
                this.aspectRatio = 255;

            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            payload[3] = (byte) this.aspectRatio;

            return payload;
        }
    }

    public static class FlowFeedback extends Message implements java.io.Serializable {
        public long ack;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x01, 0x00, 0x00};
            // ack takes the sequence slot; seq itself is not sent and decodes as -1.
            payload[1] = (byte) ((this.ack & 0xff00) >> 8);
            payload[2] = (byte) (this.ack & 0x00ff);
            return payload;
        }
    }

    public static class WatchDog extends Message implements java.io.Serializable {
        @Override
        public final byte[] toBytes() {
            // A single tag byte; decode sets seq to -1 for it.
            byte[] payload = {0x00};
            return payload;
        }
    }

    public static class DiceUpdate extends Message implements java.io.Serializable {
        public Vector3 position;
        public Quaternion orientation;
        public boolean rolling;
        public byte delta;

        @Override
        public final byte[] toBytes() {
            final int magic = 6;
            // An initial size of 0 lets the builder grow its buffer as needed.
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            GameTable.startGameTable(builder);
            // position struct, written inline
            builder.prep(4, 12);
            // FlatBuffers builds back to front, so the last float put lands first in memory:
            // putting z, y, x stores x, y, z in that order.
            builder.putFloat(this.position.z);
            builder.putFloat(this.position.y);
            builder.putFloat(this.position.x);
            // builder.offset() right after the puts is the struct's position, which addPosition
            // records as an inline struct field.
            GameTable.addPosition(builder, builder.offset());
            // orientation struct, written inline
            builder.prep(4, 16);
            // The put order must mirror the Region struct layout that decode reads back through
            // getX to getW.
            builder.putFloat(this.orientation.z);
            builder.putFloat(this.orientation.y);
            builder.putFloat(this.orientation.x);
            builder.putFloat(this.orientation.w);
            GameTable.addOrientation(builder, builder.offset());
            GameTable.addRolling(builder, this.rolling);
            GameTable.addDelta(builder, this.delta);
            builder.finish(GameTable.endGameTable(builder));
            // sizedByteArray yields just the finished bytes, which are then placed after the three
            // header bytes.
            byte[] serializedTable = builder.sizedByteArray();

            byte[] payload = new byte[3 + serializedTable.length];
            payload[0] = (byte) magic;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);

            for (int i = 0; i < serializedTable.length; ++i) payload[3 + i] = serializedTable[i];

            return payload;
        }

        /**
         * Deep-copies position and orientation so later changes to this update do not reach the
         * copy; seq is not copied and stays 0.
         */
        public final DiceUpdate copy() {
            DiceUpdate update = new DiceUpdate();
            update.position = new Vector3(this.position);
            update.orientation = new Quaternion(this.orientation);
            update.rolling = this.rolling;
            update.delta = this.delta;
            return update;
        }

        @Override
        public Object clone() {
            // Routed through copy, so clone gets the same deep copy and the same seq of 0.
            return this.copy();
        }
    }

    public static class TokenMoveUpdate extends Message implements java.io.Serializable {
        public Token.Color color;
        public int id;
        public Location previous;
        public Location now;

        @Override
        public final byte[] toBytes() {
            final int magic = 7;
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            TokenTable.startTokenTable(builder);
            // Color and id are narrowed to single bytes; decode maps the color byte back through
            // Token.Color.values().
            TokenTable.addColor(builder, (byte) this.color.ordinal());
            TokenTable.addId(builder, (byte) this.id);
            // Flags is a struct, so it is written inline right before its add call, inside the
            // open table.
            int pos0 = Flags.createFlags(builder, this.previous.inHome, this.previous.inGoalPath, (byte) this.previous.block.ordinal(), (byte) this.previous.regionIndex);
            TokenTable.addPrevious(builder, pos0);
            int pos1 = Flags.createFlags(builder, this.now.inHome, this.now.inGoalPath, (byte) this.now.block.ordinal(), (byte) this.now.regionIndex);
            TokenTable.addNow(builder, pos1);
            builder.finish(TokenTable.endTokenTable(builder));
            byte[] serializedTable = builder.sizedByteArray();

            byte[] payload = new byte[3 + serializedTable.length];
            payload[0] = (byte) magic;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);

            for (int i = 0; i < serializedTable.length; ++i) payload[3 + i] = serializedTable[i];

            return payload;
        }
    }

    public static class TokenCutUpdate extends Message implements java.io.Serializable {
        public TokenMoveUpdate move;
        public Token.Color cutterColor;
        public int cutterId;

        @Override
        public final byte[] toBytes() {
            final int magic = 8;

            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            TokenTable.startTokenTable(builder);
            TokenTable.addColor(builder, (byte) this.move.color.ordinal());
            TokenTable.addId(builder, (byte) this.move.id);
            int pos0 = Flags.createFlags(builder, this.move.previous.inHome, this.move.previous.inGoalPath, (byte) this.move.previous.block.ordinal(), (byte) this.move.previous.regionIndex);
            TokenTable.addPrevious(builder, pos0);
            int pos1 = Flags.createFlags(builder, this.move.now.inHome, this.move.now.inGoalPath, (byte) this.move.now.block.ordinal(), (byte) this.move.now.regionIndex);
            TokenTable.addNow(builder, pos1);
            // The move table is ended before Marker is started, because FlatBuffers cannot build
            // two tables at once; pos2 is its offset.
            int pos2 = TokenTable.endTokenTable(builder);
            Marker.startMarker(builder);
            Marker.addMove(builder, pos2);

            if (this.cutterColor == null) {
                // 0x7f in both fields marks no cutter, the value decode checks for on the color
                // byte.
                Marker.addCutterColor(builder, (byte) 0x7f);
                Marker.addCutterId(builder, (byte) 0x7f);
            } else {
                Marker.addCutterColor(builder, (byte) this.cutterColor.ordinal());
                Marker.addCutterId(builder, (byte) this.cutterId);
            }

            builder.finish(Marker.endMarker(builder));
            byte[] serializedTable = builder.sizedByteArray();

            byte[] payload = new byte[3 + serializedTable.length];
            payload[0] = (byte) magic;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);

            for (int i = 0; i < serializedTable.length; ++i) payload[3 + i] = serializedTable[i];

            return payload;
        }
    }

    public static class TurnUpdate extends Message implements java.io.Serializable {
        public int turn;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x09, 0x00, 0x00};
            // The turn is added to the base tag, so turn 3 gives 0x0c; only turns 0 to 3 land in
            // the range decode maps back to TurnUpdate.
            payload[0] += (byte) this.turn;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            return payload;
        }
    }
}
