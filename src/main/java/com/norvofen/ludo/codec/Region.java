/*
 * Views a sixteen-byte struct as four floats at offsets 0 to 12, with w first. Because of that
 * order, getX here reads offset 4, not offset 0 as in Offset.
 */
package com.norvofen.ludo.codec;

import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * The dice orientation that GameTable.getOrientation returns.
 */
public final class Region extends Struct {
  public final Region init(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }

  public final float getW() { return bb.getFloat(bb_pos + 0); }
  public final float getX() { return bb.getFloat(bb_pos + 4); }
  public final float getY() { return bb.getFloat(bb_pos + 8); }
  public final float getZ() { return bb.getFloat(bb_pos + 12); }
}
