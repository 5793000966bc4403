package com.bixolon.mpos.print;

/** Skeleton until the issue "Receipt printer" lands. */
public class EscapeSequenceBuilder {
	public byte[] build(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
}
