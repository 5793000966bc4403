/*
 * The status is set by PrinterControl to the number of bytes received; the bytes themselves wait
 * in dataOccuredQ.
 */
package com.bixolon.mpos.event;

import java.util.EventObject;

/** Data a device sent unasked; the receiver reads it from getOccuredData of its controller. */
public class DataEvent extends EventObject {
	private final int status;

	public DataEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
