/*
 * Checks the bytes the receipt and label controllers send when they print bitmaps, image files,
 * Base64 images, PDF pages and stored display images, by decoding them back into dots and
 * comparing them with a known test picture. open connects a controller to a StandInPrinter of the
 * given kind, waits until the open's bytes stop arriving, clears them and remembers the
 * controller. next then reads device 0's bytes forward with the cursor pos, and tearDown asserts
 * that every byte was read before closing. receipt and label each parse one command, undoing RLE
 * or LZMA as its form needs, and dots compares the result with black().
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tukaani.xz.LZMAInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrinterLogic logic = new PrinterLogic();
	private StandInPrinter printer;
	private MPosControllerDevices device;
	/** How many of the bytes that the device got the test has read. */
	private int pos;

	private <T extends MPosControllerDevices> T open(T p, String kind) throws Exception {
		logic.kind = kind;
		printer = new StandInPrinter(logic).start(0);
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(1);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
		// forgets what opening sent, once it has all arrived
		for (int n = -1; n != logic.deviceBytes(0).length; Thread.sleep(100)) {
			n = logic.deviceBytes(0).length;
		}
		logic.clear();
		device = p;
		return p;
	}

	@After
	public void tearDown() {
		if (device != null) {
			// A byte left unread means a command was sent that no assertion looked at, so the test
			// fails here.
			assertEquals("bytes left unread", pos, logic.deviceBytes(0).length);
			assertEquals(0, device.closeService(1));
		}
		if (printer != null) {
			printer.close();
		}
	}

	/** The test picture: black in the top left quarter and in the bottom right eighth. */
	private static boolean black(int x, int y, int w, int h) {
		// For a 12 x 6 picture this marks x < 6, y < 3 (18 pixels) and x >= 9, y >= 3 (9 pixels),
		// 27 of the 72.
		return (2 * x < w && 2 * y < h) || (4 * x >= 3 * w && 2 * y >= h);
	}

	private static Bitmap picture(int w, int h, int background) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.setPixel(x, y, black(x, y, w, h) ? Color.BLACK : background);
			}
		}
		return b;
	}

	private static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private String file(byte[] data) throws Exception {
		File f = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f.getPath();
	}

	/** The next n bytes that the device got, waiting for them up to 2 s. */
	private byte[] next(int n) throws InterruptedException {
		// Waits at most 200 x 10 ms for the bytes to arrive; the cursor only ever moves forward.
		for (int i = 0; i < 200 && logic.deviceBytes(0).length < pos + n; i++) {
			Thread.sleep(10);
		}
		byte[] got = logic.deviceBytes(0);
		assertTrue("got " + got.length + " bytes, want " + (pos + n), got.length >= pos + n);
		pos += n;
		return Arrays.copyOfRange(got, pos - n, pos);
	}

	/** Checks that the raster's dots are the picture's black pixels at w x h, padding white. */
	private static void dots(byte[] raster, int w, int h) {
		// Rows are padded up to whole bytes, most significant bit first: width 12 gives 2 bytes
		// per row, and bits 12..15 of each row must be white.
		int bytes = (w + 7) / 8;
		assertEquals(bytes * h, raster.length);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < bytes * 8; x++) {
				boolean dot = (raster[y * bytes + x / 8] & 0x80 >> x % 8) != 0;
				assertEquals(x + "," + y, x < w && black(x, y, w, h), dot);
			}
		}
	}

	private static int ones(byte[] raster) {
		int n = 0;
		for (byte b : raster) {
			n += Integer.bitCount(b & 0xFF);
		}
		return n;
	}

	/** Decodes (count, byte) pairs; given a row length, no run may go past a row's end. */
	private static byte[] unrle(byte[] data, int row) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 2) {
			int run = data[i] & 0xFF;
			// A run of 0 is refused. With row >= 0, a run may not cross a row end; e.g. with row
			// 3, 2 bytes written and a run of 2: 2 % 3 + 2 = 4 > 3 fails.
			assertTrue(run > 0 && (row < 0 || out.size() % row + run <= row));
			for (int k = 0; k < run; k++) {
				out.write(data[i + 1]);
			}
		}
		return out.toByteArray();
	}

	/** Reads one receipt raster command: ESC a align, GS v form 0 with w x h, and its raster. */
	private byte[] receipt(int align, char form, int w, int h) throws Exception {
		int bytes = (w + 7) / 8;
		// Width in bytes and height are each written as a low byte followed by 0, so this check
		// holds only below 256.
		assertArrayEquals(new byte[] { 0x1B, 'a', (byte) align, 0x1D, 'v', (byte) form, 0, (byte) bytes, 0, (byte) h, 0 }, next(11));
		if (form == '0') {
			return next(bytes * h);
		}
		byte[] n = next(4);
		// For forms 'R' and 'L', a 4-byte little-endian length comes before the data; 'R' is
		// decoded as RLE with no row limit, and anything else is read as LZMA.
		byte[] data = next((n[0] & 0xFF) | (n[1] & 0xFF) << 8 | (n[2] & 0xFF) << 16 | n[3] << 24);
		return form == 'R' ? unrle(data, -1) : new LZMAInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}

	private void prints(long result, int align, char form, int w) throws Exception {
		assertEquals(0, result);
		// The height is half the width because the test picture is 2:1 and its aspect ratio is
		// kept, e.g. width 24 gives 24 x 12.
		dots(receipt(align, form, w, w / 2), w, w / 2);
	}

	/** Reads one label graphic command: its line name x,y,bytes,h[,n] CR LF, then its data. */
	private void label(String name, int x, int y, int w, int h) throws Exception {
		StringBuilder line = new StringBuilder();
		// The header line is read one byte at a time up to CR LF, so no data byte is consumed
		// along with it.
		while (line.indexOf("\r\n") < 0) {
			line.append((char) next(1)[0]);
		}
		int bytes = (w + 7) / 8;
		String head = name + x + "," + y + "," + bytes + "," + h;
		// ^LD lines carry only the four fields and raw rows follow. Other names add a byte count;
		// ^LL runs must stay within one row, while ^LC runs may span rows.
		if (name.equals("^LD")) {
			assertEquals(head + "\r\n", line.toString());
			dots(next(bytes * h), w, h);
			return;
		}
		assertTrue(line.toString(), line.toString().startsWith(head + ","));
		byte[] data = next(Integer.parseInt(line.substring(head.length() + 1, line.length() - 2)));
		dots(unrle(data, name.equals("^LL") ? bytes : -1), w, h);
	}

	/** A PDF of two 12 x 6 point pages with the picture in black rectangles (100 x 50 at 600 dpi). */
	private Uri pdf() throws Exception {
		File f = folder.newFile();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 2; i++) {
				PDPage page = new PDPage(new PDRectangle(12, 6));
				doc.addPage(page);
				try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
					// PDF y grows upward, so (0,3,6,3) is the top-left quarter and (9,0,3,3) is
					// the bottom right, the same areas as black(). At 600 dpi, 12 points is 12 /
					// 72 x 600 = 100 pixels and 6 points is 50.
					s.addRect(0, 3, 6, 3);
					s.addRect(9, 0, 3, 3);
					s.fill();
				}
			}
			doc.save(f);
		}
		return Uri.fromFile(f);
	}

	@Test
	public void receiptPrinterPrintsBitmapsFilesAndBase64AsRaster() throws Exception {
		MPosControllerPrinter p = open(new MPosControllerPrinter(), "receipt");
		Bitmap b = picture(12, 6, Color.WHITE);
		String file = file(png(b));
		// Across these calls, the last int 0, 1 or 2 gives forms '0', 'R' or 'L', and a true
		// boolean gives 'R'. Width 0 keeps the picture's 12 pixels, and the third argument becomes
		// the ESC a value.
		prints(p.printBitmap(file, 24, 1, 50, 0, 0), 1, '0', 24);
		prints(p.printBitmap(b, 0, 2, 128, 0, 1), 2, 'R', 12);
		prints(p.printBitmap(b, 24, 0, 128, false, 2), 0, 'L', 24);
		prints(p.printBitmap(b, 0, 0, 50, false, true), 0, 'R', 12);
		prints(p.printBitmap(b, 0, 1, 50, 0, false), 1, '0', 12);
		prints(p.printImageFile(file, 0, 0, 128, 0, 2), 0, 'L', 12);
		prints(p.printImage(b, 0, 1, 128, 0, 1), 1, 'R', 12);
		prints(p.printImage(b, 0, 0, 50, false, true), 0, 'R', 12);
		prints(p.printBase64Image(Base64.encodeToString(png(b), Base64.DEFAULT), 0, 2, 128, 0, 0, false), 2, '0', 12);
	}

	@Test
	public void thresholdBrightnessDitheringScalingAndTransparency() throws Exception {
		MPosControllerPrinter p = open(new MPosControllerPrinter(), "receipt");
		Bitmap grey = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.rgb(100, 100, 100));
		// grey 100 is black below threshold 128, white at 64 and, brightened by 70 (+40), at 128
		assertEquals(0, p.printImage(grey, 0, 0, 128, 0, 0));
		// All 16 x 8 = 128 dots are black.
		assertEquals(128, ones(receipt(0, '0', 16, 8)));
		assertEquals(0, p.printImage(grey, 0, 0, 64, 0, 0));
		assertEquals(0, ones(receipt(0, '0', 16, 8)));
		assertEquals(0, p.printBitmap(grey, 0, 0, 70, 0, false));
		assertEquals(0, ones(receipt(0, '0', 16, 8)));
		// grey 128 is white at threshold 128; dithered, about half of it is black
		grey.eraseColor(Color.rgb(128, 128, 128));
		assertEquals(0, p.printImage(grey, 0, 0, 128, 0, 0));
		assertEquals(0, ones(receipt(0, '0', 16, 8)));
		assertEquals(0, p.printImage(grey, 0, 0, 128, 1, 0));
		int half = ones(receipt(0, '0', 16, 8));
		// Dithering is accepted if it blackens between 53 and 75 of the 128 dots.
		assertTrue("dithered " + half, half > 52 && half < 76);
		// scaled down to half its width
		prints(p.printImage(picture(12, 6, Color.WHITE), 6, 0, 128, 0, 0), 0, '0', 6);
		// transparent pixels are white when asked, else their black colour counts
		String clear = Base64.encodeToString(png(picture(12, 6, Color.TRANSPARENT)), Base64.DEFAULT);
		prints(p.printBase64Image(clear, 0, 0, 128, 0, 0, true), 0, '0', 12);
		assertEquals(0, p.printBase64Image(clear, 0, 0, 128, 0, 0, false));
		// TRANSPARENT has RGB 0, so without the flag all 12 x 6 = 72 dots come out black.
		assertEquals(72, ones(receipt(0, '0', 12, 6)));
		// a file that can't be read sends nothing
		assertEquals(1000, p.printImageFile(folder.getRoot() + "/none.png", 0, 0, 128, 0, 0));
	}

	@Test
	public void receiptPrinterPrintsPdfPages() throws Exception {
		MPosControllerPrinter p = open(new MPosControllerPrinter(), "receipt");
		Uri pdf = pdf();
		// With page arguments 0 and 1, two 100 x 50 rasters arrive, one per page; with 1 and 1
		// only one comes, and 0 and 2 is refused for this two-page file.
		prints(p.printPDFFile(pdf, 0, 0, 0, 1, 128, 0, 0), 0, '0', 100);
		dots(receipt(0, '0', 100, 50), 100, 50);
		prints(p.printPDFFile(pdf, 50, 1, 1, 1, 50, false, true), 1, 'R', 50);
		assertEquals(1004, p.printPDFFile(pdf, 0, 0, 0, 2, 128, 0, 0));
		// A PNG handed over as a PDF is refused with 1000.
		assertEquals(1000, p.printPDFFile(Uri.fromFile(new File(file(png(picture(12, 6, Color.WHITE))))), 0, 0, 0, 0, 128, 0, 0));
	}

	@Test
	public void rotatedPdfPagePrintsWhole() throws Exception {
		MPosControllerPrinter p = open(new MPosControllerPrinter(), "receipt");
		File f = folder.newFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(24, 12));
			page.setRotation(90);
			doc.addPage(page);
			try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
				s.addRect(0, 0, 24, 6);
				s.fill();
			}
			doc.save(f);
		}
		// A 24 x 12 page turned 90 degrees prints 16 wide by 32 tall. The rectangle ends up as the
		// left half of each row, so of every row's 2 bytes the first is 0xFF and the second 0.
		assertEquals(0, p.printPDFFile(Uri.fromFile(f), 16, 0, 0, 0, 128, 0, 0));
		byte[] raster = receipt(0, '0', 16, 32);
		for (int i = 0; i < raster.length; i++) {
			assertEquals(i % 2 == 0 ? (byte) 0xFF : 0, raster[i]);
		}
	}

	@Test
	public void labelPrinterDrawsImagesAtXY() throws Exception {
		MPosControllerLabelPrinter p = open(new MPosControllerLabelPrinter(), "label");
		Bitmap b = picture(12, 6, Color.WHITE);
		String file = file(png(b));
		// Width 24 doubles the 12 x 6 picture to 24 x 12; width 0 keeps it. Across these calls,
		// compression 0 gives ^LD, 1 gives ^LC and 2 gives ^LL, and the shorter overloads give
		// ^LC.
		assertEquals(0, p.drawImage(b, 10, 20, 24));
		label("^LC", 10, 20, 24, 12);
		assertEquals(0, p.drawImage(b, 1, 2, 0, 50, false));
		label("^LC", 1, 2, 12, 6);
		assertEquals(0, p.drawImage(b, 3, 4, 0, 128, 0, 0));
		label("^LD", 3, 4, 12, 6);
		assertEquals(0, p.drawImageFile(file, 5, 6, 24));
		label("^LC", 5, 6, 24, 12);
		assertEquals(0, p.drawImageFile(file, 7, 8, 0, 50, false));
		label("^LC", 7, 8, 12, 6);
		assertEquals(0, p.drawImageFile(file, 9, 0, 24, 128, 0, 2));
		label("^LL", 9, 0, 24, 12);
		assertEquals(0, p.drawBase64Image(Base64.encodeToString(png(b), Base64.DEFAULT), 0, 1, 0, 128, 0, 1, false));
		label("^LC", 0, 1, 12, 6);
	}

	@Test
	public void labelPrinterDrawsAndPrintsPdfPages() throws Exception {
		MPosControllerLabelPrinter p = open(new MPosControllerLabelPrinter(), "label");
		Uri pdf = pdf();
		assertEquals(0, p.printPDFFile(pdf, 8, 16, 0, 1, 128, 0, 1));
		label("^LC", 8, 16, 100, 50);
		assertEquals(0, p.drawPDFFile(pdf, 0, 0, 50, 0, 128, 0, 0));
		label("^LD", 0, 0, 50, 25);
		// next reads in arrival order, so these reads fix the sequence ^LC, ^LD and then this
		// print line.
		assertEquals("^PR1,1\r\n", new String(next(8), "ISO-8859-1"));
		// compression 3 builds no image: the error comes back and nothing is printed
		assertEquals(1000, p.printPDFFile(pdf, 0, 0, 0, 0, 128, 0, 3));
		assertEquals(1000, p.drawPDFFile(pdf, 0, 0, 0, 0, 128, 0, 3));
	}

	@Test
	public void customerDisplayStoresAndShowsImages() throws Exception {
		// Set before open, because the model name is read when the controller opens.
		logic.modelName = "SRP-3000";
		MPosControllerPrinter p = open(new MPosControllerPrinter(), "receipt");
		Bitmap b = picture(12, 6, Color.WHITE);
		// a width keeps the aspect ratio; without one a "3000" display's height is 160; the model
		// name is the one read at open, also in a transaction
		assertEquals(0, p.setTransaction(1));
		assertEquals(0, p.storeImageFile(file(png(b)), 24, 1));
		assertEquals(0, p.setTransaction(0));
		// The store is sent only once the transaction ends. In the header, slot 1 comes first,
		// then width 24 / 8 = 3 bytes and height 12, each followed by 0, so 3 x 12 = 36 raster
		// bytes follow.
		assertArrayEquals(new byte[] { 0x1B, 'I', 'S', 1, 3, 0, 12, 0 }, next(8));
		dots(next(36), 24, 12);
		assertEquals(0, p.storeBase64Image(Base64.encodeToString(png(b), Base64.DEFAULT), 0, 2));
		// Without a width, the height is 160 and the 2:1 picture becomes 320 wide: 40 bytes per
		// row, 6400 bytes in all.
		assertArrayEquals(new byte[] { 0x1B, 'I', 'S', 2, 40, 0, (byte) 160, 0 }, next(8));
		dots(next(40 * 160), 320, 160);
		assertEquals(1000, p.storeImageFile(folder.getRoot() + "/none.png", 24, 1));
		// Neither an unreadable file nor Base64 that decodes to no image sends anything.
		assertEquals(1000, p.storeBase64Image("A", 24, 1));
		assertEquals(0, p.displayImage(2, 8, 4));
		assertArrayEquals(new byte[] { 0x1B, 'I', 'D', 2, 8, 0, 4, 0 }, next(8));
	}
}
