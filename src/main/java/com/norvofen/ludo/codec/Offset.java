package com.norvofen.ludo.codec;

/**
 * Declares no members of its own; GameTable.getRegion returns it.
 */
public final class Offset extends com.google.b.b {
}
