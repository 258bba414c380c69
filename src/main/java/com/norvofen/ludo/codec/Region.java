package com.norvofen.ludo.codec;

/**
 * Declares no members of its own; GameTable.getBoard returns it.
 */
public final class Region extends com.google.b.b {
}
