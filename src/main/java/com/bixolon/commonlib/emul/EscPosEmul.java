/*
 * Appends ESC/POS command bytes for the receipt printer to one queue, which PopAll hands out.
 * getInstance gives a shared instance, but the public constructor also allows separate builders,
 * each with its own queue. Most members push a fixed array with their arguments cast to bytes. A
 * few derive their bytes: the security code sums the model name, AddESCt_Codepage maps code page
 * numbers through CODE_TABLE, line feeds are split into steps of 255, and 16-bit positions are
 * split low byte first.
 */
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
		// The bytes are copied, so the caller may reuse data afterwards; a length beyond data's
		// size throws.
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
		// ISO 8859-1 gives one byte per character, and each byte is masked to 0..255 before it is
		// added, so "AB" sums to 65 + 66 = 131.
		for (byte b : modelName.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)) {
			sum += b & 0xFF;
		}
		// Only the low 16 bits of the sum are sent, low byte first: 131 is sent as 0x83 0x00, and
		// 70000 as 0x70 0x11.
		queue.pushBack(new byte[] { 0x1D, 0x28, 0x7A, 0x03, 0x00, 0x53, (byte) (sum & 0xFF), (byte) (sum >> 8 & 0xFF) });
	}

	/** GS ~ R id n: reading of the USB peripheral device id on (1) or off (0); see BXLParser. */
	public void AddBSTildeR_ReadData(int deviceId, boolean enable) {
		// deviceId is cut to one byte.
		queue.pushBack(new byte[] { 0x1D, 0x7E, 0x52, (byte) deviceId, (byte) (enable ? 1 : 0) });
	}

	/** ESC a n: alignment (0 left, 1 center, 2 right). */
	public void AddESCa_Alignment(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x61, n });
	}

	/** ESC M n: character font. */
	public void AddESCM_FontSelect(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x4D, n });
	}

	/** GS ! n: character size (width in the high nibble, height in the low one). */
	public void AddGSExMark_Size(byte n) {
		queue.pushBack(new byte[] { 0x1D, 0x21, n });
	}

	/** ESC E n: emphasized on (1) or off (0). */
	public void AddESCE_Emphasized(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x45, n });
	}

	/** ESC - n: underline off (0), 1 or 2 dots thick. */
	public void AddESCDash_UnderLinethick(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x2D, n });
	}

	/** GS B n: white/black reverse on (1) or off (0). */
	public void AddGSB_Reverse(byte n) {
		queue.pushBack(new byte[] { 0x1D, 0x42, n });
	}

	/**
	 * The printer's code table for each code page number (BixolonConst's MPOS_CODEPAGE_*), as this
	 * project takes it: the common ESC/POS numbers for 437..858, numbers chosen here (free of the
	 * constants' own table numbers) for the rest. Values under 256 are table numbers already; a
	 * code page with no table (the double-byte ones, Unicode) sends no ESC t.
	 */
	private static final int[][] CODE_TABLE = { { 437, 0 }, { 850, 2 }, { 860, 3 }, { 863, 4 }, { 865, 5 },
			{ 1252, 16 }, { 866, 17 }, { 852, 18 }, { 858, 19 }, { 874, 20 }, { 862, 21 }, { 864, 22 },
			{ 1253, 24 }, { 1254, 25 }, { 1257, 26 }, { 1251, 28 }, { 737, 29 }, { 775, 30 }, { 1255, 33 },
			{ 855, 36 }, { 857, 37 }, { 928, 38 }, { 1256, 40 }, { 1258, 41 }, { 1250, 45 } };

	/** ESC t n: selects the code table of the code page number codepage. */
	public void AddESCt_Codepage(int codepage) {
		// A number from 0 to 255 starts as its own table number. Any other number starts at -1 and
		// is dropped unless CODE_TABLE lists it.
		int table = codepage >= 0 && codepage < 256 ? codepage : -1;
		// The loop does not stop at a match, but the keys are distinct, so at most one entry
		// matches; for example, 850 gives table 2.
		for (int[] entry : CODE_TABLE) {
			if (entry[0] == codepage) {
				table = entry[1];
			}
		}
		// A code page with no table queues nothing at all, not even a default ESC t.
		if (table >= 0) {
			queue.pushBack(new byte[] { 0x1B, 0x74, (byte) table });
		}
	}

	/** ESC R n: international character set. */
	public void AddESCR_IntlCharSet(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x52, n });
	}

	/** ESC d n: prints and feeds n lines, in steps of at most 255. */
	public void AddESCd_LineFeed(int n) {
		// n 600 gives three commands of 255, 255 and 90, and n 0 or below gives none.
		for (; n > 0; n -= 255) {
			queue.pushBack(new byte[] { 0x1B, 0x64, (byte) Math.min(n, 255) });
		}
	}

	/** GS V m: cuts the paper. */
	public void AddBSV_Cutting(byte m) {
		queue.pushBack(new byte[] { 0x1D, 0x56, m });
	}

	/** GS V m n: feeds n and cuts the paper. */
	public void AddBSV_FeedCutting(byte m, byte n) {
		queue.pushBack(new byte[] { 0x1D, 0x56, m, n });
	}

	/** ESC L: selects page mode. */
	public void AddESCL_PageMode() {
		queue.pushBack(new byte[] { 0x1B, 0x4C });
	}

	/** FF: prints the page and returns to standard mode. */
	public void AddFF_StandardMode() {
		queue.pushBack(new byte[] { 0x0C });
	}

	/** ESC W: the page mode print area. */
	public void AddESCW_PMArea(byte xL, byte xH, byte yL, byte yH, byte wL, byte wH, byte hL, byte hH) {
		// The eight bytes go in the order given, so the caller must split each 16-bit value into
		// its low and high byte.
		queue.pushBack(new byte[] { 0x1B, 0x57, xL, xH, yL, yH, wL, wH, hL, hH });
	}

	/** ESC T n: the page mode print direction. */
	public void AddESCT_PMDirection(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x54, n });
	}

	/** ESC $ nL nH: absolute horizontal position. */
	public void AddESCDollar_AbsolutePosition(int n) {
		// The position goes low byte first and is cut to 16 bits, so 300 is sent as 0x2C 0x01.
		queue.pushBack(new byte[] { 0x1B, 0x24, (byte) (n & 0xFF), (byte) (n >> 8 & 0xFF) });
	}

	/** GS $ nL nH: absolute vertical position in page mode. */
	public void AddGS_PMAbsolutePosition(int n) {
		queue.pushBack(new byte[] { 0x1D, 0x24, (byte) (n & 0xFF), (byte) (n >> 8 & 0xFF) });
	}

	/**
	 * Page mode line and box: FS D m x1L x1H y1L y1H x2L x2H y2L y2H t, with m 0 for a line and 1
	 * for a box, coordinates little-endian and t the thickness in dots.
	 */
	private void AddFSD(int m, int x1, int y1, int x2, int y2, int thickness) {
		// Each coordinate keeps only its low 16 bits, and thickness keeps its low 8.
		queue.pushBack(new byte[] { 0x1C, 0x44, (byte) m, (byte) x1, (byte) (x1 >> 8), (byte) y1, (byte) (y1 >> 8),
				(byte) x2, (byte) (x2 >> 8), (byte) y2, (byte) (y2 >> 8), (byte) thickness });
	}

	public void AddFSD_Line(int x1, int y1, int x2, int y2, int thickness) {
		AddFSD(0, x1, y1, x2, y2, thickness);
	}

	public void AddFSD_Box(int x1, int y1, int x2, int y2, int thickness) {
		AddFSD(1, x1, y1, x2, y2, thickness);
	}

	/** ESC p m t1 t2: a pulse on drawer pin m. */
	public void AddESCp_GeneratePulse(int pin, int t1, int t2) {
		// Each argument keeps only its low 8 bits.
		queue.pushBack(new byte[] { 0x1B, 0x70, (byte) pin, (byte) t1, (byte) t2 });
	}

	/**
	 * The Bluetooth LE queries US US g n: n 'i' (0x69) the connection interval, 'm' (0x6D) the
	 * MTU size. The answer is the four query bytes, then 00 ms for 'i' (the interval in ms) or
	 * 00 00 lo hi for 'm' (the MTU size, low byte first). Each returns the count of bytes added.
	 */
	public int AddUSUSg_GetConnectionInterval() {
		queue.pushBack(new byte[] { 0x1F, 0x1F, 0x67, 0x69 });
		return 4;
	}

	public int AddUSUSg_GetMtuSize() {
		queue.pushBack(new byte[] { 0x1F, 0x1F, 0x67, 0x6D });
		return 4;
	}
}
