package com.bixolon.commonlib.emul.image;

/** Skeleton until the issue "Images and PDF" lands. */
public class BCDImage {
	public static BCDImage getInstance() { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public void BufferClear(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public int BufferSize(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public byte[] PopAll(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public boolean Load(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public void MakeESCI(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
}
