/*
 * Static byte and number conversions: a bounds-checked slice of an array, hex text to bytes, a
 * signed byte as 0..255, and lenient text to int. None of them keeps state, and each reports bad
 * input by returning null or 0 instead of throwing.
 */
package com.bixolon.commonlib.common;

/**
 * Byte and number helpers.
 */
public class BXLHelper {

	/**
	 * Copies count bytes of src from offset; null when the range falls outside the first srcLength
	 * bytes.
	 */
	public static byte[] Copy(byte[] src, int srcLength, int offset, int count) {
		// The bound is the smaller of srcLength and the array's real length, so a srcLength past
		// the array can't cause an index error. For example, offset 2 and count 3 on a 4-byte
		// array gives 5 > 4, so the result is null.
		if (src == null || offset < 0 || count < 0 || offset + count > Math.min(srcLength, src.length)) {
			return null;
		}
		byte[] dst = new byte[count];
		System.arraycopy(src, offset, dst, 0, count);
		return dst;
	}

	/** "04B8" becomes {0x04, 0xB8}; null for an odd length or a character that isn't hex. */
	public static byte[] HexStr2Hex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			// For "B8", hi is 11 and lo is 8, so 11 << 4 | 8 = 184, which is stored as the byte
			// -72.
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}

	public static int byteToUint(byte b) {
		// Masking drops the sign, so byte -1 becomes 255.
		return b & 0xFF;
	}

	/** The decimal value of the trimmed text, or 0 when it is no number. */
	public static int ToInt(String text) {
		try {
			// A null text throws NullPointerException at trim, and the catch turns that into 0 as
			// well.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
