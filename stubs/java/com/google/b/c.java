package com.google.b;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Stand-in for the FlatBuffers table base under the short name the codec calls. Field offsets are
 * looked up through com.google.flatbuffers.Table.
 */
public class c extends Table {
    /** Position of the table in the buffer. */
    public int b;
    /** The buffer. */
    public ByteBuffer c;

    /** Offset of the field at the given vtable offset, or 0 when it is absent. */
    public final int a(int vtableOffset) {
        __reset(b, c);
        return __offset(vtableOffset);
    }
}
