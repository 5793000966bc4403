/*
 * Turns label commands into SLCS text lines in one queue. Most Add members pass a command name and
 * arguments to AddCommand, where Join formats them and the line is encoded with CR LF. ^TD and ^TV
 * go through AddText instead, so their text can use the code page passed. PopAll hands out what
 * was queued and BufferClear drops it. getInstance returns a shared instance, so the callers that
 * use it share one queue.
 */
package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.queue.BXLQueue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Builds SLCS commands for the label printer: each is one line of text, a command name, its
 * parameters separated by commas, and CR LF. Each Add member appends its command, PopAll takes
 * them all. ^PI n queries information (0 model, 2 firmware, 3,a,b statistics, 4,kind
 * information) and ^PS 1 the status; the printer answers the status in two bytes and the others
 * in text ended by CR LF.
 *
 * Every other command is one line too: "^" and two letters, the parameters in the order of
 * the member's arguments separated by commas (numbers in decimal, a byte or char that holds a
 * letter as that letter, a boolean as 1 or 0), any text last, then CR LF:
 * ^CS ics,codepage; ^PR sets,copies; ^TD x,y,font,wmag,hmag,space,rotation,inverse,bold,
 * alignment,text; ^TV x,y,font,w,h,space,bold,inverse,italic,rotation,alignment,rtl,text;
 * barcodes ^B1 1D, ^BM MaxiCode, ^BP PDF417, ^BQ QR, ^BD DataMatrix, ^BA Aztec, ^B4 Code49,
 * ^BK CodaBlock, ^BU MicroPDF417, ^BI IMB, ^BS MSI, ^BL Plessey, ^BT TLC39, ^BR RSS, data
 * last; ^DB block, ^DC circle; settings ^SY printing type, ^SM margin (vertical,horizontal),
 * ^SB back feed, ^SL length,gap,media,offset, ^SW width, ^SD double buffer, ^SS speed,
 * ^SK density, ^SO orientation, ^SX offset, ^ST tear-off position, ^CT cutter,period;
 * RFID ^RS setup, ^RC calibrate, ^RP position, ^RE bits,format, ^RW bank,start,bits,data,
 * ^RA four passwords, ^RL lock. The text of ^TD and ^TV is in the code page passed (Java's
 * windows-n or Cpn, else ISO 8859-1); every other line is ISO 8859-1.
 */
public class SLCSEmul {
	private static final SLCSEmul instance = new SLCSEmul();
	private final BXLQueue queue = new BXLQueue();

	public static SLCSEmul getInstance() {
		return instance;
	}

	public void BufferClear() {
		queue.clearQueue();
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** Appends one command line. */
	private void AddCommand(String line) {
		// ISO 8859-1 maps each char from 0 to 255 to one byte, so Join's byte parameters reach the
		// printer unchanged; a character above 255 becomes '?'.
		queue.pushBack((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Clears the printer's label buffer. */
	public void AddBufferClear() {
		// With a single argument, Java picks this non-varargs AddCommand, so the name goes out as
		// it is, followed by CR LF.
		AddCommand("^CB");
	}

	public void AddGetInformation(int type) {
		// No comma goes between the name and the type, so type 2 gives "^PI2".
		AddCommand("^PI" + type);
	}

	public void AddGetInformation(int type, char kind) {
		// kind is sent as its char code in decimal, not as the letter, so 'A' gives "^PI4,65".
		AddCommand("^PI" + type + "," + (int) kind);
	}

	public void AddCheckStatus(int type) {
		AddCommand("^PS" + type);
	}

	/** The command as it is; when addLineEnd, CR LF follows it. */
	public void AddDirectCommand(String command, boolean addLineEnd) {
		// The command is sent as ISO 8859-1 bytes with nothing added or checked. Without
		// addLineEnd, it runs into whatever is appended next on the same line.
		queue.pushBack(command.getBytes(StandardCharsets.ISO_8859_1));
		if (addLineEnd) {
			queue.pushBack(new byte[] { 0x0D, 0x0A });
		}
	}

	/** Appends one command line built by Join. */
	private void AddCommand(String name, Object... params) {
		AddCommand(Join(name, params));
	}

	/**
	 * A comma goes only between parameters, never after the name, so Join("^SM", 10, 20) gives
	 * "^SM10,20".
	 */
	private static String Join(String name, Object... params) {
		StringBuilder sb = new StringBuilder(name);
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (i > 0) {
				sb.append(',');
			}
			// A Byte is written as the char of its unsigned value, so byte 'N' gives the letter N,
			// while byte 0 gives a NUL character rather than "0".
			if (p instanceof Boolean) {
				sb.append((Boolean) p ? '1' : '0');
			} else if (p instanceof Byte) {
				sb.append((char) ((Byte) p & 0xFF));
			} else {
				// Everything else, including Integer, Character and String, is appended through
				// its string form, so a null String appears as "null".
				sb.append(p);
			}
		}
		return sb.toString();
	}

	private void AddText(String head, String text, int codePage) {
		Charset charset = StandardCharsets.ISO_8859_1;
		// The first name that Java supports wins, windows-n before Cpn; if neither is supported,
		// the text stays ISO 8859-1.
		for (String name : new String[] { "windows-" + codePage, "Cp" + codePage }) {
			if (Charset.isSupported(name)) {
				charset = Charset.forName(name);
				break;
			}
		}
		// The head and its comma are always ISO 8859-1 and only the text uses the chosen charset,
		// so the parameters stay one byte per character whatever the code page.
		queue.pushBack((head + ",").getBytes(StandardCharsets.ISO_8859_1));
		// Characters that the charset can't map are replaced by that charset's replacement bytes.
		queue.pushBack(text.getBytes(charset));
		queue.pushBack(new byte[] { 0x0D, 0x0A });
	}

	public void AddCharacterSet(int internationalCharSet, int codePage) {
		AddCommand("^CS", internationalCharSet, codePage);
	}

	public void AddPrints(int sets, int copies) {
		AddCommand("^PR", sets, copies);
	}

	public void AddDeviceFont(int x, int y, byte font, int widthMag, int heightMag, String rightSpace, int rotation, byte inverse, byte bold, byte alignment, String data, int codePage) {
		// Join writes the byte parameters font, inverse, bold and alignment as the chars they
		// hold, and writes rightSpace as text.
		AddText(Join("^TD", x, y, font, widthMag, heightMag, rightSpace, rotation, inverse, bold, alignment), data, codePage);
	}

	public void AddVectorFont(int x, int y, byte font, int width, int height, String rightSpace, byte bold, byte inverse, byte italic, int rotation, byte alignment, byte rightToLeft, String data, int codePage) {
		// rightToLeft is cast to int here, so it goes out as a decimal number while the other byte
		// parameters go out as chars.
		AddText(Join("^TV", x, y, font, width, height, rightSpace, bold, inverse, italic, rotation, alignment, (int) rightToLeft), data, codePage);
	}

	public void Add1DBarcode(int x, int y, int type, int narrow, int wide, int height, int rotation, int hri, String data) {
		// data goes last and is not escaped, so a comma inside it is sent as it is.
		AddCommand("^B1", x, y, type, narrow, wide, height, rotation, hri, data);
	}

	public void AddMaxiCode(int x, int y, int mode, String data) {
		AddCommand("^BM", x, y, mode, data);
	}

	public void AddPDF417(int x, int y, int rows, int columns, int ecc, int compression, boolean hri, int origin, int moduleWidth, int moduleHeight, int rotation, String data) {
		AddCommand("^BP", x, y, rows, columns, ecc, compression, hri, origin, moduleWidth, moduleHeight, rotation, data);
	}

	public void AddQRCode(int x, int y, int model, int ecc, int size, int rotation, String data) {
		AddCommand("^BQ", x, y, model, ecc, size, rotation, data);
	}

	public void AddDataMatrix(int x, int y, int size, boolean invert, int rotation, String data) {
		AddCommand("^BD", x, y, size, invert, rotation, data);
	}

	public void AddAztec(int x, int y, int moduleWidth, boolean eci, int ecc, boolean runes, int idLength, String optionalId, int rotation, String data) {
		AddCommand("^BA", x, y, moduleWidth, eci, ecc, runes, idLength, optionalId, rotation, data);
	}

	public void AddCode49(int x, int y, int narrow, int wide, int height, int hri, int mode, int rotation, String data) {
		AddCommand("^B4", x, y, narrow, wide, height, hri, mode, rotation, data);
	}

	public void AddCodaBlock(int x, int y, int narrow, int wide, int height, boolean security, int columns, byte mode, int selection, String data) {
		// mode is a byte and goes out as the char it holds, while the other numbers go out in
		// decimal.
		AddCommand("^BK", x, y, narrow, wide, height, security, columns, mode, selection, data);
	}

	public void AddMicroPDF417(int x, int y, int moduleWidth, int moduleHeight, int mode, int rotation, String data) {
		AddCommand("^BU", x, y, moduleWidth, moduleHeight, mode, rotation, data);
	}

	public void AddIMB(int x, int y, int rotation, boolean hri, String data) {
		AddCommand("^BI", x, y, rotation, hri, data);
	}

	public void AddMSI(int x, int y, int narrow, int wide, int height, int checkDigitType, boolean printCheckDigit, int rotation, int hri, String data) {
		AddCommand("^BS", x, y, narrow, wide, height, checkDigitType, printCheckDigit, rotation, hri, data);
	}

	public void AddPlessey(int x, int y, int narrow, int wide, int height, boolean printCheckDigit, int rotation, int hri, String data) {
		AddCommand("^BL", x, y, narrow, wide, height, printCheckDigit, rotation, hri, data);
	}

	public void AddTLC39(int x, int y, int narrow, int wide, int height, int rowHeight, int narrowWidth, int rotation, String data) {
		AddCommand("^BT", x, y, narrow, wide, height, rowHeight, narrowWidth, rotation, data);
	}

	public void AddRSS(int x, int y, int type, int magnification, int separatorHeight, int height, int segmentWidth, int rotation, String data) {
		AddCommand("^BR", x, y, type, magnification, separatorHeight, height, segmentWidth, rotation, data);
	}

	public void AddDrawBlock(int x, int y, int xEnd, int yEnd, byte option, int thickness) {
		// option is a byte, so it is written as its char rather than a number.
		AddCommand("^DB", x, y, xEnd, yEnd, option, thickness);
	}

	public void AddDrawCircle(int x, int y, int size, int multiplier) {
		AddCommand("^DC", x, y, size, multiplier);
	}

	public void AddSetPrintingType(byte type) {
		// type is written as the char it holds, not as a decimal number.
		AddCommand("^SY", type);
	}

	public void AddSetMargin(int vertical, int horizontal) {
		AddCommand("^SM", vertical, horizontal);
	}

	public void AddSetBackFeed(boolean enable, int steps) {
		AddCommand("^SB", enable, steps);
	}

	public void AddSetPaperLength(int length, int gap, byte media, int offset) {
		// media is a byte written as its char, between the numeric gap and offset.
		AddCommand("^SL", length, gap, media, offset);
	}

	public void AddSetPaperWidth(int width) {
		AddCommand("^SW", width);
	}

	public void AddSetBufferMode(boolean doubleBuffer) {
		AddCommand("^SD", doubleBuffer);
	}

	public void AddSetSpeed(int speed) {
		AddCommand("^SS", speed);
	}

	public void AddSetDensity(int density) {
		AddCommand("^SK", density);
	}

	public void AddSetOrientation(byte orientation) {
		AddCommand("^SO", orientation);
	}

	public void AddSetOffset(int offset) {
		AddCommand("^SX", offset);
	}

	public void AddSetTearOffPosition(int offset) {
		AddCommand("^ST", offset);
	}

	public void AddCut(boolean enable, int period) {
		AddCommand("^CT", enable, period);
	}

	public void AddSetupRFID(int type, int retries, int labelsToSkip, int power) {
		AddCommand("^RS", type, retries, labelsToSkip, power);
	}

	public void AddCalibrateRFID() {
		// This single-argument call takes the non-varargs AddCommand, so the bare name goes out.
		AddCommand("^RC");
	}

	public void AddSetRFIDPosition(int offset) {
		AddCommand("^RP", offset);
	}

	public void AddSetEPCDataStructure(int totalBits, String format) {
		// format is written as given, after the bit count.
		AddCommand("^RE", totalBits, format);
	}

	public void AddWriteRFID(int bank, int start, int bits, String data) {
		// bank is cast to char, so Join writes the character with that code rather than its
		// decimal value; bank 1 goes out as the byte 0x01.
		AddCommand("^RW", (char) bank, start, bits, data);
	}

	public void AddSetRFIDPassword(String oldAccess, String oldKill, String newAccess, String newKill) {
		// The four passwords are written as given, with no escaping of commas.
		AddCommand("^RA", oldAccess, oldKill, newAccess, newKill);
	}

	public void AddLockRFID() {
		AddCommand("^RL");
	}
}
