/*
 * Exercises how the receipt and label controllers open, close and exchange bytes with a
 * StandInPrinter listening on a local port, whose answers and record of received bytes come from
 * one shared PrinterLogic. Each test picks an interface and command mode through select, which
 * starts the server on first use, so every controller in a test reaches the same server; tearDown
 * closes it. Tests change PrinterLogic fields such as kind, manufacturer, gateway and answering to
 * steer what the server answers. They then assert return codes, status events and the bytes the
 * server saw, polling with waitFor because writes and events arrive on other threads.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.commonlib.log.LogService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Robolectric's application object, passed to every openService call.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Created once per test instance and shared by every controller in that test, so a field set
	 * here before an open changes how the server answers that open.
	 */
	private final PrinterLogic logic = new PrinterLogic();
	private StandInPrinter printer;

	@After
	public void tearDown() {
		if (printer != null) {
			printer.close();
		}
	}

	/**
	 * Port 0 lets the server take any free port, and the address is built as "host:port" from it.
	 * Starting only when printer is null means a second controller in the same test, as in the
	 * gateway test, connects to the server already running. Interface selection and mode selection
	 * must both return 0 before the test goes on.
	 */
	private <T extends MPosControllerDevices> T select(T controller, int mode) throws Exception {
		if (printer == null) {
			printer = new StandInPrinter(logic).start(0);
		}
		assertEquals(0, controller.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		assertEquals(0, controller.selectCommandMode(mode));
		controller.setTimeout(2);
		return controller;
	}

	/** Opens, then forgets what the open sent once its last write (the security code) arrived. */
	private void openAndClear(MPosControllerDevices c) throws Exception {
		assertEquals(0, c.openService(context));
		// The open's writes can still be arriving after openService returns, so clearing at once
		// could leave some of them to be counted later. Tests such as
		// transactionQueuesUntilItEnds, which expect exactly two received bytes, depend on waiting
		// for these last bytes first.
		waitFor(() -> contains(logic.received(), new byte[] { 0x1D, 0x28, 0x7A }));
		logic.clear();
	}

	private static List<Integer> statuses(MPosControllerDevices c) {
		// The list may be written from the controller's event thread while the test reads it,
		// hence CopyOnWriteArrayList; register it before openService so the open's own event is
		// caught.
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		c.addStatusUpdateListener(e -> events.add(e.getStatus()));
		return events;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 3000 ms, then asserts once more, so a condition that never
		// held fails the test instead of returning quietly.
		long end = System.currentTimeMillis() + 3000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean contains(byte[] haystack, byte[] needle) {
		// ISO-8859-1 maps each byte 0..255 to exactly one char, so String.contains becomes an
		// exact byte-subsequence search, e.g. finding {0x1D, 0x49, 67} anywhere inside everything
		// the open sent.
		return new String(haystack, StandardCharsets.ISO_8859_1).contains(new String(needle, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void openWithoutInterfaceIsRefused() {
		// No selectInterface call came first, so the open fails with 1001 before any server
		// exists.
		assertEquals(1001, new MPosControllerPrinter().openService(context));
	}

	@Test
	public void opensAndClosesReceiptAndLabelPrinterInBypassMode() throws Exception {
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		List<Integer> events = statuses(p);
		assertEquals(0, p.openService(context));
		assertTrue(p.isOpen());
		assertTrue(events.contains(2001));
		// Both three-byte sequences must appear back to back and in this order within what the
		// open sent.
		assertTrue(contains(logic.received(), new byte[] { 0x1D, 0x49, 66, 0x1D, 0x49, 67 }));
		assertEquals(0, p.closeService(1));
		assertFalse(p.isOpen());

		// Nothing is cleared between the two opens, so the search at the next check also spans the
		// receipt open's bytes; the label string only comes from the label open.
		logic.kind = "label";
		MPosControllerLabelPrinter l = select(new MPosControllerLabelPrinter(), 1);
		events = statuses(l);
		assertEquals(0, l.openService(context));
		assertTrue(events.contains(2001));
		assertTrue(new String(logic.received(), StandardCharsets.ISO_8859_1).contains("^CB\r\n^PI0\r\n"));
		assertEquals(0, l.closeService(1));
		assertFalse(l.isOpen());
	}

	@Test
	public void otherManufacturerOrModelIsRefusedAndLeavesThePortClosed() throws Exception {
		logic.manufacturer = "OTHER";
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		// A refused open must leave the controller closed, which is why the same p can be opened
		// again further down.
		assertEquals(1007, p.openService(context));
		assertFalse(p.isOpen());
		logic.manufacturer = "BIXOLON";
		logic.modelName = "ABC-100";
		assertEquals(1007, p.openService(context));
		assertFalse(p.isOpen());
		// a printer that never answers is refused the same way
		logic.answering = false;
		assertEquals(1007, p.openService(context));
		assertFalse(p.isOpen());
		// The label controller is refused on the same terms as the receipt one while the server
		// stays silent.
		MPosControllerLabelPrinter l = select(new MPosControllerLabelPrinter(), 1);
		assertEquals(1007, l.openService(context));
		assertFalse(l.isOpen());
		// one that stops answering is still closed
		logic.answering = true;
		logic.modelName = "SRP-350III";
		assertEquals(0, p.openService(context));
		// The open succeeded, and then the server goes silent; closeService must still return 0
		// and leave the controller closed.
		logic.answering = false;
		assertEquals(0, p.closeService(1));
		assertFalse(p.isOpen());
	}

	@Test
	public void addressWithoutPortUsesPort9100() throws Exception {
		// Binding the fixed port 9100 and giving an address without ":port" shows that the
		// controller falls back to 9100; try-with-resources closes that server even when an
		// assertion fails.
		try (StandInPrinter on9100 = new StandInPrinter(logic).start(9100)) {
			MPosControllerPrinter p = new MPosControllerPrinter();
			p.selectInterface(1, "127.0.0.1");
			p.selectCommandMode(1);
			assertEquals(0, p.openService(context));
			assertEquals(0, p.closeService(1));
		}
	}

	@Test
	public void gatewayFramesCommandsAndSharesOneCountedConnection() throws Exception {
		logic.gateway = true;
		MPosControllerPrinter receipt = select(new MPosControllerPrinter(), 0);
		MPosControllerLabelPrinter label = select(new MPosControllerLabelPrinter(), 0);
		// Before the receipt controller has opened, this three-argument open of the label
		// controller gets 1004.
		assertEquals(1004, label.openService(12, 2, context));
		assertEquals(0, receipt.openService(context));
		assertEquals(0, label.openService(context));
		// A second open of a controller that is already open returns 1 rather than 0.
		assertEquals(1, receipt.openService(context));
		assertEquals("SRP-350III", receipt.getModelName());
		// the read option 1 on open, a 'W' frame for device 10 holding GS I 67
		assertEquals(1, logic.readOption);
		assertTrue(contains(logic.received(), new byte[] { 0x02, 'W', 10, 4, 0, 0, 0x1D, 0x49, 67, 0x03 }));

		assertEquals(0, receipt.directIO(new byte[] { 'h', 'i' }));
		// The payload travels wrapped between 0x02 'D' and 0x03, with device 10 in the frame;
		// deviceBytes(10) holds only the unwrapped payload.
		waitFor(() -> contains(logic.received(), new byte[] { 0x02, 'D', 10, 2, 0, 'h', 'i', 0x03 }));
		assertTrue(contains(logic.deviceBytes(10), new byte[] { 'h', 'i' }));
		assertEquals(0, receipt.setPnpEnable(true));
		waitFor(() -> logic.pnp == 1);
		assertEquals(0, receipt.setReadMode(0));
		waitFor(() -> logic.readOption == 0);

		// data addressed to device 1 reaches the label controller only
		List<Integer> receiptData = new CopyOnWriteArrayList<Integer>();
		List<Integer> labelData = new CopyOnWriteArrayList<Integer>();
		receipt.addDataListener(e -> receiptData.add(e.getStatus()));
		label.addDataListener(e -> labelData.add(e.getStatus()));
		// Data sent for device 1 fires only the label controller's listener, and getOccuredData
		// hands back the exact bytes.
		logic.sendData(1, new byte[] { 7, 7, 7 });
		waitFor(() -> labelData.size() == 1);
		assertArrayEquals(new byte[] { 7, 7, 7 }, label.getOccuredData());
		assertTrue(receiptData.isEmpty());

		// The connection is shared and counted: closing the receipt leaves the label open, the
		// last close shuts it, and one more close returns 1007.
		assertEquals(0, receipt.closeService(1));
		assertTrue(label.isOpen());
		assertEquals(0, label.closeService(1));
		assertFalse(label.isOpen());
		assertEquals(1007, label.closeService(1));
	}

	@Test
	public void directIoPassesBytesAndStringDirectIoReturnsTheAnswer() throws Exception {
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		// Before open, directIO returns 1002; after it, an empty array is refused with 1004 and
		// nothing is sent.
		assertEquals(1002, p.directIO(new byte[] { 1 }));
		openAndClear(p);
		assertEquals(1004, p.directIO(new byte[0]));
		assertEquals(0, p.directIO(new byte[] { 0x1B, 0x40, 0x41 }));
		waitFor(() -> logic.received().length == 3);
		// The bytes arrive unchanged and are the only ones received, because openAndClear emptied
		// the record.
		assertArrayEquals(new byte[] { 0x1B, 0x40, 0x41 }, logic.received());
		// With this server, the answer comes back as "_", the model name and a NUL; the
		// 1500-character name then checks that reading continues past 1024 bytes.
		assertEquals("\u005fSRP-350III\0", p.stringDirectIO(new byte[] { 0x1D, 0x49, 67 }));
		// an answer longer than 1024 bytes comes back whole
		logic.modelName = new String(new char[1500]).replace('\0', 'M');
		assertEquals("\u005f" + logic.modelName + "\0", p.stringDirectIO(new byte[] { 0x1D, 0x49, 67 }));
		p.closeService(1);
	}

	@Test
	public void transactionQueuesUntilItEnds() throws Exception {
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		// setTransaction also needs an open controller. While a transaction is running, directIO
		// calls are queued: after 200 ms nothing has arrived, and mode 2 is refused with 1004.
		assertEquals(1002, p.setTransaction(1));
		openAndClear(p);
		assertEquals(0, p.setTransaction(1));
		p.directIO(new byte[] { 'a' });
		p.directIO(new byte[] { 'b' });
		assertEquals(1004, p.setTransaction(2));
		Thread.sleep(200);
		assertEquals(0, logic.received().length);
		// Ending the transaction sends the queued bytes in call order, 'a' then 'b'.
		assertEquals(0, p.setTransaction(0));
		waitFor(() -> logic.received().length == 2);
		assertArrayEquals(new byte[] { 'a', 'b' }, logic.received());
		p.closeService(1);
	}

	@Test
	public void unaskedDataAndDroppedConnectionReachTheListeners() throws Exception {
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		List<Integer> events = statuses(p);
		List<Integer> data = new CopyOnWriteArrayList<Integer>();
		p.addDataListener(e -> data.add(e.getStatus()));
		assertEquals(0, p.openService(context));
		// Device 0 sends data without any request, and the data listener still receives it.
		logic.sendData(0, new byte[] { 'x', 'y' });
		waitFor(() -> data.size() == 1);
		assertArrayEquals(new byte[] { 'x', 'y' }, p.getOccuredData());


		// The server cuts the client; the controller must report status 2000 and count itself
		// closed.
		printer.dropClient();
		waitFor(() -> events.contains(2000));
		assertFalse(p.isOpen());
	}

	@Test
	public void usbPeripheralDataTravelsInPeripheralFrames() throws Exception {
		logic.peripheral = true;
		MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
		// Opening with device 11 makes the controller set the peripheral read flag, which the test
		// waits for before writing.
		assertEquals(0, p.openService(11, 2, context));
		waitFor(() -> Boolean.TRUE.equals(logic.peripheralRead.get(11)));
		assertEquals(0, p.directIO(new byte[] { 5, 6 }));
		// The two payload bytes follow the prefix 0x1D 0x7E 0x57 and the header holding device 11.
		waitFor(() -> contains(logic.received(), new byte[] { 0x1D, 0x7E, 0x57, 11, 2, 0, 5, 6 }));

		List<Integer> data = new CopyOnWriteArrayList<Integer>();
		p.addDataListener(e -> data.add(e.getStatus()));
		// Bytes from peripheral 11 reach the data listener unwrapped.
		logic.sendPeripheral(11, new byte[] { 'c', 'a', 'r', 'd' });
		waitFor(() -> data.size() == 1);
		assertArrayEquals("card".getBytes(StandardCharsets.US_ASCII), p.getOccuredData());
		p.closeService(1);
	}

	@Test
	public void enableLogWritesToTheLogFile() throws Exception {
		// The file is deleted first so that its contents come only from this test.
		File file = new File(System.getProperty("java.io.tmpdir"), LogService.LOG_FILE);
		file.delete();
		// Logging is switched on through a different controller than the one opened below, and
		// that one's calls are still logged.
		new MPosControllerPrinter().enableLog(true, true, 1);
		try {
			MPosControllerPrinter p = select(new MPosControllerPrinter(), 1);
			p.openService(context);
			p.closeService(1);
			String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(log.contains("openService"));
			assertTrue(log.contains("[HOST->127.0.0.1]"));
		} finally {
			// Logging is turned off again in finally, so later tests don't write to the file even
			// when an assertion here fails.
			LogService.InitDebugLog(false, false, 3);
		}
		long size = file.length();
		// Once logging is off, LogE must leave the file's length unchanged.
		LogService.LogE(2, "T", "not written");
		assertEquals(size, file.length());
	}
}
