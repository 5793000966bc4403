/*
 * Cuts read bytes into messages and hands each one to a CallBackFunc method. Messages may arrive
 * split or merged across calls, so an incomplete frame is held in the queue pending and joined to
 * the bytes of the next call. Without a gateway, a chunk that does not start a frame, while
 * nothing is pending, is passed on whole as a status packet or as printer data. RegisterCallback
 * must come before DataParser, which calls the callback without checking it.
 */
package com.bixolon.commonlib.parser;

import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.queue.BXLQueue;

/**
 * Splits what a port reads into the callbacks. Behind a gateway the bytes are BgateEmul's frames.
 * Without one they are the printer's own bytes: a USB peripheral frame, GS ~ D id lenL lenH
 * data[len] (0x1D 0x7E 0x44), is data that the peripheral device id sent (the host sends
 * GS ~ W id lenL lenH data[len] to it, and GS ~ R id n switches its reading on (1) or off (0));
 * a block of four bytes whose first byte has bits 0x93 at 0x10 is an auto status back packet;
 * anything else is printer data.
 */
public class BXLParser {
	public int deviceId;

	private final boolean isBgate;
	private final BXLQueue pending = new BXLQueue();
	private CallBackFunc callBack;

	public interface CallBackFunc {
		void onPrinterDataCB(int id, byte[] data, int size);

		void onPrinterAsbCB(int id, byte[] data, int size);

		void onSmartCardDataCB(int id, byte[] data, int size);

		void onPrinterPowerStatusCB(int id, byte[] data, int size);

		void onReceiveBgateAlarmCB(int id, int state, int numLog, int level);

		void onReceiveBgatePnPCB(int id, int state, byte[] port);

		void onReceiveUSbPeripheralCB(int id, byte[] data, int size);
	}

	public BXLParser(boolean isBgate, int deviceId) {
		this.isBgate = isBgate;
		this.deviceId = deviceId;
	}

	public void RegisterCallback(CallBackFunc callBack) {
		this.callBack = callBack;
	}

	public void DataParser(byte[] data, int size, int deviceId) {
		byte[] chunk = new byte[size];
		System.arraycopy(data, 0, chunk, 0, size);
		if (!isBgate && pending.size() == 0 && !isPeripheralFrame(chunk, 0)) {
			// Example: 0x14 & 0x93 gives 0x10, so four bytes starting 0x14 are a status packet;
			// 0x12 & 0x93 gives 0x12, so four bytes starting 0x12 are printer data.
			if (size == 4 && (chunk[0] & 0x93) == 0x10) {
				callBack.onPrinterAsbCB(deviceId, chunk, size);
			} else {
				callBack.onPrinterDataCB(deviceId, chunk, size);
			}
			return;
		}
		pending.pushBack(chunk);
		byte[] buf = pending.popAll();
		int pos = 0;
		while (pos < buf.length) {
			// Header length before the payload: for a gateway it is STX, command, id, lenL and
			// lenH (5 bytes); otherwise it is three command bytes, id, lenL and lenH (6 bytes).
			int start = isBgate ? 5 : 6;
			if (!(isBgate ? buf[pos] == BgateEmul.STX : isPeripheralFrame(buf, pos))) {
				if (isBgate) {
					pos++; // not a frame: skipped up to the next STX
					continue;
				}
				// Printer data runs up to the next peripheral frame or the end of the buffer, and
				// it is passed on at once rather than held.
				int end = pos;
				while (end < buf.length && !isPeripheralFrame(buf, end)) {
					end++;
				}
				byte[] rest = copy(buf, pos, end - pos);
				callBack.onPrinterDataCB(deviceId, rest, rest.length);
				pos = end;
				continue;
			}
			// The header is incomplete: the bytes from pos are kept for the next call.
			if (buf.length - pos < start) {
				break;
			}
			// Little-endian length: lenL 0x2C and lenH 0x01 give 300.
			int len = (buf[pos + start - 2] & 0xFF) | (buf[pos + start - 1] & 0xFF) << 8;
			// A gateway frame has one more byte after the payload, which is skipped without being
			// checked.
			int total = start + len + (isBgate ? 1 : 0);
			if (buf.length - pos < total) {
				break;
			}
			int id = buf[pos + start - 3] & 0xFF;
			byte[] payload = copy(buf, pos + start, len);
			if (isBgate) {
				dispatchFrame((char) buf[pos + 1], id, payload);
			} else {
				callBack.onReceiveUSbPeripheralCB(id, payload, len);
			}
			pos += total;
		}
		// Only an incomplete frame can be left here, since printer data and skipped bytes always
		// move pos to a frame or to the end.
		if (pos < buf.length) {
			pending.pushBack(copy(buf, pos, buf.length - pos));
		}
	}

	private void dispatchFrame(char cmd, int id, byte[] payload) {
		switch (cmd) {
			case 'A':
			case 'D':
				callBack.onPrinterDataCB(id, payload, payload.length);
				break;
			case 'S':
				callBack.onPrinterAsbCB(id, payload, payload.length);
				break;
			case 'L':
				if (payload.length >= 3) {
					callBack.onReceiveBgateAlarmCB(id, payload[0] & 0xFF, payload[1] & 0xFF, payload[2] & 0xFF);
				}
				break;
			case 'N':
				if (payload.length >= 1) {
					// A one-byte PnP payload gives an empty port array.
					callBack.onReceiveBgatePnPCB(id, payload[0] & 0xFF, copy(payload, 1, payload.length - 1));
				}
				break;
			default:
				break;
		}
	}

	private static boolean isPeripheralFrame(byte[] buf, int pos) {
		return buf.length - pos >= 3 && buf[pos] == 0x1D && buf[pos + 1] == 0x7E && buf[pos + 2] == 0x44;
	}

	private static byte[] copy(byte[] src, int offset, int count) {
		byte[] out = new byte[count];
		System.arraycopy(src, offset, out, 0, count);
		return out;
	}
}
