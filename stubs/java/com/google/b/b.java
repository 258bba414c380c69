package com.google.b;

import java.nio.ByteBuffer;

/**
 * Stand-in for the FlatBuffers struct base under the short name the codec calls: a position in a
 * buffer, as com.google.flatbuffers.Struct holds it.
 */
public class b {
    /** Position of the struct in the buffer. */
    public int a;
    /** The buffer. */
    public ByteBuffer b;
}
