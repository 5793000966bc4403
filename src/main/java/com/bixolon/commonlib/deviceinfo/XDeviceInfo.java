package com.bixolon.commonlib.deviceinfo;

/** Skeleton until the issue "Label printer" lands. */
public class XDeviceInfo {
	public boolean GetDeviceInfo(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public int GetDPI(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public int GetMaxWidth(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public int GetMaxSpeed(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public int GetMinSpeed(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
}
