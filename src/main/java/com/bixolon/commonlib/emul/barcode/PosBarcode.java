/*
 * Collects receipt printer barcode commands in one queue owned by the singleton. Each Add method
 * appends complete command bytes, PopAll returns what is queued for sending and BufferClear drops
 * it. Every 2D symbol goes through AddGSk, which frames one GS ( k function. Parameter functions
 * are queued first, then store (fn 80) and print (fn 81). The methods that return false check
 * their data first and queue nothing when they refuse it, so a refused barcode leaves the buffer
 * as it was.
 */
package com.bixolon.commonlib.emul.barcode;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;

import java.nio.charset.StandardCharsets;

/**
 * Builds the receipt printer's barcode commands in one buffer: ESC a for the alignment, GS k
 * (function B) for 1D barcodes and GS ( k for 2D symbols; PopAll takes them all.
 * The "Mobile" forms, which the command set does not fix, are sent in one plain form: the GS1
 * ones as the composite symbology functions (cn 52) preceded by GS ( k 05 00 34 4D h w s (module
 * height, module width, separator height; 0 for the EAN128 forms, which take only the height),
 * the data split at its first '|' into the linear component and the 2D component (stored only
 * when there is a '|'); DataMatrix as the same bytes as on POS models.
 */
public class PosBarcode {
	private static final String TAG = "PosBarcode";
	/**
	 * The one instance that getInstance hands out, so every caller appends to this same queue.
	 */
	private static final PosBarcode instance = new PosBarcode();
	private final BXLQueue queue = new BXLQueue();

	public static PosBarcode getInstance() {
		return instance;
	}

	public void BufferClear() {
		queue.clearQueue();
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** ESC a n: 0 left, 1 center, 2 right. */
	public void AddBarAlignment(byte n) {
		queue.pushBack(new byte[] { 0x1B, 0x61, n });
	}

	/** GS h, GS w, GS H, GS f, then GS k m n d1..dn (m 65..73); false for data the symbology can't hold. */
	public boolean Add1DBarcode(int type, String data, int width, int height, int hriPosition, int font) {
		// Code 128 wants its code set first; plain data is sent in code set B.
		if (type == 73 && !data.matches("\\{[ABC][\\s\\S]*")) {
			// Example: "ABC" becomes "{BABC", five characters. Data that already starts with {A,
			// {B or {C is sent unchanged.
			data = "{B" + data;
		}
		// n is a single byte, so more than 255 characters can't be framed. The limit counts the
		// data after the code set prefix is added.
		if (data.length() > 255 || !Is1DData(type, data)) {
			LogService.LogE(1, TAG, "Invalid data for barcode " + type + " : " + data);
			return false;
		}
		// The GS h, GS w, GS H and GS f settings go ahead of GS k so they apply to this barcode.
		// Each int is cast to a byte, so only its low 8 bits are sent. n is the character count,
		// which equals the byte count because Is1DData lets only ASCII through.
		queue.pushBack(new byte[] { 0x1D, 0x68, (byte) height, 0x1D, 0x77, (byte) width, 0x1D, 0x48, (byte) hriPosition,
				0x1D, 0x66, (byte) font, 0x1D, 0x6B, (byte) type, (byte) data.length() });
		queue.pushBack(data.getBytes(StandardCharsets.US_ASCII));
		return true;
	}

	private static boolean Is1DData(int type, String data) {
		// Checks the data by the GS k m value: 65 UPC-A takes 11 or 12 digits, 67 EAN-13 takes 12
		// or 13 and 68 EAN-8 takes 7 or 8. 69 CODE39 may be wrapped in * or not. 70 ITF needs an
		// even digit count, so "1234" passes and "123" fails. 71 CODABAR needs A to D at both
		// ends. Any other m, Code 128 included, takes any non-empty ASCII.
		switch (type) {
			case 65:
				return data.matches("\\d{11,12}");
			case 66:
				// 6 digits, number system 0 with 6 digits and check digit, or a UPC-A that zero suppression shortens.
				return data.matches("\\d{6}|0\\d{6,7}|0\\d\\d([0-2]0000\\d{3}|[3-9]00000\\d\\d|\\d[1-9]00000\\d|\\d\\d[1-9]0000[5-9])\\d?");
			case 67:
				return data.matches("\\d{12,13}");
			case 68:
				return data.matches("\\d{7,8}");
			case 69:
				return data.matches("\\*[0-9A-Z $%+\\-./]+\\*|[0-9A-Z $%+\\-./]+");
			case 70:
				return data.matches("(\\d\\d)+");
			case 71:
				return data.matches("[A-D][0-9$+\\-./:]*[A-D]");
			default:
				return data.matches("[\\x00-\\x7F]+");
		}
	}

	/** GS ( k pL pH cn fn p1..pn d1..dk, with pL pH the count of the bytes after them. */
	private void AddGSk(int cn, int fn, String data, int... params) {
		// Null data makes a function with parameters only. Data goes out as UTF-8, so pL pH count
		// bytes, not characters.
		byte[] d = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
		// length covers cn, fn, the parameters and the data. AddGSk(49, 67, null, 3) gives length
		// 3 and the bytes 1D 28 6B 03 00 31 43 03.
		int length = 2 + params.length + d.length;
		byte[] command = new byte[5 + length];
		command[0] = 0x1D;
		command[1] = 0x28;
		command[2] = 0x6B;
		command[3] = (byte) length;
		command[4] = (byte) (length >> 8);
		command[5] = (byte) cn;
		command[6] = (byte) fn;
		for (int i = 0; i < params.length; i++) {
			command[7 + i] = (byte) params[i];
		}
		System.arraycopy(d, 0, command, 7 + params.length, d.length);
		queue.pushBack(command);
	}

	/** Stores the data (fn 80 m 48) and prints the symbol (fn 81 48). */
	private void AddStoreAndPrint(int cn, String data) {
		// Store is queued before print, and print outputs what was stored using the settings
		// queued ahead of it.
		AddGSk(cn, 80, data, 48);
		AddGSk(cn, 81, null, 48);
	}

	/** QR Code (cn 49): model, module size, error correction, store, print. */
	public boolean AddQRCode(String data, int model, int size, int ecc) {
		// Counted in UTF-8 bytes, the encoding AddGSk sends. Data over 7089 bytes is refused
		// before any QR function is queued.
		if (data.getBytes(StandardCharsets.UTF_8).length > 7089) {
			LogService.LogE(1, TAG, "QR Code data too long");
			return false;
		}
		AddGSk(49, 65, null, model, 0);
		AddGSk(49, 67, null, size);
		AddGSk(49, 69, null, ecc);
		AddStoreAndPrint(49, data);
		return true;
	}

	/** DataMatrix (cn 54): cols as the module size, store, print. */
	public boolean AddDataMatrixPOS(String data, int cols) {
		if (data.getBytes(StandardCharsets.UTF_8).length > 3116) {
			LogService.LogE(1, TAG, "DataMatrix data too long");
			return false;
		}
		AddGSk(54, 67, null, cols);
		AddStoreAndPrint(54, data);
		return true;
	}

	public boolean AddDataMatrixMobile(String data, int cols) {
		// Sends the same bytes as AddDataMatrixPOS, with the same length check and result.
		return AddDataMatrixPOS(data, cols);
	}

	/** PDF417 (cn 48): columns, rows, module width, row height, error correction level, options, store, print. */
	private void AddPDF417(String data, int columns, int rows, int moduleWidth, int moduleHeight, int ecc, int option) {
		AddGSk(48, 65, null, columns);
		AddGSk(48, 66, null, rows);
		AddGSk(48, 67, null, moduleWidth);
		AddGSk(48, 68, null, moduleHeight);
		AddGSk(48, 69, null, 48, ecc);
		AddGSk(48, 70, null, option);
		AddStoreAndPrint(48, data);
	}

	public void AddPDF417(String data, int columns, int rows, int moduleWidth, int moduleHeight, int ecc) {
		AddPDF417(data, columns, rows, moduleWidth, moduleHeight, ecc, 0);
	}

	public void AddSimplifiedPDF417(String data, int columns, int rows, int moduleWidth, int moduleHeight, int ecc) {
		AddPDF417(data, columns, rows, moduleWidth, moduleHeight, ecc, 1);
	}

	/** GS1 DataBar (cn 51): module width, store with the type (72 stacked, 73 stacked omnidirectional), print. */
	private void AddGS1DatabarPOS(String data, int module, int type) {
		AddGSk(51, 67, null, module);
		// Unlike AddStoreAndPrint, the store carries the symbol type after 48, while the print
		// takes 48 alone.
		AddGSk(51, 80, data, 48, type);
		AddGSk(51, 81, null, 48);
	}

	public void AddGS1DatabarStackedOmniPOS(String data, int module) {
		AddGS1DatabarPOS(data, module, 73);
	}

	public void AddGS1DatabarStackedPOS(String data, int module) {
		AddGS1DatabarPOS(data, module, 72);
	}

	/** Composite symbology (cn 52): store the linear (a 48) and 2D (a 49) components, print. */
	private void AddCompositeData(int linearSymbol, String linearData, int cType, String cData) {
		// The parameters are 48, then a, then the symbol. a 48 marks the linear component and its
		// symbol, a 49 the 2D component and cType.
		AddGSk(52, 80, linearData, 48, 48, linearSymbol);
		// Null cData, which AddGS1Mobile passes when the data has no '|', stores only the linear
		// component.
		if (cData != null) {
			AddGSk(52, 80, cData, 48, 49, cType);
		}
		AddGSk(52, 81, null, 48);
	}

	public void AddCompositeBarcode(int linearSymbol, String linearData, int cType, String cData, int size) {
		// The size function goes ahead of the stores so it applies to the symbol printed next.
		AddGSk(52, 67, null, size);
		AddCompositeData(linearSymbol, linearData, cType, cData);
	}

	private void AddGS1Mobile(String data, int linearSymbol, int cType, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGSk(52, 77, null, moduleHeight, moduleWidth, separatorHeight);
		// Example: "0112345678901231|10ABC" gives the linear part "0112345678901231" and the 2D
		// part "10ABC". Only the first '|' splits, so later ones stay in the 2D part, and "abc|"
		// stores an empty 2D component.
		int bar = data.indexOf('|');
		AddCompositeData(linearSymbol, bar < 0 ? data : data.substring(0, bar), cType, bar < 0 ? null : data.substring(bar + 1));
	}

	public void AddGS1OmniMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 70, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1TruncatedMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 71, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1StackedMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 72, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1StackedOmniMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 73, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1UPCAMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 67, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	/** UPC-E: 68 for the 6-digit form, 69 for the 11-digit form of the linear data. */
	public void AddGS1UPCEMobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		// Only the part before the first '|' is measured. "123456|10A" sends 68, "|10A" and ""
		// also send 68, and an 11-digit part sends 69.
		AddGS1Mobile(data, data.split("\\|")[0].length() < 11 ? 68 : 69, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1EAN13Mobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 66, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	public void AddGS1EAN8Mobile(String data, int moduleHeight, int moduleWidth, int separatorHeight) {
		AddGS1Mobile(data, 65, 65, moduleHeight, moduleWidth, separatorHeight);
	}

	/** GS1-128 with CC-A/CC-B. */
	public void AddGS1EAN128CCABMobile(String data, int moduleHeight) {
		AddGS1Mobile(data, 77, 65, moduleHeight, 0, 0);
	}

	/** GS1-128 with CC-C. */
	public void AddGS1EAN128CCCMobile(String data, int moduleHeight) {
		AddGS1Mobile(data, 77, 66, moduleHeight, 0, 0);
	}

	/** MaxiCode (cn 50): mode (50..54), store, print. */
	public void AddMaxiCode(String data, int mode) {
		AddGSk(50, 65, null, mode);
		AddStoreAndPrint(50, data);
	}

	/** Aztec (cn 53): mode type with automatic layers, module size, error correction, store, print. */
	public void AddAztecMobile(String data, int mode, int size, int ecc) {
		AddGSk(53, 66, null, mode, 0);
		AddGSk(53, 67, null, size);
		AddGSk(53, 69, null, ecc);
		AddStoreAndPrint(53, data);
	}
}
