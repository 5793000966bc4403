/*
 * Receives StatusUpdateEvents, such as printer offline and auto status back changes.
 */
package com.bixolon.mpos.event;

import java.util.EventListener;

public interface StatusUpdateListener extends EventListener {
	void statusUpdateOccurred(StatusUpdateEvent e);
}
