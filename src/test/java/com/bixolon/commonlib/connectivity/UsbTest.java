/*
 * Opens MPosControllerPrinter over USB, interface type 16, against the printer-class device from
 * PrinterLink, whose UsbLink shadow passes bulk transfers to a PrinterLogic. The ShadowUsbManager
 * registers each device with or without permission. The cases check packet splitting, which device
 * an address selects, and when an open gives 1000.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.bixolon.mpos.MPosControllerPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterLink.UsbLink.class)
public class UsbTest {
	private static final String NAME = "/dev/bus/usb/001/002";
	private final PrinterLink link = new PrinterLink();
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowUsbManager usb = shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));

	@Test
	public void carriesBulkTransfersBothWays() throws Exception {
		// Registering with true grants the app permission to the device. Vendor 0x1504 matches,
		// while 0x1234 below does not.
		usb.addOrUpdateUsbDevice(link.usbDevice(NAME, 0x1504), true);
		MPosControllerPrinter p = link.printer(16, NAME);
		assertEquals(0, p.openService(app));
		link.packets.clear();
		link.logic.clear();
		byte[] data = new byte[3000];
		Arrays.fill(data, (byte) 0x41);
		assertEquals(0, p.directIO(data));
		// 3000 bytes leave as a 2048-byte transfer and a 952-byte remainder.
		assertEquals(Arrays.asList(2048, 952), link.packets);
		assertArrayEquals(data, link.logic.received());
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
	}

	@Test
	public void productIdOrNoAddressOpensTheFirstMatchingPrinter() throws Exception {
		usb.addOrUpdateUsbDevice(link.usbDevice(NAME, 0x1504), true);
		// Here the address is not a device name: "0030" selects the device whose product id is
		// 0x30.
		MPosControllerPrinter p = link.printer(16, "0030");
		assertEquals(0, p.openService(app));
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
		// A second printer, listed after the first, that the app may not use.
		usb.addOrUpdateUsbDevice(link.usbDevice("/dev/bus/usb/001/003", 0x1504), false);
		USBService service = new USBService(app);
		// An empty address opens the first matching printer, which is the permitted one listed
		// before the second.
		assertEquals(0, service.connect("", 0, 1000, false));
		assertEquals(0, service.disconnect());
	}

	@Test
	public void noPermissionOrNoPrinterGives1000() throws Exception {
		usb.addOrUpdateUsbDevice(link.usbDevice(NAME, 0x1504), false);
		assertEquals(1000, link.printer(16, NAME).openService(app));
		// Replacing the device under the same name with vendor 0x1234 stops it matching, even with
		// permission.
		usb.addOrUpdateUsbDevice(link.usbDevice(NAME, 0x1234), true);
		assertEquals(1000, link.printer(16, NAME).openService(app));
		// No device is registered under this name.
		assertEquals(1000, link.printer(16, "/dev/bus/usb/001/003").openService(app));
	}
}
