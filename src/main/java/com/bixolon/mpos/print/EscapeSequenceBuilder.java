/*
 * Scans the text with one regular expression. The text between matches goes to the encoder, and
 * each match becomes ESC/POS commands in a new EscPosEmul, whose collected bytes are returned.
 * Text and commands keep their order in the output.
 */
package com.bixolon.mpos.print;

import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.charset.BXLCharacterset;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text with UnifiedPOS escape sequences (ESC | [#] letters, ended by a capital) into ESC/POS:
 * bC bold, [#]uC underline, rvC reverse (!bC, !uC, !rvC off), 1C..4C normal, double width, double height and both,
 * lA cA rA alignment, N normal, [#]lF feed, [#]P cut and [#]fP feed and cut (# 100 or none full,
 * else partial). Other sequences are dropped; the rest is encoded in the text encoding.
 */
public class EscapeSequenceBuilder {
	/**
	 * Group 1 holds up to three digits of count; group 2 holds an optional '!', lower-case letters
	 * and the capital letter that ends the sequence. Example: ESC |2C gives count 2 and code "C".
	 */
	private static final Pattern SEQUENCE = Pattern.compile("\u001b\\|(\\d{0,3})(!?[a-z]*[A-Z])");
	private static final byte[] SIZES = { 0x00, 0x10, 0x01, 0x11 };

	public byte[] build(String text, int encoding) {
		EscPosEmul emul = new EscPosEmul();
		Matcher m = SEQUENCE.matcher(text);
		int pos = 0;
		while (m.find()) {
			addText(emul, text.substring(pos, m.start()), encoding);
			pos = m.end();
			// n is -1 when no digits were given, so each case can choose its own default.
			int n = m.group(1).isEmpty() ? -1 : Integer.parseInt(m.group(1));
			// Example: ESC |P and ESC |100P give cut 0; ESC |50P gives 1.
			int cut = (n < 0 || n == 100) ? 0 : 1;
			switch (m.group(2)) {
			case "bC": emul.AddESCE_Emphasized((byte) 1); break;
			// A given count becomes the thickness, so ESC |2uC sends 2; with no count, 1 is sent.
			case "uC": emul.AddESCDash_UnderLinethick((byte) (n < 0 ? 1 : n)); break;
			case "rvC": emul.AddGSB_Reverse((byte) 1); break;
			case "!bC": emul.AddESCE_Emphasized((byte) 0); break;
			case "!uC": emul.AddESCDash_UnderLinethick((byte) 0); break;
			case "!rvC": emul.AddGSB_Reverse((byte) 0); break;
			case "C":
				// Counts outside 1 to 4 are ignored; 3 picks SIZES[2], which is 0x01.
				if (n >= 1 && n <= 4) {
					emul.AddGSExMark_Size(SIZES[n - 1]);
				}
				break;
			case "lA": emul.AddESCa_Alignment((byte) 0); break;
			case "cA": emul.AddESCa_Alignment((byte) 1); break;
			case "rA": emul.AddESCa_Alignment((byte) 2); break;
			// Resets bold, underline, reverse and size, but leaves alignment as it is.
			case "N":
				emul.AddESCE_Emphasized((byte) 0);
				emul.AddESCDash_UnderLinethick((byte) 0);
				emul.AddGSB_Reverse((byte) 0);
				emul.AddGSExMark_Size((byte) 0);
				break;
			case "lF": emul.AddESCd_LineFeed(n < 0 ? 1 : n); break;
			case "P": emul.AddBSV_Cutting((byte) cut); break;
			// 65 + cut sends 65 for a full cut and 66 for a partial one.
			case "fP": emul.AddBSV_FeedCutting((byte) (65 + cut), (byte) 0); break;
			default: break;
			}
		}
		addText(emul, text.substring(pos), encoding);
		return emul.PopAll();
	}

	private static void addText(EscPosEmul emul, String part, int encoding) {
		// Empty parts, such as the gap between two adjacent sequences, send nothing; a null result
		// from the encoder is skipped too.
		byte[] bytes = part.isEmpty() ? null : BXLCharacterset.GetEncodingText(part, part.length(), encoding, (byte) '?');
		if (bytes != null) {
			emul.PushBack(bytes, bytes.length);
		}
	}
}
