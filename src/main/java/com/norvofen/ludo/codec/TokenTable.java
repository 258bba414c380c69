/*
 * Builds and reads a FlatBuffers table for one token move: color and id bytes, plus previous and
 * now Flags structs stored inline. Writers call startTokenTable, then any add methods, then
 * endTokenTable, which returns the table's offset. Readers get a view from fromBuffer or init and
 * call the getters, which read slot n at vtable offset 4 + 2n.
 */
package com.norvofen.ludo.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TokenTable extends Table {
  public static TokenTable fromBuffer(ByteBuffer _bb) {
    TokenTable inst = new TokenTable();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    // The first four bytes at the buffer's position hold the relative offset of the root table,
    // and adding the position gives its absolute index. The buffer is switched to little-endian
    // first because FlatBuffers data is stored that way.
    return inst.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
  }
  
  public final TokenTable init(int _i, ByteBuffer _bb) {
    __reset(_i, _bb); return this;
  }

  /**
   * The add methods use slots 0 to 3 (color, id, previous, now), and start passes 4.
   */
  public static void startTokenTable(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addColor(FlatBufferBuilder builder, byte color) { builder.addByte(0, color, 0); }
  public static void addPrevious(FlatBufferBuilder builder, int previous) { builder.addStruct(2, previous, 0); }
  public static int endTokenTable(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void addId(FlatBufferBuilder builder, byte id) { builder.addByte(1, id, 0); }
  public static void addNow(FlatBufferBuilder builder, int now) { builder.addStruct(3, now, 0); }

  public final byte getColor() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public final byte getId() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Points obj at the location, or returns null when the field is absent.
   */
  public final Flags getPrevious(Flags obj) { int o = __offset(8); return o != 0 ? obj.init(o + bb_pos, bb) : null; }
  /**
   * Like getPrevious, it reuses the caller's obj instead of allocating a new one.
   */
  public final Flags getNow(Flags obj) { int o = __offset(10); return o != 0 ? obj.init(o + bb_pos, bb) : null; }
}
