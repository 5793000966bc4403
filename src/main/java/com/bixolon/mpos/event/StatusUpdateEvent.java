/*
 * A status change; getStatus holds an MPOS constant such as printer offline, or auto status back
 * bits combined.
 */
package com.bixolon.mpos.event;

import java.util.EventObject;

public class StatusUpdateEvent extends EventObject {
	private final int status;

	public StatusUpdateEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
