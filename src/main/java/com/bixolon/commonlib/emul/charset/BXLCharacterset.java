package com.bixolon.commonlib.emul.charset;

/** Skeleton until the issue "Receipt printer" lands. */
public class BXLCharacterset {
	public static byte[] GetEncodingText(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
}
