/*
 * Maps a code page number to a Java charset name and encodes text with it. A character the charset
 * can't map becomes one byte the caller picks. charsetName is the only table. A number it lacks,
 * or a charset the runtime lacks, makes GetEncodingText log and return null, so callers must
 * handle null.
 */
package com.bixolon.commonlib.emul.charset;

import com.bixolon.commonlib.log.LogService;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Encodes text in the code pages of BixolonConst's MPOS_CODEPAGE_* values that Java has a
 * charset for, and as ASCII in the printer's own tables that Java lacks.
 */
public class BXLCharacterset {
	private static final String TAG = "BXLCharacterset";

	private static String charsetName(int codepage) {
		// Example: 437 gives "IBM437" and 1252 gives "windows-1252". The printer-only tables all
		// share US-ASCII, so their upper halves are never produced.
		switch (codepage) {
		case 437: case 850: case 852: case 855: case 857: case 860: case 862: case 863: case 864: case 865: case 866: case 775:
			return "IBM" + codepage;
		case 858:
			return "IBM00858";
		case 737:
			return "x-IBM737";
		case 874:
			return "x-windows-874";
		case 1250: case 1251: case 1252: case 1253: case 1254: case 1255: case 1256: case 1257: case 1258:
			return "windows-" + codepage;
		case 949: case 932: case 950:
			return "MS" + codepage;
		case 936:
			return "GBK";
		case 1:
			return "JIS_X0201";
		case 48:
			return "ISO-8859-15";
		case 997:
			return "UTF-8";
		case 23: case 27: case 31: case 32: case 34: case 35: case 39: case 42: case 49: case 50: case 51: case 928:
			// the printer's own tables, whose lower half is ASCII
			return "US-ASCII";
		default:
			return null;
		}
	}

	/**
	 * The first length characters of text in the code page; a character the code page lacks
	 * becomes replacement. Null for a code page without a charset.
	 */
	public static byte[] GetEncodingText(String text, int length, int codepage, byte replacement) {
		String name = charsetName(codepage);
		if (text == null || name == null) {
			LogService.LogE(1, TAG, "Not supported codepage : " + codepage);
			return null;
		}
		try {
			// forName throws for a name the runtime lacks, and replaceWith throws for a
			// replacement byte the charset rejects. Both reach the catch and return null.
			CharsetEncoder encoder = Charset.forName(name).newEncoder();
			encoder.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
			encoder.replaceWith(new byte[] { replacement });
			// length counts UTF-16 chars and is cut to the text's length. "Héllo" with length 3
			// and code page 23 gives 'H', the replacement byte, then 'l'. A negative length throws
			// and returns null.
			ByteBuffer out = encoder.encode(CharBuffer.wrap(text, 0, Math.min(length, text.length())));
			byte[] bytes = new byte[out.remaining()];
			out.get(bytes);
			return bytes;
		} catch (Exception e) {
			LogService.LogE(1, TAG, "GetEncodingText : " + e);
			return null;
		}
	}
}
