package com.norvofen.ludo.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GameTable extends com.google.b.c {
  /**
   * Switches the caller's buffer to little-endian, and the change stays on it. The int read at the
   * current position is added to that position.
   */
  public static GameTable fromBuffer(ByteBuffer _bb) {
    GameTable inst = new GameTable();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    inst.b = (_bb.getInt(_bb.position()) + _bb.position());
    inst.c = _bb;
    return inst;
  }
  
  public static void startGameTable(com.google.b.a builder) { builder.b(4); }
  public static void addMode(com.google.b.a builder, byte mode) { builder.a(3, mode); }
  public static void addTotal(com.google.b.a builder, int total) { builder.b(0, total); }
  /**
   * Written only when flag is true or builder.m is set, so false is normally omitted.
   */
  public static void addFlag(com.google.b.a builder, boolean flag) { if (builder.m || flag) { builder.a(1, 0); builder.a(flag); builder.c(2); } }
  public static int endGameTable(com.google.b.a builder) {
    int o = builder.b();
    return o;
  }
  public static void addCount(com.google.b.a builder, int count) { builder.b(1, count); }

  /**
   * Returns null when a(4) gives 0; otherwise a new object on every call.
   */
  public final Offset getRegion() {
    Offset obj = new Offset();
    int o = a(4);
    if (o != 0) {
      obj.a = o + b;
      obj.b = c;
    } else {
      obj = null;
    }
    return obj;
  }

  /**
   * Same as getRegion, but reads a(6).
   */
  public final Region getBoard() {
    Region obj = new Region();
    int o = a(6);
    if (o != 0) {
      obj.a = o + b;
      obj.b = c;
    } else {
      obj = null;
    }
    return obj;
  }
}
