package com.norvofen.ludo.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Marker extends Table {
  /**
   * Switches the caller's buffer to little-endian, and the change stays on it.
   */
  public static Marker fromBuffer(ByteBuffer _bb) {
    Marker inst = new Marker();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    inst.__reset(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    return inst;
  }
  
  public static void startMarker(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addCutterColor(FlatBufferBuilder builder, byte cutterColor) { builder.addByte(1, cutterColor, 0); }
  /**
   * Written only when move is nonzero or the builder forces defaults.
   */
  public static void addMove(FlatBufferBuilder builder, int move) { builder.addOffset(0, move, 0); }
  public static int endMarker(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void addCutterId(FlatBufferBuilder builder, byte cutterId) { builder.addByte(2, cutterId, 0); }

  /**
   * Points obj at the move table, or returns null when the field is absent.
   */
  public final TokenTable getMove(TokenTable obj) { int o = __offset(4); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }

  /**
   * Returns 0 when the field is absent, so a stored zero and an absent value read the same.
   */
  public final byte getCutterColor() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public final byte getCutterId() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }
}
