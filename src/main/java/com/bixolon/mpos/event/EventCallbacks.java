/*
 * PrinterControl calls these, through each device's getEventCallbacks, to fire data and status
 * events.
 */
package com.bixolon.mpos.event;

public interface EventCallbacks {
	void fireDataEvent(DataEvent e);

	void fireStatusUpdateEvent(StatusUpdateEvent e);
}
