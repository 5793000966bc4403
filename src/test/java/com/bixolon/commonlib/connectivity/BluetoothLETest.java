package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.bixolon.mpos.MPosControllerPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLETest {
	private final PrinterLink link = new PrinterLink();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void writesInMtuChunksAndReadsRepliesFromNotifications() throws Exception {
		BluetoothDevice device = link.gatt(0x5503, BluetoothGattCharacteristic.PROPERTY_WRITE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		long start = System.currentTimeMillis();
		assertEquals(0, p.openService(app));
		// Unanswered, the interval and version queries would wait 3 s and 5 s.
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertTrue(link.subscribed);
		byte[] sent = link.logic.received();
		assertArrayEquals(new byte[] { 0x1F, 0x1F, 0x67, 0x69, 0x1F, 0x1F, 0x69, 0x76 }, Arrays.copyOf(sent, 8));
		link.packets.clear();
		byte[] data = new byte[1200];
		assertEquals(0, p.directIO(data));
		// API 35 asks for an MTU of 517, which leaves 510 bytes a chunk.
		assertEquals(Arrays.asList(510, 510, 180), link.packets);
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void usesTheWriteWithoutResponseCharacteristicWhen5503IsMissing() throws Exception {
		link.gatt(0x5501, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		assertEquals(0, p.openService(app));
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
	}

	@Test
	public void deviceWithoutAWriteCharacteristicIsNotConnected() throws Exception {
		link.gatt(0x5504, BluetoothGattCharacteristic.PROPERTY_WRITE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		p.setTimeout(1);
		assertEquals(1000, p.openService(app));
	}
}
