/*
 * Holds its bytes in one ByteArrayOutputStream, so chunks pushed one by one come out joined and in
 * order. Every method locks the queue, so pushes and pops from different threads never interleave.
 */
package com.bixolon.commonlib.queue;

import java.io.ByteArrayOutputStream;

/**
 * A byte queue: chunks are appended, size counts bytes, and popAll takes them all at once.
 */
public class BXLQueue {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public synchronized void pushBack(byte[] data) {
		if (data != null) {
			buffer.write(data, 0, data.length);
		}
	}

	/** All bytes held, removed from the queue. */
	public synchronized byte[] popAll() {
		byte[] all = buffer.toByteArray();
		buffer.reset();
		return all;
	}

	/** All bytes held, left in the queue. */
	public synchronized byte[] getBuffer() {
		return buffer.toByteArray();
	}

	public synchronized int size() {
		return buffer.size();
	}

	public synchronized void clearQueue() {
		buffer.reset();
	}
}
