/*
 * Connects MPosControllerPrinter tests to a PrinterLogic through Robolectric's shadows for RFCOMM
 * sockets, GATT and USB bulk transfers. Every host write goes through take(), which records its
 * size in packets and returns the logic's answer. Each transport returns that answer the way it
 * would arrive: into the socket's input pipe, as GATT notifications from a separate thread, or
 * queued for the next IN transfer. events collects status codes from controllers made by
 * printer(). Robolectric creates the USB shadow itself, so usbDevice() must run first to publish
 * this link in the static usb field.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.event.StatusUpdateEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import standin.PrinterLogic;

/**
 * Test helper: carries the stand-in printer's bytes through Robolectric's Bluetooth, BLE and USB
 * shadows, and keeps the size of every packet the host wrote.
 */
public class PrinterLink {
	/**
	 * The printer's Bluetooth address; device() and the GATT connection notice both use it.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";
	final PrinterLogic logic = new PrinterLogic();
	/**
	 * Copy-on-write lists, because transports add to them from service and radio threads while
	 * tests read them.
	 */
	final List<Integer> packets = new CopyOnWriteArrayList<Integer>();
	final List<Integer> events = new CopyOnWriteArrayList<Integer>();
	/**
	 * The link the UsbLink shadow hands transfers to. The last usbDevice() call sets it, so only
	 * one link serves USB at a time.
	 */
	private static PrinterLink usb;
	/** Set once the host writes "notify on" to the notify characteristic's configuration descriptor. */
	volatile boolean subscribed;
	/** BLE: an answer longer than this goes out in two notifications, the rest 300 ms after the write completes. */
	volatile int notifySize = Integer.MAX_VALUE;

	/** A receipt printer controller in bypass mode on the interface, its status events kept. */
	MPosControllerPrinter printer(int interfaceType, String address) {
		MPosControllerPrinter p = new MPosControllerPrinter();
		// The listener is added before the interface is chosen and the service opened, so status
		// events from the open itself are kept too.
		p.addStatusUpdateListener((StatusUpdateEvent e) -> events.add(e.getStatus()));
		p.selectInterface(interfaceType, address);
		p.selectCommandMode(1);
		return p;
	}

	/** Waits up to 10 s for the controller to close by itself, then checks that it went offline. */
	void closesOffline(MPosControllerPrinter p) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (p.isOpen() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertFalse(p.isOpen());
		assertTrue(events.contains(2000));
	}

	/**
	 * Records the write's length before the logic answers, so packets lists every write in order,
	 * including writes with an empty answer.
	 */
	private byte[] take(byte[] data) {
		packets.add(data.length);
		return logic.input(data);
	}

	static BluetoothDevice device(boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The refused-open cases rely on this switch of the default adapter. The device object is
		// returned whether the adapter is on or off.
		shadowOf(adapter).setEnabled(enabled);
		return adapter.getRemoteDevice(ADDRESS);
	}

	/** Bluetooth: the insecure RFCOMM socket the service asks for is the shadow's one socket. */
	@Implements(BluetoothDevice.class)
	public static class Rfcomm extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	/** Bluetooth: the socket's input fails once the link is dropped. */
	@Implements(BluetoothSocket.class)
	public static class Droppable extends ShadowBluetoothSocket {
		/**
		 * Volatile because the test thread sets it and the thread polling the input reads it. Only
		 * available() checks the flag; read calls pass through unchanged.
		 */
		volatile boolean dropped;

		@Implementation
		protected InputStream getInputStream() {
			return new FilterInputStream(super.getInputStream()) {
				@Override
				public int available() throws IOException {
					if (dropped) {
						throw new IOException("link dropped");
					}
					return super.available();
				}
			};
		}
	}

	/** Each write to the socket is one packet to the logic; its answer goes to the input pipe. */
	BluetoothSocket bluetooth() throws IOException {
		// Each call reconfigures the shadow's socket: it enables the adapter and replaces the
		// output stream, so it must run before openService.
		BluetoothSocket socket = device(true).createRfcommSocketToServiceRecord(null);
		ShadowBluetoothSocket shadow = shadowOf(socket);
		shadow.setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Copies only the written range, so later changes to the caller's buffer can't
				// alter what the logic received. The answer goes straight into the stream the
				// service reads.
				shadow.getInputStreamFeeder().write(take(Arrays.copyOfRange(b, off, off + len)));
			}
		});
		return socket;
	}

	/**
	 * BLE: plays the printer's GATT side. It offers service 5500 with the write characteristic
	 * (5503 or 5501) and notify 5502 with its configuration descriptor 2902, connects, and answers each written chunk by a notification
	 * before the write completes, on its own thread as a radio would.
	 */
	BluetoothDevice gatt(int writeId, int writeProperty) {
		BluetoothDevice device = device(true);
		BluetoothGattService service = new BluetoothGattService(uuid(0x5500), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid(writeId), writeProperty, 0));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(0x5502), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		// A single daemon thread keeps notifications and write completions in the order they were
		// queued, and does not keep the JVM alive at the end of a run.
		Executor radio = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			// The host's own callback is captured before it is replaced, and every wrapper method
			// forwards to it.
			BluetoothGattCallback host = shadow.getGattCallback();
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
			shadow.setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					host.onConnectionStateChange(g, status, state);
				}

				@Override
				public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
					host.onMtuChanged(g, mtu, status);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					host.onServicesDiscovered(g, status);
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
					// Any other descriptor value, such as notifications off, clears the flag.
					subscribed = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
					host.onDescriptorWrite(g, d, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					// The value is cloned first, since the host may set a new value for its next
					// chunk.
					byte[] answer = take(c.getValue().clone());
					// Example: a 20-byte answer with notifySize 8 sends 8 bytes, then completes
					// the write, then sends the other 12 bytes 300 ms later. With the default
					// limit the whole answer goes before the completion, and an empty answer sends
					// no notification at all.
					int first = Math.min(answer.length, notifySize);
					radio.execute(() -> {
						if (first > 0) {
							notify.setValue(Arrays.copyOf(answer, first));
							host.onCharacteristicChanged(g, notify);
						}
						host.onCharacteristicWrite(g, c, status);
						if (first < answer.length) {
							LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(300));
							notify.setValue(Arrays.copyOfRange(answer, first, answer.length));
							host.onCharacteristicChanged(g, notify);
						}
					});
				}
			});
			// The connection notice is queued on the radio thread, so the host's connect call
			// returns before its state-change callback arrives.
			radio.execute(() -> shadow.notifyConnection(ADDRESS));
		});
		return device;
	}

	static UUID uuid(int id) {
		// The id fills the first group as four upper-case hex digits; for example uuid(0x5500)
		// gives 00005500-D102-11E1-9B23-74f07d000000.
		return UUID.fromString(String.format("0000%04X-D102-11E1-9B23-74f07d000000", id));
	}

	/** USB: a printer-class device (7/1/2) with bulk IN 0x81 and bulk OUT 0x02. */
	UsbDevice usbDevice(String name, int vendorId) {
		// Publishes this link to the UsbLink shadow before the device exists.
		usb = this;
		UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
		// 0x81 has the IN direction bit set and 0x02 does not; type 2 is bulk and 64 is the
		// maximum packet size.
		printer.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
		config.setInterfaces(new Parcelable[] { printer });
		// The third argument, 0x30, is the product id that UsbTest opens using the address "0030".
		return new UsbDevice.Builder(name, vendorId, 0x30, 0, 0, 0, "m", "p", "1", new UsbConfiguration[] { config }, "1",
				false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	/**
	 * Robolectric's connection writes every bulk transfer to its outgoing pipe, reads included, so
	 * this one hands OUT transfers to the logic and gives its answers back to IN transfers.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class UsbLink extends ShadowUsbDeviceConnection {
		private final LinkedBlockingQueue<byte[]> in = new LinkedBlockingQueue<byte[]>();

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
			byte[] answer = usb.take(Arrays.copyOfRange(buffer, offset, offset + length));
			if (answer.length > 0) {
				in.add(answer);
			}
			return length;
		}

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			try {
				byte[] answer = in.poll(50, TimeUnit.MILLISECONDS);
				if (answer == null) {
					return 0;
				}
				System.arraycopy(answer, 0, buffer, 0, answer.length);
				return answer.length;
			} catch (InterruptedException e) {
				// Restores the interrupt flag that poll cleared, so the reading thread can still
				// see it.
				Thread.currentThread().interrupt();
				return 0;
			}
		}
	}
}
