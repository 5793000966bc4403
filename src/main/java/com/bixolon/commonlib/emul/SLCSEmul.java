package com.bixolon.commonlib.emul;

import com.bixolon.commonlib.queue.BXLQueue;

import java.nio.charset.StandardCharsets;

/**
 * Builds SLCS commands for the label printer: each is one line of text, a command name, its
 * parameters separated by commas, and CR LF. Each Add member appends its command, PopAll takes
 * them all. ^PI n queries information (0 model, 2 firmware, 3,a,b statistics, 4,kind
 * information) and ^PS 1 the status; the printer answers the status in two bytes and the others
 * in text ended by CR LF.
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
		queue.pushBack((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Clears the printer's label buffer. */
	public void AddBufferClear() {
		AddCommand("^CB");
	}

	public void AddGetInformation(int type) {
		AddCommand("^PI" + type);
	}

	public void AddGetInformation(int type, char kind) {
		AddCommand("^PI" + type + "," + (int) kind);
	}

	public void AddCheckStatus(int type) {
		AddCommand("^PS" + type);
	}

	/** The command as it is; when addLineEnd, CR LF follows it. */
	public void AddDirectCommand(String command, boolean addLineEnd) {
		queue.pushBack(command.getBytes(StandardCharsets.ISO_8859_1));
		if (addLineEnd) {
			queue.pushBack(new byte[] { 0x0D, 0x0A });
		}
	}
	public void AddCharacterSet(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddPrints(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddDeviceFont(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddVectorFont(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void Add1DBarcode(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddMaxiCode(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddPDF417(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddQRCode(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddDataMatrix(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddAztec(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddCode49(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddCodaBlock(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddMicroPDF417(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddIMB(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddMSI(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddPlessey(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddTLC39(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddRSS(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddDrawBlock(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddDrawCircle(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetPrintingType(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetMargin(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetBackFeed(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetPaperLength(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetPaperWidth(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetBufferMode(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetSpeed(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetDensity(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetOrientation(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetOffset(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetTearOffPosition(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddCut(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetupRFID(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddCalibrateRFID(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetRFIDPosition(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetEPCDataStructure(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddWriteRFID(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddSetRFIDPassword(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
	public void AddLockRFID(Object... args) { throw new UnsupportedOperationException("issue: Label printer"); }
}
