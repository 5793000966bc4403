/*
 * Appends customer display command bytes to one queue, which PopAll hands out. getInstance returns
 * a shared instance, so the callers that use it share one queue. Each command is a fixed byte
 * array with its arguments cast to bytes. PushBack adds raw bytes copied from the caller's array,
 * so later changes to that array don't reach the queue.
 */
package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.queue.BXLQueue;

/**
 * Builds the customer display's commands in one buffer: each Add member appends its command,
 * PopAll takes them all.
 */
public class DisplayEmul {
	private static final DisplayEmul instance = new DisplayEmul();
	private final BXLQueue queue = new BXLQueue();

	public static DisplayEmul getInstance() {
		return instance;
	}

	public void BufferClear() {
		queue.clearQueue();
	}

	public void PushBack(byte[] data, int length) {
		byte[] part = new byte[length];
		// A length larger than data throws, and length 0 queues an empty part.
		System.arraycopy(data, 0, part, 0, length);
		queue.pushBack(part);
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** US $ x y: moves the cursor to column x of line y. */
	public void AddUSDollar_MoveCursorPos(byte x, byte y) {
		// x and y are sent as given, with no range check.
		queue.pushBack(new byte[] { 0x1F, 0x24, x, y });
	}

	/** ESC R n: international character set. */
	public void AddESCR_InternationalCharSet(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x52, n });
	}

	/** FF: clears the screen. */
	public void AddFF_ClearScreen() {
		queue.pushBack(new byte[] { 0x0C });
	}

	/**
	 * A stored image: ESC I 'D' n xL xH yL yH shows image n at x, y; ESC I 'C' n clears image n.
	 */
	public void AddESCI_ImageDisplay(int number, int x, int y) {
		// x and y go low byte first and are cut to 16 bits, so x 300 is sent as 0x2C 0x01.
		queue.pushBack(new byte[] { 0x1B, 0x49, 0x44, (byte) number, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8) });
	}

	public void AddESCI_ImageClear(int number) {
		queue.pushBack(new byte[] { 0x1B, 0x49, 0x43, (byte) number });
	}

	/** US C n: cursor off (0) or on (1). */
	public void AddUSC_CursorState(byte n) {
		queue.pushBack(new byte[] { 0x1F, 0x43, n });
	}
}
