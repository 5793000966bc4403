/*
 * Immutable event carrying a callback id, state, numLog and level to a BgateAlarmListener. The
 * constructor stores the values as given, without checks.
 */
package com.bixolon.commonlib.listener;

import java.util.EventObject;

public class BgateAlarmEvent extends EventObject {
	private final int callbackId;
	private final int state;
	private final int numLog;
	private final int level;

	public BgateAlarmEvent(Object source, int callbackId, int state, int numLog, int level) {
		super(source);
		this.callbackId = callbackId;
		this.state = state;
		this.numLog = numLog;
		this.level = level;
	}

	public int getCallbackId() {
		return callbackId;
	}

	public int getState() {
		return state;
	}

	public int getNumLog() {
		return numLog;
	}

	public int getLevel() {
		return level;
	}
}
