/*
 * Event for a BgatePnPListener that holds a callback id, a state and port bytes. getPort returns
 * the same array the constructor stored.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

public class BgatePnPEvent extends EventObject {
	private final int callbackId;
	private final int state;
	private final byte[] port;

	public BgatePnPEvent(Object source, int callbackId, int state, byte[] port) {
		super(source);
		this.callbackId = callbackId;
		this.state = state;
		this.port = port;
	}

	public int getCallbackId() {
		return callbackId;
	}

	public int getState() {
		return state;
	}

	public byte[] getPort() {
		return port;
	}
}
