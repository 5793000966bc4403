/*
 * Checks the command lines the label controller sends for text, barcodes, blocks, settings and
 * RFID, and its status mapping, queries and argument checks, against a StandInPrinter answering as
 * a label printer. open builds a new PrinterLogic and server for each test, with command mode 0
 * behind the gateway and 1 otherwise. sends runs pairs of an expected line and a call one after
 * another and demands the device's bytes equal that line exactly. tearDown closes the controller
 * only if it is still open, then stops the server.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bixolon.mpos.event.StatusUpdateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {
	private StandInPrinter printer;
	private PrinterLogic logic;
	private MPosControllerLabelPrinter p;

	private void open(boolean gateway) throws Exception {
		logic = new PrinterLogic();
		logic.kind = "label";
		logic.gateway = gateway;
		printer = new StandInPrinter(logic).start(0);
		p = new MPosControllerLabelPrinter();
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(gateway ? 0 : 1);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		if (p != null && p.isOpen()) {
			p.closeService(1);
		}
		if (printer != null) {
			printer.close();
		}
	}

	/** Runs each call (line, call pairs): it returns 0 and the device (id) gets exactly the line and CR LF. */
	private void sends(int id, Object... pairs) throws InterruptedException {
		for (int i = 0; i < pairs.length; i += 2) {
			String line = pairs[i] + "\r\n";
			// Clearing before each call leaves the record holding only that call's bytes.
			logic.clear();
			// The expected line doubles as the failure message, so a failing pair names itself;
			// the cast is needed because pairs holds Objects.
			assertEquals(line, 0, ((LongSupplier) pairs[i + 1]).getAsLong());
			long end = System.currentTimeMillis() + 2000;
			// The wait ends once the line's length has arrived. The exact comparison after it then
			// catches wrong, missing and extra bytes alike.
			while (logic.deviceBytes(id).length < line.length() && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			assertEquals(line, new String(logic.deviceBytes(id), StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	public void textIsSentInTheFontsCodePage() throws Exception {
		open(false);
		// The arguments come out in reverse order: setCharacterset(16, 3) gives ^CS3,16.
		sends(0, "^CS3,16", (LongSupplier) () -> p.setCharacterset(16, 3),
				// index 16 is code page 1251: Zhe is C6
				"^TD10,20,A,2,3,1,1,R,N,L,\u00C6A", (LongSupplier) () -> p.drawTextDeviceFont("\u0416A", 10, 20, 'A', 2, 3, 1, 1, true, false, false, 1),
				// Korean font: 949; right-to-left replaces the alignment, which is then not checked
				"^TD0,0,K,1,1,0,0,N,B,R,\u00C7\u00D1\u00B1\u00DB", (LongSupplier) () -> p.drawTextDeviceFont("\uD55C\uAE00", 0, 0, 'K', 1, 1, 0, 0, false, true, true, 9),
				"^TV5,6,U,30,40,2,B,R,I,3,C,1,Hi", (LongSupplier) () -> p.drawTextVectorFont("Hi", 5, 6, 'U', 30, 40, 2, 3, true, true, true, true, 2),
				"^TV5,6,U,30,40,2,N,N,N,0,L,0,\u00E9", (LongSupplier) () -> p.setTextEncoding(1252) + p.drawTextVectorFont("\u00E9", 5, 6, 'U', 30, 40, 2, 0, false, false, false, false, 7));
	}

	@Test
	public void barcodes() throws Exception {
		open(false);
		// Field order in the line differs from argument order: drawBarcodeQRCode("Q", 1, 2, 5, 2,
		// 1, 0) gives ^BQ1,2,2,1,5,0,Q, with 5 moved after 2 and 1.
		sends(0, "^B11,2,3,2,4,50,0,1,123", (LongSupplier) () -> p.drawBarcode1D("123", 1, 2, 3, 2, 4, 50, 1, 0, 0),
				"^BM1,2,4,M", (LongSupplier) () -> p.drawBarcodeMaxiCode("M", 1, 2, 4),
				"^BP1,2,10,5,3,1,1,1,2,4,1,P", (LongSupplier) () -> p.drawBarcodePDF417("P", 1, 2, 10, 5, 3, 1, true, 7, 2, 4, 1),
				"^BQ1,2,2,1,5,0,Q", (LongSupplier) () -> p.drawBarcodeQRCode("Q", 1, 2, 5, 2, 1, 0),
				"^BD1,2,0,1,3,D", (LongSupplier) () -> p.drawBarcodeDataMatrix("D", 1, 2, 0, true, 3),
				"^BA1,2,4,0,23,1,3,ABC,0,Z", (LongSupplier) () -> p.drawBarcodeAztec("Z", 1, 2, 4, false, 23, true, 3, "ABC", 0),
				"^B41,2,2,6,40,1,0,0,C", (LongSupplier) () -> p.drawBarcodeCode49("C", 1, 2, 2, 6, 40, 1, 0, 0),
				"^BK1,2,2,6,40,1,10,E,3,K", (LongSupplier) () -> p.drawBarcodeCodaBlock("K", 1, 2, 2, 6, 40, true, 10, 'E', 3),
				"^BK1,2,2,6,40,0,62,A,18,K", (LongSupplier) () -> p.drawBarcodeCodaBlock("K", 1, 2, 2, 6, 40, false, 62, 'A', 18),
				"^BU1,2,3,10,5,0,U", (LongSupplier) () -> p.drawBarcodeMicroPDF("U", 1, 2, 3, 10, 5, 0),
				"^BI1,2,1,1,0123", (LongSupplier) () -> p.drawBarcodeIMB("0123", 1, 2, true, 1),
				"^BS1,2,2,6,40,3,0,1,2,9", (LongSupplier) () -> p.drawBarcodeMSI("9", 1, 2, 2, 6, 40, 3, false, 2, 1),
				"^BL1,2,2,6,40,1,1,2,8", (LongSupplier) () -> p.drawBarcodePlessey("8", 1, 2, 2, 6, 40, true, 2, 1),
				"^BT1,2,2,6,40,10,3,0,T", (LongSupplier) () -> p.drawBarcodeTLC39("T", 1, 2, 2, 6, 40, 10, 3, 0),
				"^BR1,2,5,2,1,30,6,0,R", (LongSupplier) () -> p.drawBarcodeRSS("R", 1, 2, 5, 2, 1, 30, 6, 0));
	}

	@Test
	public void blocksAndCircle() throws Exception {
		open(false);
		sends(0, "^DB1,2,30,40,D,3", (LongSupplier) () -> p.drawBlock(1, 2, 30, 40, "D", 3),
				"^DB1,2,30,40,O,3", (LongSupplier) () -> p.drawBlock(1, 2, 30, 40, "e", 3),
				"^DC5,6,2,3", (LongSupplier) () -> p.drawCircle(5, 6, 2, 3));
	}

	@Test
	public void printsBufferAndRawData() throws Exception {
		open(false);
		sends(0, "^PR1,2", (LongSupplier) () -> p.printBuffer(2),
				"RAW", (LongSupplier) () -> p.printRawData("RAW\r\n".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void settings() throws Exception {
		open(false);
		sends(0, "^SYt", (LongSupplier) () -> p.setPrintingType('t'),
				"^SM20,10", (LongSupplier) () -> p.setMargin(10, 20),
				"^SB1,30", (LongSupplier) () -> p.setBackFeedOption(true, 30),
				"^SL400,24,C,5", (LongSupplier) () -> p.setLength(400, 24, "C", 5),
				"^SL400,24,B,0", (LongSupplier) () -> p.setLength(400, 24, "CB", 0),
				"^SL400,24,G,0", (LongSupplier) () -> p.setLength(400, 24, "x", 0),
				"^SW832", (LongSupplier) () -> p.setWidth(832),
				"^SD1", (LongSupplier) () -> p.setBufferMode(true),
				"^SS4", (LongSupplier) () -> p.setSpeed(4),
				"^SK15", (LongSupplier) () -> p.setDensity(15),
				"^SOB", (LongSupplier) () -> p.setOrientation('B'),
				"^SX-5", (LongSupplier) () -> p.setOffset(-5),
				"^ST-100", (LongSupplier) () -> p.setCuttingPosition(-100),
				"^ST0", (LongSupplier) () -> p.setCuttingPosition(150),
				"^CT1,3", (LongSupplier) () -> p.setAutoCutter(true, 3),
				"^CB", (LongSupplier) () -> p.printerInitialize(),
				"RWDn", (LongSupplier) () -> p.setRewinder(false));
	}

	@Test
	public void statusMapsTwoBytesAndFiresEvent() throws Exception {
		open(false);
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		p.addStatusUpdateListener((StatusUpdateEvent e) -> events.add(e.getStatus()));
		// Each two-byte answer to the status query maps to one code, e.g. 0x80, 0x40 gives 1 and
		// 0, 0x28 gives 9.
		byte[][] bytes = { { 0, 0 }, { (byte) 0xC0, 0 }, { (byte) 0x80, 0x40 }, { 0x24, 0 }, { 0, 0x28 }, { 0, 0x08 } };
		long[] codes = { 0, 2, 1, 3, 9, 10 };
		for (int i = 0; i < codes.length; i++) {
			logic.labelStatus = bytes[i];
			assertEquals(codes[i], p.checkPrinterStatus());
			// Each check also fires a status event carrying the same code, read as the last one
			// received.
			assertEquals(Long.valueOf(codes[i]), Long.valueOf(events.get(events.size() - 1)));
		}
		// Each status check sends the query ^PS1, so the record ends with it.
		assertTrue(new String(logic.deviceBytes(0), StandardCharsets.ISO_8859_1).endsWith("^PS1\r\n"));
	}

	@Test
	public void queriesAndDeviceFigures() throws Exception {
		open(false);
		logic.information.put(7, "DPI=203");
		// Query answers come back raw, CR LF included.
		assertEquals("XD5-40d\r\n", p.getModelName());
		assertEquals("V01.00\r\n", p.getFirmwareVersion());
		assertEquals("DPI=203\r\n", p.getPrinterInformation(7));
		for (int i = 0; i < 6; i++) {
			assertEquals("STAT" + i + "=" + (100 + i) + "\r\n", p.getStatisticsData(i));
		}
		// Index 6, one past STAT0..STAT5, returns an empty string.
		assertEquals("", p.getStatisticsData(6));
		// The DPI, maximum width and speed list come from the model name XD5-40d; a model no
		// family holds gives 0, 0 and null.
		assertEquals(203, p.getPrinterDPI());
		assertEquals(832, p.getMaxWidth());
		assertEquals(Arrays.asList(2, 3, 4, 5, 6), p.getSupportedSpeeds());
		// a model no family of the table holds
		logic.labelModelName = "ZZ-100";
		assertEquals(0, p.getPrinterDPI());
		assertEquals(0, p.getMaxWidth());
		assertNull(p.getSupportedSpeeds());
		// a closed controller gets no model name
		MPosControllerLabelPrinter closed = new MPosControllerLabelPrinter();
		// A controller that was never opened has no model name, so it gets the same answers as an
		// unknown model.
		assertEquals(0, closed.getPrinterDPI());
		assertEquals(0, closed.getMaxWidth());
		assertNull(closed.getSupportedSpeeds());
	}

	@Test
	public void rfid() throws Exception {
		open(false);
		sends(0, "^RS2,3,1,20", (LongSupplier) () -> p.setupRFID(2, 3, 1, 20),
				"^RC", (LongSupplier) () -> p.calibrateRFID(),
				"^RP0", (LongSupplier) () -> p.setRFIDPosition(0),
				"^RE64,8,16,40", (LongSupplier) () -> p.setEPCDataStructure(64, "8,16,40"),
				"^RWA,4,8,AB", (LongSupplier) () -> p.writeRFID('A', 4, 8, "AB"),
				"^RWE,0,7,3000", (LongSupplier) () -> p.writeRFID('E', 0, 7, "3000"),
				"^RA1,2,3,4", (LongSupplier) () -> p.setRFIDPassword("1", "2", "3", "4"),
				"^RL", (LongSupplier) () -> p.lockRFID());
	}

	@Test
	public void textAndQueriesBehindGateway() throws Exception {
		open(true);
		// Behind the gateway the line reaches device 1 unchanged, and queries and status still
		// work.
		sends(1, "^TD1,2,A,1,1,0,0,N,N,F,G", (LongSupplier) () -> p.drawTextDeviceFont("G", 1, 2, 'A', 1, 1, 0, 0, false, false, false, 0));
		assertEquals("XD5-40d\r\n", p.getModelName());
		logic.labelStatus = new byte[] { 0x10, 0 };
		assertEquals(4, p.checkPrinterStatus());
	}

	@Test
	public void badArgumentsAreRejectedUnsent() throws Exception {
		open(false);
		// Cleared so that the final check sees only what the rejected calls and the model query
		// sent.
		logic.clear();
		String s25 = "ABCDEFGHIJKLMNOPQRSTUVWXY";
		LongSupplier[] rejected = {
				() -> p.drawTextDeviceFont("", 0, 0, 'A', 1, 1, 0, 0, false, false, false, 0),
				() -> p.drawTextDeviceFont("a", 0, 0, 'A', 5, 1, 0, 0, false, false, false, 0),
				() -> p.drawTextDeviceFont("a", 0, 0, 'A', 1, 0, 0, 0, false, false, false, 0),
				() -> p.drawTextDeviceFont("a", 0, 0, 'A', 1, 1, 0, 4, false, false, false, 0),
				() -> p.drawTextDeviceFont("a", 0, 0, 'A', 1, 1, 0, 0, false, false, false, 2),
				() -> p.drawTextVectorFont("a", 0, 0, 'A', 1, 1, 0, -1, false, false, false, false, 0),
				() -> p.printBuffer(0), () -> p.printRawData(new byte[0]),
				() -> p.drawBarcode1D("1", 0, 0, 0, 1, 2, 9, 9, 0, 0), () -> p.drawBarcodeMaxiCode("1", 0, 0, 1),
				() -> p.drawBarcodePDF417("1", 0, 0, 3, 3, 9, 0, false, 0, 1, 1, 0),
				() -> p.drawBarcodePDF417("1", 0, 0, 3, 3, 0, 3, false, 0, 1, 1, 0),
				() -> p.drawBarcodeQRCode("1", 0, 0, 10, 1, 0, 0), () -> p.drawBarcodeQRCode("1", 0, 0, 1, 3, 0, 0),
				() -> p.drawBarcodeAztec("1", 0, 0, 11, false, 0, false, 1, "A", 0),
				() -> p.drawBarcodeAztec("1", 0, 0, 1, false, 0, false, 27, "A", 0),
				() -> p.drawBarcodeAztec("1", 0, 0, 1, false, 0, false, 26, s25, 0),
				// CodaBlock: columns 2..62; mode A, E or F; selection 1..18 for A, 2..4 for E and F
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 1, 'A', 1),
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 2, 'a', 1),
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 2, 'A', 0),
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 2, 'A', 19),
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 2, 'E', 10),
				() -> p.drawBarcodeCodaBlock("1", 0, 0, 1, 2, 9, false, 2, 'F', 1),
				() -> p.drawBarcodeMicroPDF("1", 0, 0, 1, 1, 0, 0), () -> p.drawBarcodeMicroPDF("1", 0, 0, 2, 100, 0, 0),
				() -> p.drawBarcodeMicroPDF("1", 0, 0, 2, 1, 34, 0), () -> p.drawBarcodeMSI("1", 0, 0, 1, 2, 9, 4, false, 0, 0),
				() -> p.drawBarcodeTLC39("1", 0, 0, 1, 2, 9, 256, 1, 0), () -> p.drawBarcodeTLC39("1", 0, 0, 1, 2, 9, 1, 11, 0),
				() -> p.drawBarcodeRSS("1", 0, 0, 12, 1, 1, 9, 0, 0), () -> p.drawBarcodeRSS("1", 0, 0, 0, 11, 1, 9, 0, 0),
				() -> p.drawBarcodeRSS("1", 0, 0, 0, 1, 3, 9, 0, 0), () -> p.drawBarcodeRSS("1", 0, 0, 0, 1, 1, 9, 23, 0),
				() -> p.drawCircle(0, 0, 7, 1), () -> p.drawCircle(0, 0, 1, 0),
				() -> p.setPrintingType('D'), () -> p.setSpeed(7), () -> p.setDensity(0), () -> p.setOrientation('t'),
				() -> p.setupRFID(6, 1, 1, 0), () -> p.setupRFID(0, 11, 1, 0), () -> p.setupRFID(0, 1, 0, 0),
				() -> p.setupRFID(0, 1, 1, 31), () -> p.setRFIDPosition(-1),
				// the EPC field sizes must add up to the total
				() -> p.setEPCDataStructure(0, "8"), () -> p.setEPCDataStructure(8, ""), () -> p.setEPCDataStructure(63, "8,16,40"),
				() -> p.writeRFID('A', 4, 8, ""), () -> p.writeRFID('X', 4, 8, "1"), () -> p.writeRFID('H', 3, 8, "1"),
				() -> p.writeRFID('U', 4, 7, "1"), () -> p.setRFIDPassword("", "1", "1", "1"),
				() -> p.setRFIDPassword("1", null, "1", "1"), () -> p.setRFIDPassword("1", "1", "", "1"),
				() -> p.setRFIDPassword("1", "1", "1", ""),
		};
		for (int i = 0; i < rejected.length; i++) {
			// Each call must return 1004; "case i" names the failing entry.
			assertEquals("case " + i, 1004, rejected[i].getAsLong());
		}
		// the model query's answer comes after anything sent before it: nothing else was
		p.getModelName();
		// Exact equality: a single stray byte from any rejected call would fail here.
		assertEquals("^PI0\r\n", new String(logic.deviceBytes(0), StandardCharsets.ISO_8859_1));
	}
}
