/*
 * Callback that receives each PowerStateEvent through powerStateOccurred.
 */
package com.bixolon.commonlib.listener;

import java.util.EventListener;

public interface PowerStateListener extends EventListener {
	void powerStateOccurred(PowerStateEvent e);
}
