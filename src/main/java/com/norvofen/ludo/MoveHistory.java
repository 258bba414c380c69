package com.norvofen.ludo;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.apache.commons.lang3.tuple.MutableTriple;

public final class MoveHistory
{
	// number of records to store
	private static final int LENGTH = 8;

	// recent move records
	CircularFifoQueue<MutableTriple<Long, Boolean, Long>> history;

	// damping factor
	private static float damping = 0.8f;

	public MoveHistory()
	{
		// Holds at most LENGTH records; adding a ninth drops the oldest.
		history = new CircularFifoQueue<>(LENGTH);
	}


}
