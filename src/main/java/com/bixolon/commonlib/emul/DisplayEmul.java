package com.bixolon.commonlib.emul;

/** Skeleton until the issue "Receipt printer" lands. */
public class DisplayEmul {
	public static DisplayEmul getInstance() { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void BufferClear(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void PushBack(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public byte[] PopAll(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddUSDollar_MoveCursorPos(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCR_InternationalCharSet(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddFF_ClearScreen(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCI_ImageDisplay(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCI_ImageClear(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddUSC_CursorState(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
}
