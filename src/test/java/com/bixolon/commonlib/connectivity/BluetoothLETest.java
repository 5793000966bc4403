/*
 * Runs the Bluetooth LE path under Robolectric, with shadow GATT devices built by the PrinterLink
 * helper, which also records what is written. The tests open a printer controller on interface 8
 * and check several things. Writes must be cut into chunks. A write-without-response
 * characteristic must serve when 0x5503 is missing. Refused or dropped writes must fail instead of
 * hanging. A version reply split over notifications must be read, and a device with no usable
 * write characteristic must be refused.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.mpos.MPosControllerPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLETest {
	/**
	 * A new helper for each test, since JUnit creates a new instance for every test method.
	 */
	private final PrinterLink link = new PrinterLink();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void writesInMtuChunksAndReadsRepliesFromNotifications() throws Exception {
		BluetoothDevice device = link.gatt(0x5503, BluetoothGattCharacteristic.PROPERTY_WRITE);
		// 8 is the Bluetooth LE interface type in openPrinter.
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		long start = System.currentTimeMillis();
		assertEquals(0, p.openService(app));
		// Unanswered, the interval and version queries would wait 3 s and 5 s.
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertTrue(link.subscribed);
		byte[] sent = link.logic.received();
		// The first eight bytes the device received must be the expected opening commands.
		assertArrayEquals(new byte[] { 0x1F, 0x1F, 0x67, 0x69, 0x1F, 0x1F, 0x69, 0x76 }, Arrays.copyOf(sent, 8));
		// Cleared so that only the chunks of the next write are counted.
		link.packets.clear();
		byte[] data = new byte[1200];
		assertEquals(0, p.directIO(data));
		// API 35 asks for an MTU of 517, which leaves 510 bytes a chunk.
		assertEquals(Arrays.asList(510, 510, 180), link.packets);
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
		// closeService must close the GATT handle that the open created.
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
	}

	@Test
	public void usesTheWriteWithoutResponseCharacteristicWhen5503IsMissing() throws Exception {
		// Only 0x5501 with write-without-response is offered, yet opening and reading the model
		// name still work.
		link.gatt(0x5501, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		assertEquals(0, p.openService(app));
		assertEquals("SRP-350III", p.getModelName());
		assertEquals(0, p.closeService(1));
	}

	@Test
	public void refusedOrDroppedWritesFailInsteadOfHanging() throws Exception {
		BluetoothDevice device = link.gatt(0x5503, BluetoothGattCharacteristic.PROPERTY_WRITE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		assertEquals(0, p.openService(app));
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Writes run on other threads, so a hang shows up as a get timeout instead of stopping the
		// test.
		ExecutorService threads = Executors.newCachedThreadPool();
		// The stack refuses every attempt at the first chunk.
		shadowOf(gatt).setWriteCharacteristicResult(1);
		// With every write refused, directIO returns 50 within the 10 s limit.
		assertEquals(50L, (long) threads.submit(() -> p.directIO(new byte[] { 0x0A })).get(10, TimeUnit.SECONDS));
		// Writes are accepted again for the second case.
		shadowOf(gatt).setWriteCharacteristicResult(0);
		// The printer takes the next chunk, and the link drops before the write completes.
		BluetoothGattCallback radio = shadowOf(gatt).getGattCallback();
		CountDownLatch taken = new CountDownLatch(1);
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				taken.countDown();
			}
		});
		Future<Long> write = threads.submit(() -> p.directIO(new byte[] { 0x0A }));
		assertTrue(taken.await(10, TimeUnit.SECONDS));
		// The disconnect arrives on its own thread while the write is still waiting for
		// completion.
		threads.submit(() -> radio.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
		// The waiting write ends with 50 once the link is gone.
		assertEquals(50L, (long) write.get(10, TimeUnit.SECONDS));
		link.closesOffline(p);
	}

	@Test
	public void versionReplyInTwoNotificationsIsReadBeforeTheOpenEvent() throws Exception {
		// Notifications carry at most 6 bytes, so the version reply arrives in parts.
		link.notifySize = 6;
		link.gatt(0x5503, BluetoothGattCharacteristic.PROPERTY_WRITE);
		BluetoothLEService service = new BluetoothLEService(app);
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		// Records each power event code; the list is thread-safe because events come from other
		// threads.
		service.addPowerStateListener((PowerStateEvent e) -> events.add(e.getCode()));
		assertEquals(0, service.connect(PrinterLink.ADDRESS, 0, 5000, false));
		// By the time connect returns, it has delivered exactly one event, code 1000.
		assertEquals(Arrays.asList(1000), events);
		assertEquals(0, service.disconnect());
	}

	@Test
	public void deviceWithoutAWriteCharacteristicIsNotConnected() throws Exception {
		link.gatt(0x5504, BluetoothGattCharacteristic.PROPERTY_WRITE);
		MPosControllerPrinter p = link.printer(8, PrinterLink.ADDRESS);
		// A small timeout keeps the failed open short.
		p.setTimeout(1);
		// Only 0x5504 is offered, so the open fails with 1000.
		assertEquals(1000, p.openService(app));
	}
}
