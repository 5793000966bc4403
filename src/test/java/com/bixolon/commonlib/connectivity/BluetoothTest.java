/*
 * Drives MPosControllerPrinter over Robolectric's Bluetooth shadows, with PrinterLink passing
 * every written packet to a PrinterLogic and piping its answers back. The tests check packet
 * sizes, the reassembled data and the model name read back. Other cases fire an ACL disconnect
 * broadcast, make the socket's available() throw, or turn the adapter off, make it unsupported or
 * close its socket, then assert the state, status event or return code that follows. The Config
 * line installs PrinterLink's Rfcomm and Droppable as the BluetoothDevice and BluetoothSocket
 * shadows, and the casts and insecure socket calls below depend on that.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bixolon.mpos.MPosControllerPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PrinterLink.Rfcomm.class, PrinterLink.Droppable.class })
public class BluetoothTest {
	private final PrinterLink link = new PrinterLink();
	private final Context app = RuntimeEnvironment.getApplication();

	// Sets up the shadow socket before openService so the open's own exchange runs through
	// PrinterLink. It then clears packets and received bytes so each test sees only its own
	// traffic.
	private MPosControllerPrinter open() throws Exception {
		link.bluetooth();
		MPosControllerPrinter p = link.printer(4, PrinterLink.ADDRESS);
		assertEquals(0, p.openService(app));
		link.packets.clear();
		link.logic.clear();
		return p;
	}

	// Returns length copies of 'A'; for example text(3) is "AAA".
	private static String text(int length) {
		char[] c = new char[length];
		Arrays.fill(c, 'A');
		return new String(c);
	}

	@Test
	public void printsInPacketsOfTheBluetoothLimitAndReadsTheModelName() throws Exception {
		MPosControllerPrinter p = open();
		assertEquals(0, p.printText(text(1200), null));
		// 1200 bytes leave as two full 500-byte packets and a 200-byte remainder.
		assertEquals(Arrays.asList(500, 500, 200), link.packets);
		assertEquals(text(1200), new String(link.logic.received(), StandardCharsets.US_ASCII));
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
		assertFalse(p.isOpen());
	}

	@Test
	public void mobileModelWithMsoSendsLinesOf100Bytes() throws Exception {
		link.logic.modelName = "SPP-R200III";
		MPosControllerPrinter p = open();
		assertEquals(0, p.printText(text(300), null));
		// For this model the same call sends 300 bytes as three 100-byte packets.
		assertEquals(Arrays.asList(100, 100, 100), link.packets);
		p.closeService(1);
	}

	@Test
	public void aclDisconnectOfTheDeviceClosesAndFiresOffline() throws Exception {
		MPosControllerPrinter p = open();
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		// The first broadcast names another device and must leave the controller open, which the
		// assertTrue on the next pass checks. Only the second broadcast, for ADDRESS, closes it.
		for (BluetoothDevice device : new BluetoothDevice[] { other, PrinterLink.device(true) }) {
			assertTrue(p.isOpen());
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			// Broadcasts are delivered on the main looper, so it is idled before the state is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(p.isOpen());
		assertTrue(link.events.contains(2000));
	}

	@Test
	public void readFailureWhileConnectedClosesAndFiresOffline() throws Exception {
		// The cast holds only because Config installs Droppable as the BluetoothSocket shadow.
		PrinterLink.Droppable socket = (PrinterLink.Droppable) shadowOf(link.bluetooth());
		MPosControllerPrinter p = link.printer(4, PrinterLink.ADDRESS);
		assertEquals(0, p.openService(app));
		// From here on, available() on the socket's input throws, and the controller must notice
		// this by itself while reading.
		socket.dropped = true;
		link.closesOffline(p);
	}

	@Test
	public void refusedOpensGiveTheConnectionsCodes() throws Exception {
		// Disables the adapter; interface types 4 and 8 then both give 1022.
		PrinterLink.device(false);
		assertEquals(1022, link.printer(4, PrinterLink.ADDRESS).openService(app));
		assertEquals(1022, link.printer(8, PrinterLink.ADDRESS).openService(app));
		// bluetooth() enables the adapter again, and closing the device's one shadow socket makes
		// the next open give 1000.
		link.bluetooth().close();
		assertEquals(1000, link.printer(4, PrinterLink.ADDRESS).openService(app));
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(1021, link.printer(4, PrinterLink.ADDRESS).openService(app));
		assertEquals(1021, link.printer(8, PrinterLink.ADDRESS).openService(app));
	}

	@Test
	public void writesWhileDisconnectedGive1006() {
		// None of the three services is connected, so each write returns 1006.
		byte[] data = { 0x0A };
		assertEquals(1006, new BluetoothService(app).write(data));
		assertEquals(1006, new BluetoothLEService(app).write(data));
		assertEquals(1006, new USBService(app).write(data));
	}
}
