package com.norvofen.ludo;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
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
    private static Location readLocation(Flags flags) {
        Location location = new Location();

        location.inHome = flags.b.get(flags.a) != 0;
        location.inGoalPath = flags.b.get(flags.a + 1) != 0;
        location.block = Token.Color.values()[flags.b.get(flags.a + 2)];
        location.regionIndex = flags.b.get(flags.a + 3);

        return location;
    }

    public interface DiceUpdateListener {
        void onDiceUpdate(DiceUpdate message, RemotePlayer origin);
    }

    public interface MessageListener {
        void onRemoteMessage(Message msg);

        void onMessage(Message msg);
    }

    public interface FlowFeedbackListener {
        void onFlowFeedback(Player player, FlowFeedback feedback);
    }

    public static class Message implements java.io.Serializable {
        public long seq;

        public static Message parse(byte[] buffer) {
            try {
                return decode(buffer);
            } catch (IndexOutOfBoundsException e) {
                return new WatchDog();
            }
        }

        private static Message decode(byte[] buffer) {
            Message msg;

            switch (buffer[0]) {
                case 0x00: {
                    msg = new WatchDog();
                    msg.seq = -1;
                    break;
                }
                case 0x01: {
                    final FlowFeedback obj = new FlowFeedback();
                    msg = obj;
                    obj.seq = -1;
                    obj.ack = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    break;
                }
                case 0x02: {
                    final Ready obj = new Ready();
                    msg = obj;
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    break;
                }
                case 0x03: {
                    final DeclareSeed obj = new DeclareSeed();
                    msg = obj;
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    obj.seed = buffer[3];
                    break;
                }
                case 0x04:
                case 0x05: {
                    final DeclareAR obj = new DeclareAR();
                    msg = obj;
                    obj.ack = buffer[0] % 2 == 1;
                    obj.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    obj.width = buffer[3] & 0xff;
                    break;
                }
                case 0x06: {
                    final GameTable table = GameTable.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final DiceUpdate update = new DiceUpdate();
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);

                    final Vector3 position = new Vector3();
                    final Offset regionX = table.getRegion();
                    final float x = regionX.b.getFloat(regionX.a + 0);
                    final Offset regionY = table.getRegion();
                    final float y = regionY.b.getFloat(regionY.a + 4);
                    final Offset regionZ = table.getRegion();
                    position.set(x, y, regionZ.b.getFloat(regionZ.a + 8));

                    final Quaternion rotation = new Quaternion();
                    final Region boardX = table.getBoard();
                    final float rotationX = boardX.b.getFloat(boardX.a + 4);
                    final Region boardY = table.getBoard();
                    final float rotationY = boardY.b.getFloat(boardY.a + 8);
                    final Region boardZ = table.getBoard();
                    final float rotationZ = boardZ.b.getFloat(boardZ.a + 12);
                    final Region boardW = table.getBoard();
                    rotation.set(rotationX, rotationY, rotationZ, boardW.b.getFloat(boardW.a + 0));

                    update.position = position;
                    update.orientation = rotation;
                    final int rollingOffset = table.a(8);
                    update.rolling = rollingOffset != 0 && table.c.get(rollingOffset + table.b) != 0;
                    final int deltaOffset = table.a(10);
                    update.delta = deltaOffset != 0 ? table.c.get(deltaOffset + table.b) : 0;
                    msg = update;
                    break;
                }
                case 0x07: {
                    final TokenTable table = TokenTable.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final TokenMoveUpdate update = new TokenMoveUpdate();
                    final int colorOffset = table.a(4);
                    update.color = Token.Color.values()[colorOffset != 0 ? table.c.get(colorOffset + table.b) : 0];
                    final int idOffset = table.a(6);
                    update.id = idOffset != 0 ? table.c.get(idOffset + table.b) : 0;
                    final Flags previousFlags = new Flags();
                    final int previousOffset = table.a(8);
                    update.previous = readLocation(previousOffset != 0 ? previousFlags.init(previousOffset + table.b, table.c) : null);
                    final Flags nowFlags = new Flags();
                    final int nowOffset = table.a(10);
                    update.now = readLocation(nowOffset != 0 ? nowFlags.init(nowOffset + table.b, table.c) : null);
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);
                    msg = update;
                    break;
                }
                case 0x08: {
                    final Marker marker = Marker.fromBuffer(java.nio.ByteBuffer.wrap(buffer, 3, buffer.length - 3));
                    final TokenCutUpdate update = new TokenCutUpdate();
                    update.seq = (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff);

                    final TokenTable subtable = new TokenTable();
                    final int moveOffset = marker.a(4);
                    final TokenTable tokenTable;
                    if (moveOffset != 0) {
                        final int moveIndex = moveOffset + marker.b;
                        tokenTable = subtable.init(moveIndex + marker.c.getInt(moveIndex), marker.c);
                    } else {
                        tokenTable = null;
                    }
                    final TokenMoveUpdate move = new TokenMoveUpdate();
                    final int colorOffset = tokenTable.a(4);
                    move.color = Token.Color.values()[colorOffset != 0 ? tokenTable.c.get(colorOffset + tokenTable.b) : 0];
                    final int idOffset = tokenTable.a(6);
                    move.id = idOffset != 0 ? tokenTable.c.get(idOffset + tokenTable.b) : 0;
                    final Flags previousFlags = new Flags();
                    final int previousOffset = tokenTable.a(8);
                    move.previous = readLocation(previousOffset != 0 ? previousFlags.init(previousOffset + tokenTable.b, tokenTable.c) : null);
                    final Flags nowFlags = new Flags();
                    final int nowOffset = tokenTable.a(10);
                    move.now = readLocation(nowOffset != 0 ? nowFlags.init(nowOffset + tokenTable.b, tokenTable.c) : null);
                    update.move = move;

                    if (marker.getValue() == 0x7f) update.cutterColor = null;
                    else {
                        update.cutterColor = Token.Color.values()[marker.getValue()];
                        final int cutterIdOffset = marker.a(8);
                        update.cutterId = cutterIdOffset != 0 ? marker.c.get(cutterIdOffset + marker.b) : 0;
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
            return SerializationUtils.serialize(this);
        }
    }

    public static class Ready extends Message implements java.io.Serializable {
        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x02, 0x00, 0x00};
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
        public int width;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {
                    0x04,
                    0x00, 0x00, 0x00
            };

            if (this.ack) payload[0] = 0x05;

            if (this.width > 255)
                this.width = 255;

            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            payload[3] = (byte) this.width;

            return payload;
        }
    }

    public static class FlowFeedback extends Message implements java.io.Serializable {
        public long ack;

        @Override
        public final byte[] toBytes() {
            byte[] payload = {0x01, 0x00, 0x00};
            payload[1] = (byte) ((this.ack & 0xff00) >> 8);
            payload[2] = (byte) (this.ack & 0x00ff);
            return payload;
        }
    }

    public static class WatchDog extends Message implements java.io.Serializable {
        @Override
        public final byte[] toBytes() {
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
            com.google.b.a builder = new com.google.b.a((byte) 0);
            GameTable.startGameTable(builder);
            // position struct, written inline
            builder.a(4, 12);
            builder.a(this.position.z);
            builder.a(this.position.y);
            builder.a(this.position.x);
            GameTable.addTotal(builder, builder.a());
            // orientation struct, written inline
            builder.a(4, 16);
            builder.a(this.orientation.z);
            builder.a(this.orientation.y);
            builder.a(this.orientation.x);
            builder.a(this.orientation.w);
            GameTable.addCount(builder, builder.a());
            GameTable.addFlag(builder, this.rolling);
            GameTable.addMode(builder, this.delta);
            builder.d(GameTable.endGameTable(builder));
            byte[] serializedTable = builder.c();

            byte[] payload = new byte[3 + serializedTable.length];
            payload[0] = (byte) magic;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);

            for (int i = 0; i < serializedTable.length; ++i) payload[3 + i] = serializedTable[i];

            return payload;
        }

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
            com.google.b.a builder = new com.google.b.a((byte) 0);
            TokenTable.startTokenTable(builder);
            TokenTable.addColor(builder, (byte) this.color.ordinal());
            TokenTable.addKind(builder, (byte) this.id);
            int pos0 = Flags.createFlags(builder, this.previous.inHome, this.previous.inGoalPath, (byte) this.previous.block.ordinal(), (byte) this.previous.regionIndex);
            TokenTable.addPosition(builder, pos0);
            int pos1 = Flags.createFlags(builder, this.now.inHome, this.now.inGoalPath, (byte) this.now.block.ordinal(), (byte) this.now.regionIndex);
            TokenTable.addIndex(builder, pos1);
            builder.d(TokenTable.endTokenTable(builder));
            byte[] serializedTable = builder.c();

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

            com.google.b.a builder = new com.google.b.a((byte) 0);
            TokenTable.startTokenTable(builder);
            TokenTable.addColor(builder, (byte) this.move.color.ordinal());
            TokenTable.addKind(builder, (byte) this.move.id);
            int pos0 = Flags.createFlags(builder, this.move.previous.inHome, this.move.previous.inGoalPath, (byte) this.move.previous.block.ordinal(), (byte) this.move.previous.regionIndex);
            TokenTable.addPosition(builder, pos0);
            int pos1 = Flags.createFlags(builder, this.move.now.inHome, this.move.now.inGoalPath, (byte) this.move.now.block.ordinal(), (byte) this.move.now.regionIndex);
            TokenTable.addIndex(builder, pos1);
            int pos2 = TokenTable.endTokenTable(builder);
            Marker.startMarker(builder);
            Marker.addCount(builder, pos2);

            if (this.cutterColor == null) {
                Marker.addValue(builder, (byte) 0x7f);
                Marker.addKind(builder, (byte) 0x7f);
            } else {
                Marker.addValue(builder, (byte) this.cutterColor.ordinal());
                Marker.addKind(builder, (byte) this.cutterId);
            }

            builder.d(Marker.endMarker(builder));
            byte[] serializedTable = builder.c();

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
            payload[0] += (byte) this.turn;
            payload[1] = (byte) ((this.seq & 0xff00) >> 8);
            payload[2] = (byte) (this.seq & 0x00ff);
            return payload;
        }
    }
}
