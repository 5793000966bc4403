/*
 * Drives MPosControllerPrinter over TCP against a StandInPrinter whose PrinterLogic records every
 * byte, and checks return codes and the exact command bytes each call produces. Each test calls
 * open(), which picks gateway or bypass framing, connects and opens the service, then clears what
 * opening sent. expect() waits for device 0's bytes, compares them exactly and clears them again,
 * so consecutive expects cover consecutive calls. tearDown closes the controller and then the
 * printer.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bixolon.mpos.print.FontAttribute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterTest {
	/**
	 * Holds the length of each array handed to input, one entry per call, which shows how the
	 * controller split its writes.
	 */
	private final List<Integer> chunks = new CopyOnWriteArrayList<Integer>();
	private final PrinterLogic logic = new PrinterLogic() {
		@Override
		public synchronized byte[] input(byte[] b) {
			chunks.add(b.length);
			return super.input(b);
		}
	};
	private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
	private StandInPrinter printer;
	private MPosControllerPrinter p;

	/** Opens p on the stand-in in command mode (0 gateway, 1 bypass) and forgets what opening sent. */
	private void open(int mode) throws Exception {
		// Set before start so the logic reads the opening bytes with the framing the controller
		// will use; any mode but 0 means bypass.
		logic.gateway = mode == 0;
		printer = new StandInPrinter(logic).start(0);
		p.addStatusUpdateListener(e -> events.add(e.getStatus()));
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(mode);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
		p.getModelName(); // its answer comes after the stand-in got all that opening sent
		logic.clear();
		events.clear();
	}

	private MPosControllerPrinter open() throws Exception {
		p = new MPosControllerPrinter();
		open(1);
		return p;
	}

	/** Asserts that the printer (id 0 in bypass mode) got exactly these bytes, then forgets them. */
	private void expect(int id, Object... parts) throws Exception {
		byte[] want = bytes(parts);
		// Polls up to 100 times 20 ms, about two seconds, until at least as many bytes as wanted
		// arrived; the exact comparison then also fails on extra bytes.
		for (int i = 0; i < 100 && logic.deviceBytes(id).length < want.length; i++) {
			Thread.sleep(20);
		}
		assertArrayEquals(want, logic.deviceBytes(id));
		logic.clear();
	}

	/**
	 * A String becomes one byte per char in ISO-8859-1, a nested Object[] is flattened
	 * recursively, and a Character or Integer becomes one byte, so bytes(0x1B, 't', 16, "Ca")
	 * gives 1B 74 10 43 61.
	 */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : parts) {
			if (o instanceof Object[] || o instanceof String) {
				byte[] b = o instanceof String ? ((String) o).getBytes(StandardCharsets.ISO_8859_1) : bytes((Object[]) o);
				out.write(b, 0, b.length);
			} else {
				out.write(o instanceof Character ? (Character) o : (Integer) o);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Builds GS ( z 3 0 'S' followed by the sum of the model name's chars, low byte then high; for
	 * SRP-350III the sum is 661, sent as 0x95, 2.
	 */
	private Object[] securityCode() {
		int sum = 0;
		for (char c : logic.modelName.toCharArray()) {
			sum += c;
		}
		return new Object[] { 0x1D, 0x28, 0x7A, 3, 0, 'S' + 0, sum & 0xFF, sum >> 8 };
	}

	@After
	public void tearDown() {
		// Restored first so that a test which silenced the logic does not leave it silent while
		// closing.
		logic.answering = true;
		if (p != null && p.isOpen()) {
			assertEquals(0, p.closeService(1));
		}
		if (printer != null) {
			printer.close();
		}
	}

	@Test
	public void printTextSendsAttributesCodePageAndEncodedText() throws Exception {
		open();
		FontAttribute a = new FontAttribute();
		a.setFontType(1);
		a.setFontSize(0x11);
		a.setBold(true);
		a.setUnderline(2);
		a.setReverse(true);
		a.setAlignment(1);
		a.setTextEncoding(1252);
		// Each attribute gives one command, in the order expected below, and code page 1252 gives
		// ESC t 16; é becomes 0xE9, € becomes 0x80, and Ω, which 1252 lacks, becomes '?'.
		assertEquals(0, p.printText("Caf\u00e9 \u20ac\u03a9", a));
		expect(0, 0x1B, 'M', 1, 0x1D, '!', 0x11, 0x1B, 'E', 1, 0x1B, '-', 2, 0x1D, 'B', 1, 0x1B, 'a', 1,
				0x1B, 't', 16, "Caf\u00e9 ", 0x80, "?");
	}

	@Test
	public void printTextTurnsEscapeSequencesIntoCommands() throws Exception {
		open();
		assertEquals(0, p.printText("\u001b|cA\u001b|bC\u001b|uC\u001b|rvC\u001b|4CA\u001b|NB\u001b|2lF\u001b|fP\u001b|50P\u001b|xYC", null));
		// cA gives ESC a 1, bC, uC and rvC turn on bold, underline and reverse, 4C gives GS !
		// 0x11, and N turns all four off. 2lF feeds two lines, and fP and 50P give GS V 65 0 and
		// GS V 1, without the security code that cutPaper adds.
		expect(0, 0x1B, 'a', 1, 0x1B, 'E', 1, 0x1B, '-', 1, 0x1D, 'B', 1, 0x1D, '!', 0x11, "A",
				0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0, 0x1D, '!', 0, "B", 0x1B, 'd', 2, 0x1D, 'V', 65, 0, 0x1D, 'V', 1, "C");
	}

	@Test
	public void printTextTurnsOffSequencesOff() throws Exception {
		open();
		assertEquals(0, p.printText("\u001b|bC\u001b|uC\u001b|rvCA\u001b|!bC\u001b|!uC\u001b|!rvCB", null));
		expect(0, 0x1B, 'E', 1, 0x1B, '-', 1, 0x1D, 'B', 1, "A", 0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0, "B");
	}

	@Test
	public void characterSetCallsSendCommandsAndLaterTextUsesTheEncoding() throws Exception {
		open();
		assertEquals(0, p.setCharacterset(866));
		assertEquals(0, p.setInternationalCharacterset(2));
		expect(0, 0x1B, 't', 17, 0x1B, 'R', 2);
		assertEquals(0, p.setTextEncoding(866));
		// Without attributes only the encoded text goes out, Ж as 0x86 in code page 866; a
		// FontAttribute adds its whole command block and ESC t 17.
		assertEquals(0, p.printText("\u0416", null));
		expect(0, 0x86);
		assertEquals(0, p.printText("\u0416", new FontAttribute()));
		expect(0, 0x1B, 'M', 0, 0x1D, '!', 0, 0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0, 0x1B, 't', 17, 0x86);
	}

	@Test
	public void printerOwnCodePageSendsTextAsAscii() throws Exception {
		open();
		assertEquals(0, p.setCharacterset(23));
		expect(0, 0x1B, 't', 23);
		assertEquals(0, p.setTextEncoding(23));
		assertEquals(0, p.printText("ABC\n", null));
		expect(0, "ABC\n");
		assertEquals(0, p.printText("ABC\n", new FontAttribute()));
		expect(0, 0x1B, 'M', 0, 0x1D, '!', 0, 0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0, 0x1B, 't', 23, "ABC\n");
	}

	@Test
	public void lineFeedAndCutsWithTheSecurityCode() throws Exception {
		open();
		assertEquals(0, p.lineFeed(3));
		expect(0, 0x1B, 'd', 3);
		assertEquals(0, p.cutPaper(1));
		expect(0, securityCode(), 0x1D, 'V', 0);
		assertEquals(0, p.cutPaper(65));
		expect(0, securityCode(), 0x1D, 'V', 65, 0);
		assertEquals(1004, p.lineFeed(0));
		assertEquals(1004, p.cutPaper(2));
	}

	@Test
	public void cutPaperOnAMobileModelIs1003() throws Exception {
		logic.modelName = "SPP-R310";
		open();
		assertEquals(1003, p.cutPaper(1));
	}

	@Test
	public void pageModeQueuesUntilItIsLeft() throws Exception {
		open();
		// Drawing outside page mode answers 1000, a second setPageMode(1) answers 1014 and
		// direction 4 answers 1004.
		assertEquals(1000, p.printLine(0, 0, 1, 1, 1));
		assertEquals(0, p.setPageMode(1));
		assertEquals(1014, p.setPageMode(1));
		assertEquals(1004, p.setPagemodeDirection(4));
		assertEquals(0, p.setPagemodePrintArea(0, 0, 576, 400));
		assertEquals(0, p.setPagemodeDirection(1));
		assertEquals(0, p.setPagemodePosition(10, 100));
		assertEquals(0, p.printLine(1, 2, 300, 4, 5));
		assertEquals(0, p.printBox(1, 2, 3, 4, 5));
		assertEquals(0, p.printText("T", null));
		assertEquals(0, p.setPageMode(0));
		// Numbers go low byte first, so area 576 by 400 becomes 0x40 2 0x90 1 and printLine's 300
		// becomes 44 1. The position's y of 100 goes out as GS $ 200 0, and FF closes the page.
		expect(0, securityCode(), 0x1B, 'L', 0x1B, 'W', 0, 0, 0, 0, 0x40, 2, 0x90, 1, 0x1B, 'T', 1,
				0x1B, '$', 10, 0, 0x1D, '$', 200, 0, 0x1C, 'D', 0, 1, 0, 2, 0, 44, 1, 4, 0, 5,
				0x1C, 'D', 1, 1, 0, 2, 0, 3, 0, 4, 0, 5, "T", 0x0C);
	}

	@Test
	public void openDrawerPulsesPinZeroOrOne() throws Exception {
		open();
		assertEquals(0, p.openDrawer(0));
		assertEquals(0, p.openDrawer(1));
		expect(0, 0x1B, 'p', 0, 0xFF, 0xFF, 0x1B, 'p', 1, 0xFF, 0xFF);
		assertEquals(1004, p.openDrawer(2));
	}

	@Test
	public void checkPrinterStatusMapsTheFourStatusBytes() throws Exception {
		open();
		// Sends four DLE EOT queries, one per status byte; an all-clear status gives 0 and the two
		// events 0 and 128.
		assertEquals(0, p.checkPrinterStatus());
		expect(0, 0x10, 4, 1, 0x10, 4, 2, 0x10, 4, 3, 0x10, 4, 4);
		assertEquals(List.of(0, 128), events);
		// Cover open (0x04 in byte 2) gives 1 even with paper end (0x60 in byte 4), and paper end
		// alone gives 2. Offline (0x08 in byte 1) with near end (0x0C in byte 4) gives 8, and near
		// end without offline gives 4.
		byte[][] status = { { 0x12, 0x16, 0x12, 0x72 }, { 0x12, 0x12, 0x12, 0x72 }, { 0x1E, 0x12, 0x12, 0x1E }, { 0x16, 0x12, 0x12, 0x1E } };
		long[] results = { 1, 2, 8, 4 };
		for (int i = 0; i < 4; i++) {
			logic.status = status[i];
			assertEquals(results[i], p.checkPrinterStatus());
		}
		logic.status = new byte[] { 0x16, 0x13, 0x12, 0x12 };
		events.clear();
		assertEquals(64, p.checkPrinterStatus());
		assertEquals(List.of(64), events);
		logic.status = new byte[] { 0x12, 0x12, 0x12, 0x12 };
		events.clear();
		assertEquals(0, p.checkPrinterStatus());
		assertEquals(List.of(0, 128), events);
	}

	@Test
	public void asbEnableAndBatteryLevel() throws Exception {
		open();
		assertEquals(0, p.asbEnable(true));
		expect(0, 0x1D, 'a', 0xFF);
		assertTrue(logic.autoStatusBack);
		logic.status = new byte[] { 0x12, 0x16, 0x12, 0x12 }; // cover open
		// The packet arrives unasked, so the loop waits up to about two seconds for its event;
		// cover open shows as 0x01 with 0x80 beside it.
		logic.sendAutoStatus(0);
		for (int i = 0; i < 100 && events.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(List.of(0x81), events);
		assertEquals(0x01 | 0x80, p.getAutoStatusBack());
		logic.battery = 2;
		assertEquals(32, p.checkBattStatus());
	}

	private void queries() {
		assertEquals("BIXOLON", p.getManufacturer());
		assertEquals("SRP-350III", p.getModelName());
		assertEquals("V01.00", p.getFirmwareVersion());
		assertEquals("PC437", p.getCodePage());
		assertEquals(65536, p.getPrintBufferSize());
		assertEquals('1', p.clearPrintBuffer());
	}

	@Test
	public void queriesReturnWhatThePrinterHolds() throws Exception {
		open();
		queries();
		assertEquals("", p.getStatisticsData(1));
		assertEquals("Printed lines 1200", p.getStatisticsData(0));
		assertEquals("Cuts 45", p.getStatisticsData(2));
		assertEquals("Head 3km", p.getStatisticsData(4));
	}

	@Test
	public void queriesBehindAGateway() throws Exception {
		p = new MPosControllerPrinter();
		open(0);
		queries();
	}

	@Test
	public void queryWithoutAnAnswer() throws Exception {
		p = new MPosControllerPrinter() {
			{
				// READ_TIMEOUT is lowered so the unanswered queries end sooner; each gives its
				// failure value: null, 1000 and -1.
				READ_TIMEOUT = 300;
			}
		};
		open(1);
		logic.answering = false;
		assertNull(p.getManufacturer());
		assertEquals(1000, p.checkPrinterStatus());
		assertEquals(-1, p.getPrintBufferSize());
	}

	@Test
	public void setLimitSplitsWrites() throws Exception {
		open();
		// The first argument caps each write at 4 bytes, so 10 text bytes arrive as 4, 4 and 2.
		// chunks is cleared after setLimit so that only the text's writes count.
		p.setLimit(4, 30, 0, 0);
		chunks.clear();
		assertEquals(0, p.printText("0123456789", null));
		expect(0, "0123456789");
		assertEquals(List.of(4, 4, 2), chunks);
	}

	@Test
	public void customerDisplay() throws Exception {
		logic.modelName = "SRP-2000";
		open();
		assertEquals(0, p.displayString("Hi \u0416", 866, 2, 3));
		assertEquals(0, p.clearScreen());
		assertEquals(0, p.showCursor(1));
		assertEquals(0, p.displayImage(2, 240, 64));
		assertEquals(0, p.clearImage(5));
		expect(0, 0x1F, '$', 1, 3, 0x1B, 'R', 2, "Hi ", 0x86, 0x0C, 0x1F, 'C', 1, 0x1B, 'I', 'D', 2, 240, 0, 64, 0, 0x1B, 'I', 'C', 5);
		// These are refused with 1004: image number 6, x 241, y 65, clearImage(0) and this
		// displayString.
		assertEquals(1004, p.displayString("x", 437, 0, 5));
		assertEquals(1004, p.displayImage(6, 0, 0));
		assertEquals(1004, p.displayImage(1, 241, 0));
		assertEquals(1004, p.displayImage(1, 0, 65));
		assertEquals(1004, p.clearImage(0));
	}

	@Test
	public void callsBeforeOpenAre1006() {
		MPosControllerPrinter q = new MPosControllerPrinter();
		assertEquals(1006, q.printText("x", null));
		assertEquals(1006, q.lineFeed(1));
		assertEquals(1006, q.cutPaper(1));
		assertEquals(1006, q.setPageMode(1));
		assertEquals(1006, q.openDrawer(0));
		assertEquals(1006, q.checkPrinterStatus());
		assertEquals(1006, q.displayString("x", 437, 0, 1));
		assertNull(q.getManufacturer());
	}
}
