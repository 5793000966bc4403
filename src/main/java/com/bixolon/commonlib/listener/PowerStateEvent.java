/*
 * Immutable event for a PowerStateListener that holds a code and whether the change was abnormal.
 * Neither value is checked in this class.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

/** A connection's power state: 1000 connected, 1001 disconnected; abnormal for a lost one. */
public class PowerStateEvent extends EventObject {
	private final int code;
	private final boolean abnormal;

	public PowerStateEvent(Object source, int code, boolean abnormal) {
		super(source);
		this.code = code;
		this.abnormal = abnormal;
	}

	public int getCode() {
		return code;
	}

	public boolean isAbnormal() {
		return abnormal;
	}
}
