/*
 * Manages one Bluetooth LE link and moves bytes over it, with the GATT callback driving the setup.
 * connect starts a GATT connection and polls the connection state, which the callback advances in
 * steps: on link-up it requests a larger MTU, the MTU reply sets the packet size and starts
 * service discovery, and discovery picks the write characteristic, enables notifications and marks
 * the link connected. Each write splits its data into packet-sized chunks in writeQueue and sends
 * the first chunk itself. Every successful write callback sends the next chunk, and the last chunk
 * or a failure notifies objSync to wake the waiting writer. Notified bytes are passed to
 * addBuffer, and after connecting, connect uses write and read to query the connection interval
 * and version.
 */
package com.bixolon.commonlib.connectivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * BluetoothLEService.java
 * BluetoothLEService
 * Bluetooth LE service read/write manager
 */
public class BluetoothLEService extends ConnectivityManager {
	/** Intent message action > Service discovered */
	public final static String ACTION_GATT_SERVICES_DISCOVERED	= "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	/** Intent message action > Connected to GATT server */
	public final static String ACTION_GATT_CONNECTED			= "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	/** Intent message action > Disconnected from GATT server */
	public final static String ACTION_GATT_DISCONNECTED			= "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	/** Intent message action > Data available */
	public final static String ACTION_DATA_AVAILABLE			= "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	/** Intent message extra > Data */
	public final static String EXTRA_DATA						= "com.example.bluetooth.le.EXTRA_DATA";
	
	private static final String TAG = "BluetoothLEService";
	
	/**
	 * Set by connect and set again from the callback on link-up; initializeResource nulls it, and
	 * write refuses to send while it is null.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * Written by writeNextValueFromQueue and clearWriteQueue, and read by write while it holds
	 * objSync or after objSync wakes it.
	 */
	private int writeResult		= 0;
	/**
	 * Monitor on which write waits for the chunk chain to finish; only clearWriteQueue notifies
	 * it.
	 */
	private final Object objSync	= new Object();
	/**
	 * Chosen in onServicesDiscovered, preferring writeCharacteristic_uuid and falling back to
	 * writeNoResponseCharacteristic_uuid; each queued chunk is set into it before sending.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/**
	 * Holds byte[] chunks no longer than maxPacketSize; inputQueue fills it, each successful write
	 * callback takes one, and failure, disconnect and reset clear it.
	 */
	private final Queue writeQueue = new LinkedList();
	/**
	 * Property bits of the chosen write characteristic; the PROPERTY_WRITE_NO_RESPONSE bit decides
	 * whether a delayTime sleep follows each chunk.
	 */
	private int writeProperties;
	/**
	 * Empty until checkBluetoothVersion parses a reply; its first character picks the write type
	 * in writeNextValueFromQueue.
	 */
	private String strBtVersion = "";

	/**
	 * BluetoothLEService class constructor
	 * @param context Context of application
	 */
	public BluetoothLEService(Context context) {
		super(context);
		// Puts a new instance into the same reset state as after a disconnect, including the
		// 20-byte packet size.
		this.initializeResource();
	}
	/**
	 * For initialize all resource(method override)
	 */
	@Override
	public void initializeResource(){
		// The finally block resets every field even when disconnect or close throws.
		try {
			if (bluetoothAdapter == null) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			if(bluetoothGatt != null) {
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 20 bytes stays the chunk size until onMtuChanged reports a larger MTU.
			this.setMaxPacketSize(20);
			this.bluetoothDevice = null;
			this.bluetoothGatt = null;
			this.writeQueue.clear();
			this.strBtVersion = "";
			super.initializeResource();
		}
	}	

	@Override
	public int getConnectionType() {
		return BXLCommonConst._PORT_BLUETOOTH_LE;
	}
	
	/**
	 * This method is used to get bluetooth name of the connected device
	 * @return String bluetooth name of the device For other device types or if not connected, null
	 */
	@Override
	public String getBluetoothDeviceName() {
		// Returns null while connecting, even when a device has already been resolved.
		if((getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) && (bluetoothDevice != null)){
			return bluetoothDevice.getName();
		}else {
			return null;
		}
	}

	/**
 	 * Connects to the Bluetooth LE device with the given address
 	 */
	@Override
	public int connect(String address, int port, int timeout, boolean secure) {
		// This monitor is the one write takes, and it is reentrant, so the write calls made by
		// getLeConnectionInterval and checkBluetoothVersion inside this block do not block.
		synchronized (this) {

			LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "connect to: " + address);
			// Checks run in a fixed order, so an adapter that is off reports BT_NOT_ENABLED before
			// a bad address is noticed.
			if (this.bluetoothAdapter == null) {
				LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "BluetoothLE is not available");
				return BXLCommonConst._BXL_RC_BT_NOT_AVAILABLE;
			}
			if (!this.bluetoothAdapter.isEnabled()) {
				LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Bluetooth is not enabled");
				return BXLCommonConst._BXL_RC_BT_NOT_ENABLED;
			}
			if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
				LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Device already opened");
				return BXLCommonConst._BXL_RC_DEVICE_ALREADY_CONNECTED;
			}
			if ((address == null) || (address.isEmpty())) {
				LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Invalid parameter");
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}

			boolean bReturn = false;

			try {
				// Any running discovery is cancelled before the connection attempt.
				if (this.bluetoothAdapter.isDiscovering()) {
					this.bluetoothAdapter.cancelDiscovery();
				}

				this.bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(address);
				if (this.bluetoothDevice == null) {
					LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Unable to connect device");
					return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
				}

				// CONNECTING is set before connectGatt so the loop below keeps polling until the
				// callback moves the state to CONNECTED or NONE.
				setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTING);

				// From API 23 the LE transport is requested explicitly; older versions use the
				// overload without a transport argument.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					bluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
				} else {
					bluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
				}

				if (bluetoothGatt == null) {
					setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);
					return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
				}

				// A zero or negative timeout becomes 5000 ms.
				if (timeout <= 0) {
					timeout = 5000;
				}

				// The state is polled about every 300 ms, so a 5000 ms timeout allows roughly 17
				// checks before giving up.
				long lStartTime = System.currentTimeMillis();
				long lEndTime;
				do {
					// CONNECTED is set only in onServicesDiscovered, after a notify characteristic
					// is found, so this branch means the whole setup finished.
					if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
						Thread.sleep(300);
						bReturn = true;
						
						this.mAddress	= bluetoothDevice.getAddress();
						// The device's reported connection interval becomes the delay between
						// chunks, or 19 when no usable reply arrives.
						this.setDelayTime(this.getLeConnectionInterval());
						this.checkBluetoothVersion();
						
						this.threadException = false;
						// Fired with 1000 after a connect; disconnect fires 1001.
						this.firePowerStateEvent(1000, this.threadException);

						break;
					}

					else if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_NONE)
					{
						// NONE here means the callback reported a failed attempt, so the wait ends
						// before the timeout.
						break;
					}
					else {
						Thread.sleep(300);
					}
					lEndTime = System.currentTimeMillis();
				} while((lEndTime - lStartTime) <= timeout);	//timeout

			} catch (Exception e) {
				LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Connection fail : " + e);
	        }

			// A timeout, an exception or an early NONE all end here, and initializeResource
			// disconnects and closes the GATT.
			if (!bReturn) {
				this.initializeResource();
				return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
			} else {
				return BXLCommonConst._BXL_RC_SUCCESS;
			}
		}
	}
	
	/**
	 * For disconnect device
	 * @return the result of disconnect
	 */
	@Override
	public int disconnect() {
		// A second call, or a call during connecting, returns NOT_CONNECTED and changes nothing.
		if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
			LogService.LogE(BXLCommonConst._LOG_LEVEL_LOW, TAG, "Device not connected");
			return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
		}

		// Wakes any writer blocked on objSync, with a failed write, before taking the monitor that
		// writer holds, so it does not wait past disconnect.
		this.clearWriteQueue(BXLCommonConst._BXL_RC_FAIL_WRITE_PORT);
		synchronized (this) {
			this.initializePortReadListener();
			LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Disconnect to " + this.mAddress);

			// The state goes to NONE before the power event is fired and before resources are
			// reset.
			setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);
			firePowerStateEvent(1001,this.threadException);
			// Must run before initializeResource, which sets bluetoothGatt to null.
			refreshDeviceCache(this.bluetoothGatt);	// refresh internal device cache
			initializeResource();

			try {
				// The 500 ms pause happens while the monitor is held, so a connect that follows at
				// once waits for it.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return BXLCommonConst._BXL_RC_SUCCESS;
	}
	
	/**
	 * For write(Byte data)
	 * @param byteData the data for writing
	 * @return the result of write operation
	 */
	@Override
	public int write(byte [] byteData){
		// Holding this monitor for the whole call keeps one message's chunks from mixing with
		// another's, and it means at most one thread waits on objSync.
		synchronized(this) {

			if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			}
			if (bluetoothGatt == null) {
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			}
			if ((byteData == null) || (byteData.length == 0)) {
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}


			this.inputQueue(byteData);
			// objSync is held from sending the first chunk until wait releases it; the callback's
			// clearWriteQueue needs the same lock, so its notify cannot arrive before the wait has
			// started.
			synchronized (this.objSync) {
				try {
					this.writeNextValueFromQueue();
					// A first chunk that could not be sent has already set the result.
					if(this.writeResult == BXLCommonConst._BXL_RC_SUCCESS)
						this.objSync.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Only writes that completed are dumped to the log.
			if(this.writeResult == BXLCommonConst._BXL_RC_SUCCESS) {
				LogService.DumpTx("[HOST->" + this.mAddress + "]", byteData, byteData.length);
			}
			return this.writeResult;
		}
	}
	
	/**
 	 * For write(Byte data) with a sending progress listener
 	 * @param byteData the data for writing
	 * @return the result of write operation
 	 */
	@Override
	public int write(byte [] byteData, SendingProgressListener sendingProgressListener){
		// Follows the same queue-and-wait path as write(byte[]).
		synchronized(this) {

			if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;}
			if (bluetoothGatt == null) { return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED; }
			if ((byteData == null) || (byteData.length == 0)) {
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}


			this.inputQueue(byteData);
			synchronized (this.objSync) {
				try {
					this.writeNextValueFromQueue();
					// A first chunk that could not be sent has already set the result.
					if(this.writeResult == BXLCommonConst._BXL_RC_SUCCESS)
						this.objSync.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if(this.writeResult == BXLCommonConst._BXL_RC_SUCCESS) {
				LogService.DumpTx("[HOST->" + this.mAddress + "]", byteData, byteData.length);
			}

			return this.writeResult;
		}
	}
	
	/**
	 * For write(String data)
	 * @param strData the string for writing
	 * @return the result of write operation
	 */
	@Override
	public int write(String strData) {
		synchronized(this) {
			if ((strData == null) || (strData.length() == 0)) {
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}

			// getBytes() without an argument encodes with the platform default charset.
			return this.write(strData.getBytes());
		}
	}
	
	/**
	 * Splits data into chunks of at most maxPacketSize; for example, 45 bytes with a size of 20
	 * gives chunks of 20, 20 and 5. Callers always pass a non-empty array.
	 */
	private void inputQueue(byte [] byteData) {
		int nPos = 0, nWrite = 0;
		byte[] buffer = null;

		do {
			nWrite = byteData.length - nPos > this.maxPacketSize ? this.maxPacketSize : byteData.length - nPos;
			buffer = BXLHelper.Copy(byteData, byteData.length, nPos, nWrite);
			if (buffer != null) {
				writeQueue.add(buffer);
			}

			nPos += nWrite;
		} while (nPos < byteData.length);
	}

	/**
	 * Called by write for the first chunk and by onCharacteristicWrite for every later one;
	 * setting SUCCESS before sending tells write to wait for the callback.
	 */
	private void writeNextValueFromQueue() {
		int nRetry = 20;
		if (this.writeQueue.size() == 0) { this.writeResult = BXLCommonConst._BXL_RC_INVALID_PARAMETER; return; }

		this.writeResult = BXLCommonConst._BXL_RC_SUCCESS;

		byte[] byteData = (byte[])this.writeQueue.poll();

		this.mWriteCharacteristic.setValue(byteData);

		// No-response writes are used when the version is unknown or its first digit is below 4,
		// for example "3" gives 3 < 4; otherwise the characteristic keeps its current write type.
		// During checkBluetoothVersion's own write the version is still empty, so no-response is
		// used.
		if(this.strBtVersion.length() != 0) {
			 if(Integer.parseInt(this.strBtVersion.substring(0, 1)) < 4) {
				 this.mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			 }
		 } else {
			 this.mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		}

		// Pre-decrement gives 19 attempts, not 20. The sleep between attempts applies only when
		// the properties include PROPERTY_WRITE_NO_RESPONSE.
		while (--nRetry > 0) {
			// writeCharacteristic returns false when the write could not be started, so the same
			// chunk is tried again.
			if(this.bluetoothGatt.writeCharacteristic(this.mWriteCharacteristic))
				return;
			try {
				if((this.writeProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
					Thread.sleep(this.delayTime);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Write Fail!!!!!!!");
		// Drops the remaining chunks; when reached from the callback chain, this is what wakes the
		// waiting writer with the failure code.
		this.clearWriteQueue(BXLCommonConst._BXL_RC_FAIL_WRITE_PORT);
	}
	
	/**
	 * notify wakes a single thread, which is enough because write's outer monitor lets only one
	 * writer wait.
	 */
	private void clearWriteQueue(int result) {
		synchronized (this.objSync) {
			this.writeResult = result;

			this.writeQueue.clear();
			this.objSync.notify();
		}	
	}

	/**
	 * Calls BluetoothGatt's hidden refresh method through reflection; if it is missing or throws,
	 * the exception is logged and false is returned.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		try {
			Method refreshMethod = BluetoothGatt.class.getMethod("refresh");

			if(refreshMethod != null) {
				boolean result = ((Boolean)refreshMethod.invoke(gatt)).booleanValue();
				LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Refreshing result: " + result);
				return result;
			}
		} catch (Exception e) {
			LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, e.toString());
		}
		return false;
	}

	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	@SuppressLint("NewApi")
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {		
			String intentAction;
			LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "--> onConnectionStateChange : " + status + " -> " + newState);

			// On link-up, setup continues in onMtuChanged after this MTU request: 517 is requested
			// from API 34 and 247 before that.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Connected to GATT server.");

				bluetoothGatt = gatt;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					bluetoothGatt.requestMtu(517);
				} else {
					bluetoothGatt.requestMtu(247);
				}
				
				boolean bPairing = false;
				int nSleepTime = 0;
				
				if(bluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
					bPairing = true;
				}

				// A bonded device adds a 1600 ms pause before the broadcast; an unbonded one adds
				// none.
				if(bPairing) {
					nSleepTime = 1600;
				}

				try {
					Thread.sleep(nSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				broadcastUpdate(intentAction);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Disconnected from GATT server.");

				// A drop while CONNECTED is treated as a lost link: threadException is set to true
				// and then passed to the power event fired by disconnect.
				if(getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
					threadException = true;
					disconnect();
				}else {
					// Only status 133 ends a pending connect early by setting NONE; other statuses
					// leave CONNECTING until connect times out.
					if(status == 133) {
						LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Connection fail : " + status);
						setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);
					}
				}

				broadcastUpdate(intentAction);	
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Inside the anonymous class, this is the callback object, not the service, so this
			// lock does not exclude write or connect.
			synchronized (this) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					LogService.LogV(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "BluetoothLEService.onServicesDiscovered");

					if (bluetoothGatt == null) {
						LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Bluetooth GATT is NULL!");
						return;
					}
					
					UUID service_uuid 							= UUID.fromString("00005500-D102-11E1-9B23-74f07d000000");
					UUID characteristic_uuid 					= UUID.fromString("00005502-D102-11E1-9B23-74f07d000000");
					UUID writeNoResponseCharacteristic_uuid 	= UUID.fromString("00005501-D102-11E1-9B23-74f07d000000");
					UUID writeCharacteristic_uuid 				= UUID.fromString("00005503-D102-11E1-9B23-74f07d000000");
					BluetoothGattService gattService 			= bluetoothGatt.getService(service_uuid);

					if (gattService == null) {
						LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Not found GATT Services!!");
						disconnect();
						return;
					}

					// The write characteristic is preferred, with the write-no-response one as
					// fallback.
					mWriteCharacteristic = gattService.getCharacteristic(writeCharacteristic_uuid);

					if (mWriteCharacteristic == null) {
						mWriteCharacteristic = gattService.getCharacteristic(writeNoResponseCharacteristic_uuid);
					}

					if (mWriteCharacteristic == null) {
						LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Not found WriteGATT Services!!");
						disconnect();
						return;
					}

					writeProperties = mWriteCharacteristic.getProperties();

					BluetoothGattCharacteristic notiCharacteristic	= gattService.getCharacteristic(characteristic_uuid);

					if (notiCharacteristic == null) {
						LogService.LogE(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "Not found GATT Characteristic");
					} else {
						int nProperties = notiCharacteristic.getProperties();
						// The link is marked connected only when the notify characteristic
						// supports PROPERTY_NOTIFY; without it connect waits until its timeout.
						if ((nProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							setCharacteristicNotification(notiCharacteristic, true);
							setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTED);
						}
					}
				
					broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
					
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
			// Successful reads take the same path as notifications, into the read buffer.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
			super.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			super.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, " ++ onMtuChanged (mtu : " + mtu + ",  status : " + status + ") ++");
			// The chunk size is the MTU minus 7 from API 34 and minus 6 before that; for example,
			// 247 gives 241 and 517 gives 510. Service discovery starts only after a successful
			// MTU change, so a failed one leaves connect to time out.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					setMaxPacketSize(mtu - 7);
				} else {
					setMaxPacketSize(mtu - 6);
				}

				gatt.discoverServices();
			}
			super.onMtuChanged(gatt, mtu, status); 
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Runs once per chunk: after an optional delayTime pause it sends the next chunk, or,
			// when the queue is empty, wakes the writer with SUCCESS. Any failed status wakes it
			// with FAIL_WRITE_PORT.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				try {
					if((writeProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
						Thread.sleep(delayTime);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(writeQueue.size() > 0) {
					writeNextValueFromQueue();
				} else {
					clearWriteQueue(BXLCommonConst._BXL_RC_SUCCESS); 
				}
			} else {
				clearWriteQueue(BXLCommonConst._BXL_RC_FAIL_WRITE_PORT);
			}

			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
				int status) {
			LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "onReadRemoteRssi : " + rssi);
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};
		
	/**
	 * Enabling turns on local delivery and writes ENABLE_NOTIFICATION_VALUE to the standard 0x2902
	 * Client Characteristic Configuration descriptor so the device starts sending; disabling only
	 * changes the local setting.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		if ((this.bluetoothAdapter == null) || (this.bluetoothGatt == null)) {
			LogService.LogW(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "BluetoothAdapter not initialized");
			return;
		}

		boolean bRet = this.bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		if (bRet) {
			if (enabled) {
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					this.bluetoothGatt.writeDescriptor(descriptor);	
				}	
			}
		}
	}

	/**
	 * Sends an intent that carries only the action string.
	 */
	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		this.mContext.sendBroadcast(intent);
	}

	/**
	 * Only ACTION_DATA_AVAILABLE is handled here; no intent is sent, and the bytes go to
	 * addBuffer, where read can take them.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		// Received data is pushed into the read buffer
		if (action.equals(ACTION_DATA_AVAILABLE)) {
			try {
				byte [] buffer = characteristic.getValue();
				if(buffer != null && buffer.length > 0) {
					addBuffer(buffer);
					LogService.DumpRx("[" + this.mAddress + "->HOST]", buffer, buffer.length);
					bufferClear (buffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a query built by EscPosEmul, then reads with 3000; a reply longer than 5 bytes gives
	 * its last byte as an unsigned value, so 0xC8 gives 200, not -56. Any other outcome gives 19.
	 */
	private int getLeConnectionInterval() {	
		LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, " ++ getLeConnectionInterval() ++");
		EscPosEmul buff = new EscPosEmul();	
		buff.BufferClear();
		byte [] buffer;
		
		if(buff.AddUSUSg_GetConnectionInterval() > 0) {
			buffer = buff.PopAll();

			
			if(this.write(buffer) == 0) {
				buffer = this.read(3000);
				if(buffer != null && buffer.length > 5) {
					return buffer[buffer.length-1] & 0x000000FF;
				}
			}
		}
		
		return 19;

	}
	
	/**
	 * Reads the last two reply bytes as a little-endian unsigned value, for example 0xF1 then 0x00
	 * gives 241; it needs a reply longer than 7 bytes and otherwise gives 20.
	 */
	private int getLeMtuSize() {	
		LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, " ++ getLeMtuSize() ++");
		EscPosEmul buff = new EscPosEmul();		
		buff.BufferClear();
		byte [] buffer;
		if(buff.AddUSUSg_GetMtuSize() > 0) {
			buffer = buff.PopAll();
			
			if(this.write(buffer) == 0) {
				buffer = this.read(3000);
				if(buffer != null && buffer.length > 7) {
					return buffer[buffer.length-2] & 0x000000FF | (buffer[buffer.length-1] & 0x000000FF) << 8;
				}
			}
		}
		
		return 20;
	}
	/**
	 * Sends a fixed 4-byte command and keeps reading into lQueue for up to 5000 ms. It accepts the
	 * reply once more than 3 bytes have been collected, the first two match 0x37 and 0x42, and the
	 * last is 0. The version text is the bytes after the first three, without the trailing zero; a
	 * 7-byte reply gives cnt 7-1-3 = 3. Always returns 0.
	 */
	private int checkBluetoothVersion() {
		LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, " ++ checkBluetoothVersion() ++");
		byte [] cmdByte = new byte [] { 0x1F, 0x1F, 0x69, 0x76 };
		byte [] buffer = null;
		long sTime = 0;
		long eTime = 0;
		if(0 == this.write(cmdByte)) {
			BXLQueue lQueue = new BXLQueue();
			sTime = System.currentTimeMillis();
			do {
				buffer = this.read(1000);
				if(buffer != null && buffer.length > 0) {
					lQueue.pushBack(buffer);
				}

				// The reply is checked as collected so far, not as the last read.
				buffer = lQueue.getBuffer();
				if(lQueue.size() > 3 && buffer[0] == 0x37 && buffer[1] == 0x42 && buffer[lQueue.size() - 1] == 0) {
					int cnt = lQueue.size() - 1 - 3;
					buffer = lQueue.popAll();
					byte [] version = new byte[cnt];
					System.arraycopy(buffer, 3, version, 0, buffer.length - 4);
					strBtVersion = new String(version);
					LogService.LogD(BXLCommonConst._LOG_LEVEL_MIDDLE, TAG, "--> btVersion : " + strBtVersion);
					break;
				}
				
				eTime = System.currentTimeMillis();
				 
			}while(eTime - sTime < 5000);	
		}
		
		return 0;
	}
}
