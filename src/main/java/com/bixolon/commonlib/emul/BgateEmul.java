/*
 * Collects outgoing hub frames in one queue. Each Add member builds its payload and passes it to
 * AddFrame, which frames it and pushes it; PopAll takes the queued bytes and BufferClear drops
 * them. getInstance returns one shared instance, so the callers that use it append to the same
 * queue.
 */
package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.queue.BXLQueue;

/**
 * Builds the frames that a gateway hub reads. Every frame, both ways, is
 * STX(0x02) cmd id lenL lenH payload[len] ETX(0x03), with id the device id (0 for the hub itself)
 * and len the payload's length, low byte first. Host to hub: 'D' payload for the device; 'W' the
 * device's command, answered by the hub with one 'A' frame holding the device's reply (the
 * payload's first byte is the wait option, the command follows); 'R' one byte, the device info
 * read option; 'P' one byte, PnP reports off (0) or on (1). Hub to host: 'A' a reply to 'W'; 'D'
 * data the device sent unasked; 'S' an auto status back packet; 'L' an alarm (state, log count,
 * level); 'N' a PnP change (state, then the port bytes).
 */
public class BgateEmul {
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;

	private static final BgateEmul instance = new BgateEmul();
	private final BXLQueue queue = new BXLQueue();

	public static BgateEmul getInstance() {
		return instance;
	}

	public void BufferClear() {
		queue.clearQueue();
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** A frame that carries data to the device. */
	public void AddSendData(int deviceId, byte[] data, int length) {
		AddFrame('D', deviceId, data, length);
	}

	public void AddWaitForResponse(int deviceId, int option, byte[] command, int length) {
		// One byte is added in front for the option, so a 3-byte command gives a 4-byte payload
		// and a 10-byte frame.
		byte[] payload = new byte[length + 1];
		payload[0] = (byte) option;
		System.arraycopy(command, 0, payload, 1, length);
		AddFrame('W', deviceId, payload, payload.length);
	}

	public void AddDeviceInfoReadOption(int deviceId, int mode) {
		AddFrame('R', deviceId, new byte[] { (byte) mode }, 1);
	}

	public void AddPnP(boolean enable) {
		// PnP reports are addressed to the hub itself, so the device id is 0.
		AddFrame('P', 0, new byte[] { (byte) (enable ? 1 : 0) }, 1);
	}

	private void AddFrame(char cmd, int deviceId, byte[] payload, int length) {
		// The frame adds six bytes around the payload: STX, cmd, id, two length bytes and ETX.
		byte[] frame = new byte[length + 6];
		frame[0] = STX;
		frame[1] = (byte) cmd;
		// Only the low 8 bits of deviceId are kept.
		frame[2] = (byte) deviceId;
		frame[3] = (byte) (length & 0xFF);
		// The length is written low byte first, so 300 becomes 0x2C then 0x01; lengths over 65535
		// lose their high bits.
		frame[4] = (byte) (length >> 8 & 0xFF);
		// length must not exceed the payload's size, or arraycopy throws.
		System.arraycopy(payload, 0, frame, 5, length);
		frame[length + 5] = ETX;
		queue.pushBack(frame);
	}
}
