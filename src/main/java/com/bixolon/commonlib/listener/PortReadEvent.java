/*
 * Immutable event for a PortReadListener with the callback id, the type and the bytes read, stored
 * as the constructor gets them. getData returns that same array.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

/** Data read from the port: type 0 auto status back, 1 printer data, 2 smart card, 5 USB peripheral. */
public class PortReadEvent extends EventObject {
	private final int callbackId;
	private final int type;
	private final byte[] data;

	public PortReadEvent(Object source, int callbackId, int type, byte[] data) {
		super(source);
		this.callbackId = callbackId;
		this.type = type;
		this.data = data;
	}

	public int getCallbackId() {
		return callbackId;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
