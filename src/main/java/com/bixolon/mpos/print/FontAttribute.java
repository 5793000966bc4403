package com.bixolon.mpos.print;

/** Skeleton until the issue "Receipt printer" lands. */
public class FontAttribute {
	public int getFontType(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int getFontSize(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public boolean isBold(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int getUnderline(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public boolean isReverse(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int getAlignment(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int getEncoding(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void setTextEncoding(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
}
