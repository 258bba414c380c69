package com.norvofen.ludo.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GameTable extends Table {
  /**
   * Switches the caller's buffer to little-endian, and the change stays on it. The int read at the
   * current position is added to that position.
   */
  public static GameTable fromBuffer(ByteBuffer _bb) {
    GameTable inst = new GameTable();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    inst.__reset(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    return inst;
  }
  
  public static void startGameTable(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addDelta(FlatBufferBuilder builder, byte delta) { builder.addByte(3, delta, 0); }
  public static void addPosition(FlatBufferBuilder builder, int position) { builder.addStruct(0, position, 0); }
  /**
   * Written only when rolling is true or the builder forces defaults, so false is normally omitted.
   */
  public static void addRolling(FlatBufferBuilder builder, boolean rolling) { builder.addBoolean(2, rolling, false); }
  public static int endGameTable(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void addOrientation(FlatBufferBuilder builder, int orientation) { builder.addStruct(1, orientation, 0); }

  /**
   * Returns null when the field is absent; otherwise a new object on every call.
   */
  public final Offset getPosition() {
    Offset obj = new Offset();
    int o = __offset(4);
    if (o != 0) {
      obj.init(o + bb_pos, bb);
    } else {
      obj = null;
    }
    return obj;
  }

  /**
   * Same as getPosition, but reads the orientation field.
   */
  public final Region getOrientation() {
    Region obj = new Region();
    int o = __offset(6);
    if (o != 0) {
      obj.init(o + bb_pos, bb);
    } else {
      obj = null;
    }
    return obj;
  }

  public final boolean getRolling() { int o = __offset(8); return o != 0 && bb.get(o + bb_pos) != 0; }
  public final byte getDelta() { int o = __offset(10); return o != 0 ? bb.get(o + bb_pos) : 0; }
}
