/*
 * Views a twelve-byte struct as three floats x, y, z at offsets 0, 4 and 8. init re-points the
 * same object at another position, so one instance can be reused.
 */
package com.norvofen.ludo.codec;

import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * The dice position that GameTable.getPosition returns.
 */
public final class Offset extends Struct {
  public final Offset init(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }

  public final float getX() { return bb.getFloat(bb_pos + 0); }
  public final float getY() { return bb.getFloat(bb_pos + 4); }
  public final float getZ() { return bb.getFloat(bb_pos + 8); }
}
