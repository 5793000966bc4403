/*
 * Single callback that is passed a sent data length as an int.
 */
package com.bixolon.commonlib.listener;

public interface SendingProgressListener {
	void getSentDataLength(int length);
}
