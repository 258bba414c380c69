package com.norvofen.ludo.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TokenTable extends com.google.b.c {
  /**
   * Switches the caller's buffer to little-endian; init lets one instance be pointed at another
   * position.
   */
  public static TokenTable fromBuffer(ByteBuffer _bb) {
    TokenTable inst = new TokenTable();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return inst.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
  }
  
  public final TokenTable init(int _i, ByteBuffer _bb) {
    this.b = _i; c = _bb; return this;
  }

  /**
   * The add methods use slots 0 to 3 (color, kind, position, index), and start passes 4.
   */
  public static void startTokenTable(com.google.b.a builder) { builder.b(4); }
  public static void addColor(com.google.b.a builder, byte color) { builder.a(0, color); }
  public static void addPosition(com.google.b.a builder, int position) { builder.b(2, position); }
  public static int endTokenTable(com.google.b.a builder) {
    int o = builder.b();
    return o;
  }
  public static void addKind(com.google.b.a builder, byte kind) { builder.a(1, kind); }
  public static void addIndex(com.google.b.a builder, int index) { builder.b(3, index); }
}
