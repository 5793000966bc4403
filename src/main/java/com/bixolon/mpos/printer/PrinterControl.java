/*
 * Owns the ConnectivityManager for one printer and serves every controller that shares it.
 * openPrinter picks the transport by interface type and connects. Only after that does it register
 * as the power and read listener and install a BXLParser, so reads arrive already split into
 * events. Outgoing data goes through write, wrapped in a gateway or USB peripheral frame on
 * request. Each incoming read event goes to readQ for getReadData, to a device's status callback
 * for auto status back, or into dataOccuredQ together with a DataEvent. count and asbDevices
 * change only under the object's lock.
 */
package com.bixolon.mpos.printer;

import android.content.Context;

import com.bixolon.BixolonConst;
import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.connectivity.BluetoothLEService;
import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.connectivity.NetworkService;
import com.bixolon.commonlib.connectivity.USBService;
import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One connection to a printer, shared by the controllers (devices) that opened it. It writes what
 * they send, framed for a gateway or a USB peripheral where needed (BgateEmul and BXLParser state
 * the frames), and hands what the printer sends to the direct-read queue while a controller waits
 * for a reply, or else to the devices' listeners.
 */
public class PrinterControl implements PowerStateListener, PortReadListener {
	private static final String TAG = "PrinterControl";

	/** Data the devices received unasked, for getOccuredData. */
	public BXLQueue dataOccuredQ = new BXLQueue();

	private final Context context;
	private ConnectivityManager connectivityManager;
	private boolean isBgate;
	/**
	 * Keyed by device id; the map is concurrent, so read callbacks can iterate over it while
	 * devices are added or removed.
	 */
	private final Map<Integer, MPosControllerDevices> devices = new ConcurrentHashMap<Integer, MPosControllerDevices>();
	/**
	 * Ids of devices that want auto status back; read and changed only under the object's lock.
	 */
	private final Set<Integer> asbDevices = new HashSet<Integer>();
	/**
	 * A usage count kept by plusCount and minusCount, never below zero; closePrinter sets it back
	 * to 0.
	 */
	private int count = 0;
	/**
	 * Volatile because the read thread checks it while a controller thread switches it.
	 */
	private volatile boolean directRead = false;
	/**
	 * Unbounded, so offer never blocks the read thread.
	 */
	private final LinkedBlockingQueue<byte[]> readQ = new LinkedBlockingQueue<byte[]>();

	public PrinterControl(Context context) {
		this.context = context;
	}

	public boolean isOpen() {
		// A dropped link reads as not open even while the manager is still held.
		return connectivityManager != null && connectivityManager.getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED;
	}

	/**
	 * interfaceType 1 and 2 TCP, 4 Bluetooth, 8 Bluetooth LE, 16 USB. Returns 0, or the
	 * connection's error code.
	 */
	public long openPrinter(int interfaceType, String address, int port, int timeoutMs, boolean isBgate, int deviceId) {
		ConnectivityManager manager;
		switch (interfaceType) {
			case BixolonConst.MPOS_INTERFACE_WIFI:
			case BixolonConst.MPOS_INTERFACE_ETHERNET:
				manager = new NetworkService(context);
				break;
			case BixolonConst.MPOS_INTERFACE_BLUETOOTH:
				manager = new BluetoothService(context);
				break;
			case BixolonConst.MPOS_INTERFACE_BLUETOOTH_LE:
				manager = new BluetoothLEService(context);
				break;
			case BixolonConst.MPOS_INTERFACE_USB:
				manager = new USBService(context);
				break;
			default:
				// An unknown interface type fails before any connection is tried.
				return BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
		}
		int result = manager.connect(address, port, timeoutMs, false);
		// On failure nothing changes: isBgate and connectivityManager keep their old values, and
		// the new manager is dropped.
		if (result != BXLCommonConst._BXL_RC_SUCCESS) {
			LogService.LogE(2, TAG, "openPrinter failed : " + result);
			return result;
		}
		this.isBgate = isBgate;
		connectivityManager = manager;
		// connect resets the listeners, so they are registered after it.
		manager.addPowerStateListener(this);
		manager.addPortReadListener(this);
		// The parser gets the gateway flag and the id of the device that opened the connection.
		manager.setBxlParserEnable(new BXLParser(isBgate, deviceId));
		return BixolonConst.MPOS_SUCCESS;
	}

	public void closePrinter(int timeout, int deviceId) {
		ConnectivityManager manager = connectivityManager;
		if (manager == null) {
			return;
		}
		manager.addPowerStateListener(null);
		manager.disconnect();
		connectivityManager = null;
		// Every device on the connection is dropped and the count goes back to 0, so the next
		// openPrinter starts empty.
		devices.clear();
		count = 0;
	}

	public MPosControllerDevices getDevice(int deviceId) {
		return devices.get(deviceId);
	}

	public void addDevice(MPosControllerDevices device) {
		// getDeviceId returns a long, which is cast to the int key; a second device with the same
		// id replaces the first.
		devices.put((int) device.getDeviceId(), device);
	}

	public void removeDevice(int deviceId) {
		devices.remove(deviceId);
	}

	public synchronized void plusCount() {
		count++;
	}

	public synchronized void minusCount() {
		// Extra calls leave count at 0 instead of making it negative.
		if (count > 0) {
			count--;
		}
	}

	public synchronized int getCount() {
		return count;
	}

	/** Writes the bytes as they are. */
	public long write(byte[] data) {
		ConnectivityManager manager = connectivityManager;
		if (manager == null) {
			return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
		}
		return manager.write(data);
	}

	/** Writes a device's data: in a gateway frame, or a USB peripheral frame for a peripheral. */
	public long write(byte[] data, int deviceId, boolean isBgate, boolean isUsbPeripheral) {
		if (isBgate) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			// BgateEmul is one shared instance, so clearing, filling and emptying its buffer
			// happen under its lock, which keeps frames from different threads apart.
			synchronized (bgateEmul) {
				bgateEmul.BufferClear();
				bgateEmul.AddSendData(deviceId, data, data.length);
				data = bgateEmul.PopAll();
			}
		} else if (isUsbPeripheral && deviceId != 0 && deviceId != 10) {
			// Six header bytes: 0x1D 0x7E 0x57, the id byte, then the length low and high.
			// Example: 300 bytes of data give length bytes 0x2C and 0x01 and a 306-byte frame.
			byte[] frame = new byte[data.length + 6];
			frame[0] = 0x1D;
			frame[1] = 0x7E;
			frame[2] = 0x57;
			frame[3] = (byte) deviceId;
			frame[4] = (byte) (data.length & 0xFF);
			frame[5] = (byte) (data.length >> 8 & 0xFF);
			System.arraycopy(data, 0, frame, 6, data.length);
			data = frame;
		}
		return write(data);
	}

	/** While on, what the printer sends is only for getReadData and reaches no listener. */
	public void setDirectRead(boolean enable) {
		if (enable) {
			readQ.clear();
		}
		// Switching direct read off leaves any queued replies in place.
		directRead = enable;
	}

	/** The next reply, or null when none comes within timeoutMs. */
	public byte[] getReadData(int timeoutMs) {
		try {
			// Blocks the caller for up to timeoutMs; an interrupt also returns null.
			return readQ.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void setLimit(int packetSize, int delay) {
		// Both settings go straight to the manager and are ignored when no connection is open.
		if (connectivityManager != null) {
			connectivityManager.setMaxPacketSize(packetSize);
			connectivityManager.setDelayTime(delay);
		}
	}

	public void setLimitLine(int lineSize, int delay) {
		if (connectivityManager != null) {
			connectivityManager.setMaxPacketPerLine(lineSize);
			connectivityManager.setDelayLine(delay);
		}
	}

	public synchronized void setAsbMode(boolean enable, int deviceId) {
		if (enable) {
			asbDevices.add(deviceId);
		} else {
			asbDevices.remove(deviceId);
		}
	}

	public void setInactivityTime(boolean enable) {
		if (connectivityManager != null) {
			connectivityManager.disableInactivityTime(enable);
		}
	}

	@Override
	public void powerStateOccurred(PowerStateEvent e) {
		// Only code 1001 is acted on, and it gives every device a printer offline status; other
		// codes are ignored.
		if (e.getCode() == 1001) {
			// The loop runs over a snapshot of the devices taken when it starts.
			for (MPosControllerDevices device : new ArrayList<MPosControllerDevices>(devices.values())) {
				device.getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(device, BixolonConst.MPOS_PRINTER_OFFLINE));
			}
		}
	}

	@Override
	public void portReadOccurred(PortReadEvent e) {
		byte[] data = e.getData();
		// Read once, so all the routing below uses the same value even if another thread switches
		// direct read meanwhile.
		boolean direct = directRead;
		// Type 0 events are treated as auto status back and never go to readQ; all other types are
		// replies or data.
		if (e.getType() != 0) {
			// stringDirectIO reads without switching direct read on, so every reply is kept here;
			// setDirectRead(true) drops the old ones before a query.
			readQ.offer(data);
			if (direct) {
				return;
			}
		}
		List<MPosControllerDevices> targets = targets(e.getCallbackId());
		if (e.getType() == 0) {
			for (MPosControllerDevices device : targets) {
				// Only printer controllers that switched auto status back on receive it. The
				// decoded status is stored on the controller and also sent as an event, cast to
				// int.
				if (device instanceof MPosControllerPrinter && isAsbOn((int) device.getDeviceId())) {
					long status = asbStatus(data);
					((MPosControllerPrinter) device).setAutoStatusBack(status);
					device.getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(device, (int) status));
				}
			}
			return;
		}
		// Pushed once for all targets, so the devices share one queue of unasked data, even when
		// no device is there to be told. Each DataEvent carries the byte count.
		dataOccuredQ.pushBack(data);
		for (MPosControllerDevices device : targets) {
			device.getEventCallbacks().fireDataEvent(new DataEvent(device, data.length));
		}
	}

	private synchronized boolean isAsbOn(int deviceId) {
		return asbDevices.contains(deviceId);
	}

	/** Behind a gateway only the addressed device; otherwise every device on the connection. */
	private List<MPosControllerDevices> targets(int deviceId) {
		List<MPosControllerDevices> list = new ArrayList<MPosControllerDevices>();
		// Behind a gateway, the callback id names the device the frame came from.
		if (isBgate) {
			MPosControllerDevices device = devices.get(deviceId);
			if (device != null) {
				list.add(device);
			}
		} else {
			list.addAll(devices.values());
		}
		return list;
	}

	/**
	 * The ESC/POS auto status back bits as the MPOS_STATUS values: cover open (byte 0 bit 5),
	 * paper empty (byte 2 bits 2-3), near end (byte 2 bits 0-1), error (byte 0 bit 3 offline, byte
	 * 1 bits 2-3 cutter and unrecoverable), and the drawer (byte 0 bit 2) high or low.
	 */
	private static long asbStatus(byte[] asb) {
		long status = 0;
		// A packet shorter than 4 bytes gives 0: no status bits at all, not even a drawer state.
		if (asb.length < 4) {
			return status;
		}
		if ((asb[0] & 0x20) != 0) status |= BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN;
		if ((asb[2] & 0x0C) != 0) status |= BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY;
		if ((asb[2] & 0x03) != 0) status |= BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND;
		if ((asb[0] & 0x08) != 0 || (asb[1] & 0x0C) != 0) status |= BixolonConst.MPOS_STATUS_PRINTER_ERROR;
		// Exactly one drawer bit is set for every packet of 4 or more bytes. Example: bytes 0x24
		// 00 0F 00 give cover open, paper empty, near end and drawer high, but no error.
		status |= ((asb[0] & 0x04) != 0) ? BixolonConst.MPOS_STATUS_DRAWER_HIGH : BixolonConst.MPOS_STATUS_DRAWER_LOW;
		return status;
	}
}
