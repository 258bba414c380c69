package com.norvofen.ludo.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Marker extends com.google.b.c {
  /**
   * Switches the caller's buffer to little-endian, and the change stays on it.
   */
  public static Marker fromBuffer(ByteBuffer _bb) {
    Marker inst = new Marker();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    inst.b = (_bb.getInt(_bb.position()) + _bb.position());
    inst.c = _bb;
    return inst;
  }
  
  public static void startMarker(com.google.b.a builder) { builder.b(3); }
  public static void addValue(com.google.b.a builder, byte value) { builder.a(1, value); }
  /**
   * Written only when count is nonzero or builder.m is set.
   */
  public static void addCount(com.google.b.a builder, int count) { if (builder.m || count != 0) { builder.a(count); builder.c(0); } }
  public static int endMarker(com.google.b.a builder) {
    int o = builder.b();
    return o;
  }
  public static void addKind(com.google.b.a builder, byte kind) { builder.a(2, kind); }

  /**
   * Returns 0 when a(6) gives 0, so a stored zero and an absent value read the same.
   */
  public final byte getValue() { int o = a(6); return o != 0 ? c.get(o + b) : 0; }
}
