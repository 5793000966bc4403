/*
 * Callback that receives each BgateAlarmEvent through bgateAlarmOccurred.
 */
package com.bixolon.commonlib.listener;

import java.util.EventListener;

public interface BgateAlarmListener extends EventListener {
	void bgateAlarmOccurred(BgateAlarmEvent e);
}
