package com.bixolon.commonlib.emul.image;

/** Skeleton until the issue "Images and PDF" lands. */
public class LabelImage {
	public static LabelImage getInstance() { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public int BufferSize(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public byte[] PopAll(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public boolean Load(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public void MakeLD(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public void MakeLC(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
	public void MakeLCL(Object... args) { throw new UnsupportedOperationException("issue: Images and PDF"); }
}
