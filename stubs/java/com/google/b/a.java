package com.google.b;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Stand-in for the FlatBuffers builder under the short name the codec calls. It hands every call
 * on to com.google.flatbuffers.FlatBufferBuilder.
 */
public class a extends FlatBufferBuilder {
    /** Force-defaults flag: fields equal to their default are written too. */
    public boolean m;

    public a(int initialSize) {
        super(initialSize);
    }

    /** prep */
    public final void a(int size, int additionalBytes) {
        prep(size, additionalBytes);
    }

    public final void a(float x) {
        putFloat(x);
    }

    public final void a(byte x) {
        putByte(x);
    }

    public final void a(boolean x) {
        putBoolean(x);
    }

    /** addOffset */
    public final void a(int off) {
        addOffset(off);
    }

    /** offset */
    public final int a() {
        return offset();
    }

    /** startTable */
    public final void b(int numFields) {
        startTable(numFields);
    }

    /** addByte with default 0 */
    public final void a(int slot, byte x) {
        forceDefaults(m);
        addByte(slot, x, 0);
    }

    /** addStruct with default 0 */
    public final void b(int slot, int x) {
        addStruct(slot, x, 0);
    }

    /** slot */
    public final void c(int slot) {
        slot(slot);
    }

    /** endTable */
    public final int b() {
        return endTable();
    }

    /** finish */
    public final void d(int rootTable) {
        finish(rootTable);
    }

    /** sizedByteArray */
    public final byte[] c() {
        return sizedByteArray();
    }
}
