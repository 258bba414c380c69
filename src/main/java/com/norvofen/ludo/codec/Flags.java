/*
 * Reads and writes a four-byte FlatBuffers struct for a token location: two boolean flags and two
 * signed bytes, at offsets 0 to 3 from bb_pos. The builder fills space from the end backward, so
 * createFlags writes the last byte first.
 */
package com.norvofen.ludo.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class Flags extends Struct {

  public final Flags init(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }

  public final boolean getInHome() { return bb.get(bb_pos) != 0; }
  public final boolean getInGoalPath() { return bb.get(bb_pos + 1) != 0; }
  public final byte getBlock() { return bb.get(bb_pos + 2); }
  public final byte getRegionIndex() { return bb.get(bb_pos + 3); }

  /**
   * Arguments are written in reverse order: regionIndex first, inHome last.
   */
  public static int createFlags(FlatBufferBuilder builder, boolean inHome, boolean inGoalPath, byte block, byte regionIndex) {
    // prep(1, 4) aligns to one byte and makes room for the four bytes written below.
    builder.prep(1, 4);
    builder.putByte(regionIndex);
    builder.putByte(block);
    builder.putBoolean(inGoalPath);
    builder.putBoolean(inHome);
    return builder.offset();
  }
}
