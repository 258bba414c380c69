package com.norvofen.ludo.codec;

import java.nio.ByteBuffer;

public final class Flags extends com.google.b.b {

  public final Flags init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  /**
   * Arguments are written in reverse order: mark first, alpha last.
   */
  public static int createFlags(com.google.b.a builder, boolean alpha, boolean beta, byte _null, byte mark) {
    builder.a(1, 4);
    builder.a(mark);
    builder.a(_null);
    builder.a(beta);
    builder.a(alpha);
    return builder.a();
  }
}
