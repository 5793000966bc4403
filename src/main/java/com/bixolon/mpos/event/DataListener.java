/*
 * Receives DataEvents, which report data a device sent unasked.
 */
package com.bixolon.mpos.event;

import java.util.EventListener;

public interface DataListener extends EventListener {
	void dataOccurred(DataEvent e);
}
