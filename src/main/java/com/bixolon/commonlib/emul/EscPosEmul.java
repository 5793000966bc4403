package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.queue.BXLQueue;

/**
 * Builds ESC/POS commands for the receipt printer in one buffer: each Add member appends its
 * command, PopAll takes them all.
 */
public class EscPosEmul {
	private static final EscPosEmul instance = new EscPosEmul();
	private final BXLQueue queue = new BXLQueue();

	public static EscPosEmul getInstance() {
		return instance;
	}

	public EscPosEmul() {
	}

	public void BufferClear() {
		queue.clearQueue();
	}

	public void PushBack(byte[] data, int length) {
		byte[] part = new byte[length];
		System.arraycopy(data, 0, part, 0, length);
		queue.pushBack(part);
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** GS I n: transmit printer information n. */
	public void AddGSI_Information(byte n) {
		queue.pushBack(new byte[] { 0x1D, 0x49, n });
	}

	/** GS a n: auto status back on (0xFF, every status) or off (0). */
	public void AddGSa_AutoStatusBack(boolean enable) {
		queue.pushBack(new byte[] { 0x1D, 0x61, (byte) (enable ? 0xFF : 0x00) });
	}

	/**
	 * The security code that the printer wants before it cuts: GS ( z 03 00 'S' sumL sumH, with
	 * sum the 16-bit sum of the model name's bytes.
	 */
	public void AddSecurityCode(String modelName) {
		int sum = 0;
		for (byte b : modelName.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)) {
			sum += b & 0xFF;
		}
		queue.pushBack(new byte[] { 0x1D, 0x28, 0x7A, 0x03, 0x00, 0x53, (byte) (sum & 0xFF), (byte) (sum >> 8 & 0xFF) });
	}

	/** GS ~ R id n: reading of the USB peripheral device id on (1) or off (0); see BXLParser. */
	public void AddBSTildeR_ReadData(int deviceId, boolean enable) {
		queue.pushBack(new byte[] { 0x1D, 0x7E, 0x52, (byte) deviceId, (byte) (enable ? 1 : 0) });
	}
	public void AddESCa_Alignment(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCM_FontSelect(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddGSExMark_Size(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCE_Emphasized(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCDash_UnderLinethick(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddGSB_Reverse(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCt_Codepage(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCR_IntlCharSet(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCd_LineFeed(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddBSV_Cutting(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddBSV_FeedCutting(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCL_PageMode(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddFF_StandardMode(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCW_PMArea(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCT_PMDirection(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCDollar_AbsolutePosition(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddGS_PMAbsolutePosition(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddFSD_Line(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddFSD_Box(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public void AddESCp_GeneratePulse(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int AddUSUSg_GetConnectionInterval(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
	public int AddUSUSg_GetMtuSize(Object... args) { throw new UnsupportedOperationException("issue: Receipt printer"); }
}
