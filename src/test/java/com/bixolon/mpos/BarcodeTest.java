/*
 * Opens MPosControllerPrinter over TCP to a StandInPrinter for a given model and checks the exact
 * bytes each barcode call sends. 1D symbologies go through GS k; QR, PDF417, GS1 DataBar,
 * composite, MaxiCode, Aztec and DataMatrix go through GS ( k blocks built by k(). Invalid data or
 * arguments must return 1000 or 1004 and send nothing. Each such test proves this with a final
 * call whose bytes must be the only ones received. open() closes the previous controller and
 * printer first.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
	/**
	 * Thirteen digits of GS1 data shared by the DataBar and composite cases.
	 */
	private static final String GS1 = "0123456789012";
	private final List<StandInPrinter> printers = new ArrayList<StandInPrinter>();
	private final List<MPosControllerPrinter> controllers = new ArrayList<MPosControllerPrinter>();
	private PrinterLogic logic;

	/** Connections are kept per host, so the printer open before is closed first. */
	@After
	public void tearDown() {
		// Controllers are closed before their printers. open() also calls tearDown, so the lists
		// are cleared to avoid closing anything twice.
		for (MPosControllerPrinter p : controllers) {
			p.closeService(1);
		}
		for (StandInPrinter printer : printers) {
			printer.close();
		}
		controllers.clear();
		printers.clear();
	}

	/** Opens a receipt printer of the model in bypass mode; returns once the open's last command arrived. */
	private MPosControllerPrinter open(String model) throws Exception {
		tearDown();
		logic = new PrinterLogic();
		logic.modelName = model;
		// Started with 0; the port in use is read back through getPort() for the address.
		StandInPrinter printer = new StandInPrinter(logic).start(0);
		printers.add(printer);
		MPosControllerPrinter p = new MPosControllerPrinter();
		controllers.add(p);
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(1);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
		// The security code GS ( z is the last thing openService sends.
		for (int i = 0; i < 200; i++) {
			byte[] r = logic.received();
			// Matches the last 8 received bytes: 0x1D first and 0x7A two bytes later. After 200
			// tries of 10 ms, about 2 s, it gives up and carries on anyway.
			if (r.length >= 8 && r[r.length - 8] == 0x1D && r[r.length - 6] == 0x7A) {
				break;
			}
			Thread.sleep(10);
		}
		// Clearing drops the open's own bytes, so sends() compares only the call under test.
		logic.clear();
		return p;
	}

	private static byte[] b(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : parts) {
			// Byte arrays are copied as they are and Strings as UTF-8. Anything else is taken as a
			// Character or Integer and written as one byte, its low 8 bits.
			byte[] s = o instanceof byte[] ? (byte[]) o : o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : null;
			if (s != null) {
				out.write(s, 0, s.length);
			} else {
				out.write(o instanceof Character ? (Character) o : (Integer) o);
			}
		}
		return out.toByteArray();
	}

	/** GS ( k pL pH cn fn followed by the rest. */
	private static byte[] k(int cn, int fn, Object... rest) {
		byte[] tail = b(rest);
		// pL and pH are the little-endian count of cn, fn and the tail. For example, k(48, 65, 3)
		// has a 1-byte tail, giving 1D 28 6B 03 00 30 41 03.
		return b(0x1D, '(', 'k', (tail.length + 2) & 0xFF, (tail.length + 2) >> 8, cn, fn, tail);
	}

	/** The call returned 0 and the stand-in received exactly the expected bytes. */
	private void sends(long result, Object... expected) throws Exception {
		assertEquals(0, result);
		byte[] want = b(expected);
		// Waits about 2 s at most for at least as many bytes as expected, then requires exactly
		// those bytes, so extra bytes also fail. Clearing afterwards keeps successive calls apart.
		for (int i = 0; i < 200 && logic.received().length < want.length; i++) {
			Thread.sleep(10);
		}
		assertArrayEquals(want, logic.received());
		logic.clear();
	}

	@Test
	public void prints1dBarcodeOfEachType() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		// Columns are: the symbology passed in, the type byte expected after GS k, the data given,
		// and the data expected on the wire. Type 110 data without a leading "{C" gets "{B"
		// prefixed, so "abc" goes out as "{Babc" while "{C1234" is unchanged.
		Object[][] cases = { { 101, 65, "01234567890", "01234567890" }, { 102, 66, "123456", "123456" },
				{ 102, 66, "01200000345", "01200000345" }, { 103, 68, "1234567", "1234567" },
				{ 104, 67, "490123456789", "490123456789" }, { 106, 70, "1234", "1234" }, { 107, 71, "A12-34B", "A12-34B" },
				{ 108, 69, "*CODE 39*", "*CODE 39*" }, { 109, 72, "Code93!", "Code93!" }, { 110, 73, "abc", "{Babc" },
				{ 110, 73, "{C1234", "{C1234" } };
		for (Object[] c : cases) {
			String sent = (String) c[3];
			// The arguments 3, 80, 1 and 2 come back after GS w, GS h, ESC a and GS H
			// respectively. GS f 0 follows, then GS k with the type, a length byte and the data.
			sends(p.print1dBarcode((String) c[2], (Integer) c[0], 3, 80, 1, 2), 0x1B, 'a', 1, 0x1D, 'h', 80, 0x1D, 'w', 3,
					0x1D, 'H', 2, 0x1D, 'f', 0, 0x1D, 'k', c[1], sent.length(), sent);
		}
	}

	@Test
	public void rejects1dDataTheSymbologyCannotHold() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		StringBuilder tooLong = new StringBuilder();
		// 254 characters, which type 110 refuses.
		for (int i = 0; i < 254; i++) {
			tooLong.append('x');
		}
		Object[][] bad = { { 101, "1234567890" }, { 101, "1234567890A" }, { 102, "1234567" }, { 102, "01234567890" },
				{ 103, "123456" }, { 104, "12345678901" }, { 106, "123" }, { 107, "1234" }, { 107, "A12E4B" },
				{ 108, "code39" }, { 108, "AB*C" }, { 109, "\u00e9" }, { 110, tooLong.toString() } };
		for (Object[] c : bad) {
			assertEquals(1000, p.print1dBarcode((String) c[1], (Integer) c[0], 2, 50, 0, 0));
		}
		// Nothing reached the printer before this one.
		sends(p.print1dBarcode("12", 106, 2, 50, 0, 0), 0x1B, 'a', 0, 0x1D, 'h', 50, 0x1D, 'w', 2, 0x1D, 'H', 0,
				0x1D, 'f', 0, 0x1D, 'k', 70, 2, "12");
	}

	@Test
	public void printsQrCode() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		// The store block's pL of 8 counts cn, fn and m plus the five data bytes of "HELLO".
		sends(p.printQrCode("HELLO", 205, 1, 4, 49), 0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
				0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,
				0x1D, 0x28, 0x6B, 8, 0, 0x31, 0x50, 0x30, "HELLO", 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
	}

	@Test
	public void printsStandardAndSimplifiedPdf417() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		for (int symbol = 201; symbol <= 202; symbol++) {
			// Symbols 201 and 202 differ only in the function 70 byte, symbol - 201, which is 0 or
			// 1. The remaining arguments appear in functions 65 to 69, in call order, after
			// alignment 2.
			sends(p.printPDF417("PDF", symbol, 2, 3, 10, 2, 3, 49), 0x1B, 'a', 2, k(48, 65, 3), k(48, 66, 10), k(48, 67, 2),
					k(48, 68, 3), k(48, 69, 48, 49), k(48, 70, symbol - 201), k(48, 80, 48, "PDF"), k(48, 81, 48));
		}
	}

	@Test
	public void printsGs1DatabarOnPosAndMobileModels() throws Exception {
		MPosControllerPrinter pos = open("SRP-350III");
		// On this model, types 133 and 134 differ only in the byte before the data, 73 or 72. Size
		// 2 is sent through cn 51, function 67.
		sends(pos.printGS1Databar(GS1, 133, 0, 2), 0x1B, 'a', 0, k(51, 67, 2), k(51, 80, 48, 73, GS1), k(51, 81, 48));
		sends(pos.printGS1Databar(GS1, 134, 0, 2), 0x1B, 'a', 0, k(51, 67, 2), k(51, 80, 48, 72, GS1), k(51, 81, 48));

		MPosControllerPrinter mobile = open("SPP-R310");
		// On SPP-R310 the same calls go through cn 52: function 77 carries 5, 5, 2, and the store
		// block gains an extra 48.
		sends(mobile.printGS1Databar(GS1, 133, 1, 5), 0x1B, 'a', 1, k(52, 77, 5, 5, 2), k(52, 80, 48, 48, 73, GS1), k(52, 81, 48));
		sends(mobile.printGS1Databar(GS1, 134, 1, 5), 0x1B, 'a', 1, k(52, 77, 5, 5, 2), k(52, 80, 48, 48, 72, GS1), k(52, 81, 48));
		// Type 50..61: linear symbol and 2D component type; 54 and 55 have no encoder and are refused unsent.
		int[][] forms = { { 70, 65 }, { 71, 65 }, { 72, 65 }, { 73, 65 }, null, null, { 67, 65 }, { 69, 65 }, { 66, 65 },
				{ 65, 65 }, { 77, 65 }, { 77, 66 } };
		// forms is indexed by type - 50. Entries whose first byte is 77 send function 77 with 3,
		// 0, 0 instead of 3, 2, 2, and the second byte tags the 2D component.
		for (int type = 50; type <= 61; type++) {
			int[] f = forms[type - 50];
			long result = mobile.printGS1DatabarMobile(GS1, "991234", type, 2, 2, 3, 1, 2);
			if (f == null) {
				// If a refused type had sent bytes, the next sends() would see them and fail.
				assertEquals(1004, result);
			} else {
				sends(result, 0x1B, 'a', 2, f[0] == 77 ? k(52, 77, 3, 0, 0) : k(52, 77, 3, 2, 2),
						k(52, 80, 48, 48, f[0], GS1), k(52, 80, 48, 49, f[1], "991234"), k(52, 81, 48));
			}
		}
	}

	@Test
	public void printsCompositeSymbology() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		// The linear code 70 and 2D type 66 from the call appear as the bytes before each data
		// part, with size 3 sent through function 67.
		sends(p.printCompositeSymbology(GS1, "991234", 70, 66, 1, 3), 0x1B, 'a', 1, k(52, 67, 3),
				k(52, 80, 48, 48, 70, GS1), k(52, 80, 48, 49, 66, "991234"), k(52, 81, 48));
	}

	@Test
	public void printsMaxiCodeAztecAndDataMatrix() throws Exception {
		MPosControllerPrinter pos = open("SRP-350III");
		sends(pos.printMaxicode("MAXI", 51, 1), 0x1B, 'a', 1, k(50, 65, 51), k(50, 80, 48, "MAXI"), k(50, 81, 48));
		sends(pos.printAztec("AZ", 0, 4, 50, 1), 0x1B, 'a', 0, k(53, 66, 1, 0), k(53, 67, 4), k(53, 69, 50),
				k(53, 80, 48, "AZ"), k(53, 81, 48));
		sends(pos.printDataMatrix("DM", 2, 3), 0x1B, 'a', 2, k(54, 67, 3), k(54, 80, 48, "DM"), k(54, 81, 48));
		MPosControllerPrinter mobile = open("SPP-R310");
		// On the mobile model, DataMatrix is sent exactly as on the POS model.
		sends(mobile.printDataMatrix("DM", 1, 2), 0x1B, 'a', 1, k(54, 67, 2), k(54, 80, 48, "DM"), k(54, 81, 48));
	}

	@Test
	public void rejectsBadArgumentsWith1004() throws Exception {
		MPosControllerPrinter p = open("SRP-350III");
		// Each call puts one argument out of range, such as null or empty data, an alignment of 3,
		// a text position of 4, or an unknown type. Each must return 1004.
		long[] results = { p.print1dBarcode(null, 101, 2, 50, 0, 0), p.print1dBarcode("12", 106, 2, 50, 3, 0),
				p.print1dBarcode("12", 106, 2, 50, 0, 4), p.print1dBarcode("12", 105, 2, 50, 0, 0),
				p.printQrCode("", 205, 0, 4, 49), p.printQrCode("Q", 203, 0, 4, 49), p.printQrCode("Q", 205, 0, 9, 49),
				p.printQrCode("Q", 205, 0, 4, 52), p.printPDF417("P", 203, 0, 3, 10, 2, 3, 49),
				p.printPDF417("P", 201, 0, 31, 10, 2, 3, 49), p.printPDF417("P", 201, 0, 3, 10, 5, 3, 49),
				p.printPDF417("P", 201, 0, 3, 10, 2, 1, 49), p.printPDF417("P", 201, 0, 3, 10, 2, 3, 57),
				p.printGS1Databar(GS1, 135, 0, 2), p.printGS1Databar(GS1, 133, 0, 9),
				p.printGS1DatabarMobile(GS1, "", 50, 0, 2, 3, 1, 2), p.printGS1DatabarMobile(GS1, "C", 49, 0, 2, 3, 1, 2),
				p.printGS1DatabarMobile(GS1, "C", 50, 0, 0, 3, 1, 2), p.printGS1DatabarMobile(GS1, "C", 50, 0, 2, 9, 1, 2),
				p.printGS1DatabarMobile(GS1, "C", 50, 0, 2, 3, 3, 2), p.printGS1DatabarMobile(GS1, "C", 50, 0, 2, 3, 1, 0),
				p.printCompositeSymbology(GS1, "C", 70, 67, 0, 3), p.printCompositeSymbology(GS1, "C", 78, 65, 0, 3),
				p.printCompositeSymbology(GS1, "C", 70, 65, 0, 0), p.printMaxicode("M", 53, 0), p.printMaxicode("M", 50, 3),
				p.printAztec("A", 0, 4, 50, 3), p.printAztec("A", 0, 4, 47, 0), p.printAztec("A", 0, 9, 50, 0),
				p.printDataMatrix("D", 0, 4) };
		for (long result : results) {
			assertEquals(1004, result);
		}
		// Nothing reached the printer before this one.
		sends(p.printMaxicode("M", 50, 0), 0x1B, 'a', 0, k(50, 65, 50), k(50, 80, 48, "M"), k(50, 81, 48));
	}
}
