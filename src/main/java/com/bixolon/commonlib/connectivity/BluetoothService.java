/*
 * Manages one Bluetooth RFCOMM serial-port link and the reading and writing over it. connect
 * checks the adapter and its arguments, clears leftover resources, then runs a ConnectionCallable
 * on executorService, with an optional timeout, to connect the socket and open its streams. On
 * success it registers a receiver for ACL disconnect broadcasts, marks the link connected and
 * starts ConnectedThread, which polls inputStream and passes each batch of received bytes to
 * addBuffer. The synchronized write methods split data into chunks for ConnectedThread.write. Read
 * failures, write failures and ACL disconnects all set threadException and call disconnect, which
 * releases everything through initializeResource.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class BluetoothService extends ConnectivityManager
{
	public BluetoothService(Context context)
	{
		super(context);
		
		// Runs after this class's field initializers, so it fetches the default adapter and leaves
		// every connection field cleared.
		initializeResource();
	}

	// ==============================
    // Initialize Method
    // ==============================

    @Override
	public void initializeResource()
	{
		// Teardown runs in a set order: it stops the reader flag, waits up to 5000 ms in
		// shutdownThread, then closes the streams before the socket. The adapter is kept between
		// connections.
		try
		{
			if (bluetoothAdapter == null)
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// Clearing the flag lets the read loop return at its next check, so the thread can end
			// before its stream is closed.
			if (connectedThread != null)
				connectedThread.isRunning = false;

			shutdownThread(connectedThread, 5000);

			// If any close throws, the later closes are skipped, but the finally block still
			// clears every reference.
			if (inputStream != null)
				inputStream.close();

			if (outputStream != null)
				outputStream.close();

			if (bluetoothSocket != null)
				bluetoothSocket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The fields are cleared even after a failed close, so the next connect always builds
			// a new socket and thread.
			bluetoothDevice = null;
			bluetoothSocket = null;
			inputStream = null;
			outputStream = null;
			connectionCallable = null;
			connectedThread = null;

			super.initializeResource();
		}
	}
	
	@Override
	public int getConnectionType()
    {
		return BXLCommonConst._PORT_BLUETOOTH;
    }

	@Override
    public String getBluetoothDeviceName()
    {
        String deviceName = null;

        // Returns null unless a link is up, even if a device object is still held.
        if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED &&
            bluetoothDevice != null)
        {
            deviceName = bluetoothDevice.getName();
        }

        return deviceName;
    }

	@Override
	public int connect(final String address, final int port, final int timeout, final boolean secure)
	{
		synchronized (this)
		{
			// The checks run in this order, and each returns its own code before any resource is
			// touched.
			if (bluetoothAdapter == null)
			{
				LogService.LogE(2, TAG, "Bluetooth is not available");

				return BXLCommonConst._BXL_RC_BT_NOT_AVAILABLE;
			}
			else if (!bluetoothAdapter.isEnabled())
			{
				LogService.LogE(2, TAG, "Bluetooth is not enabled");

				return BXLCommonConst._BXL_RC_BT_NOT_ENABLED;
			}
			else if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED)
			{
				LogService.LogE(2, TAG, "Device already opened");

				return BXLCommonConst._BXL_RC_DEVICE_ALREADY_CONNECTED;
			}
			else if (address == null || address.isEmpty())
			{
				LogService.LogE(2, TAG, "Invalid parameter");

				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}

			LogService.LogD(2, TAG, "Bluetooth Connect to : " + address + ", " + timeout + ", " + secure);

			// Clears anything left by an earlier failed or half-closed attempt before a new device
			// is looked up.
			initializeResource();

			try
			{
				// getRemoteDevice accepts only upper-case hex addresses and throws
				// IllegalArgumentException for a malformed one; that exception is caught below.
				bluetoothDevice = bluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));

				// The constructor creates the socket at once on this thread; only the blocking
				// connect runs on the executor.
				connectionCallable = new ConnectionCallable(secure);

				boolean result = false;

				try {
					setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTING);
					// The timeout is in milliseconds; zero or a negative value waits with no
					// limit. With 3000, get gives up after 3 s with a TimeoutException, which
					// leaves result false.
					if (timeout > 0)
					{
						result = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
					}
					else
					{
						result = executorService.submit(connectionCallable).get();
					}
				} catch (Exception e) {
					LogService.LogE(2, TAG, "Connection fail : " + e);
				}

				// Runs whether the attempt succeeded or failed, including after a timeout.
				shutdownExecutor();

				if (!result)
				{
					initializeResource();
					return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
				}

				// The receiver is registered on the application context, and disconnect
				// unregisters it from the same context.
				Context context = mContext.getApplicationContext();

				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
				mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				context.registerReceiver(mReceiver, mFilter);

				// The state must be CONNECTED before the thread starts, because run returns at
				// once in any other state.
				setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTED);

				// mAddress filters the receiver's broadcasts and tags the Tx and Rx dumps.
				mAddress = bluetoothDevice.getAddress();

				connectedThread = new ConnectedThread();
				connectedThread.start();

				// Reset so that a later disconnect event reports a failure only if one happens
				// during this connection.
				threadException = false;
				firePowerStateEvent(1000, threadException);
			}
			catch (Exception e)
			{
                LogService.LogE(2, TAG, "Connection fail : " + e);
                
                return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
            } 
		}
		
		return BXLCommonConst._BXL_RC_SUCCESS;
	}
	
	@Override
	public int disconnect()
	{
		// This check runs before taking the lock.
		if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
		{
			LogService.LogE(1, TAG, "Device not connected");

			return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
		}

		synchronized (this)
		{
			LogService.LogD(2, TAG, "Disconnect to "+mAddress);

			// The state leaves CONNECTED first, so the read loop and the write slicing loops,
			// which both poll it, stop.
			setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);

			// threadException shows whether the disconnect came from a read, write or ACL failure
			// or from a plain caller request.
			firePowerStateEvent(1001, threadException);

			initializeResource();
			// Unregistering a receiver that is not registered throws IllegalArgumentException;
			// here that is only logged.
			try {
				Context context = mContext.getApplicationContext();
				context.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				LogService.LogE(1, TAG, "unregisterReceiver : " + e);
			}
		}
		
		return BXLCommonConst._BXL_RC_SUCCESS;
	}
	
	@Override
	public int write(final byte[] buffer)
	{
		synchronized (this)
		{
			if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			if (connectedThread == null)
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			if (buffer == null || buffer.length == 0)
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

			// 50 is returned if a chunk copy fails, and the loop continues only while each chunk
			// write returns 0.
			int result = 50;

			// split into chunks of at most maxPacketPerLine bytes
			if (maxPacketPerLine > 0 && buffer.length < maxPacketSize)
			{
				// Chunking happens only when the buffer is shorter than maxPacketSize. For
				// example, 250 bytes with maxPacketPerLine 100 go out as 100, 100 and 50. Larger
				// buffers go whole to ConnectedThread.write, which slices them by maxPacketSize.
				int totalAlreadySent = 0;

				do
				{
					int nWrite = Math.min(buffer.length - totalAlreadySent, maxPacketPerLine);

					byte[] tempBuffer = BXLHelper.Copy(buffer, buffer.length, totalAlreadySent, nWrite);
					// A failed or short copy ends the loop with 50, and the chunks already sent
					// stay sent.
					if (tempBuffer == null || tempBuffer.length != nWrite)
					{
						result = 50;
						break;
					}

					result = connectedThread.write(tempBuffer);

					// The offset advances even after a failed write; the loop condition then stops
					// on the non-zero result.
					totalAlreadySent += nWrite;
				}
				while (totalAlreadySent < buffer.length && result == 0);
			}
			else
			{
				result = connectedThread.write(buffer);
			}

			return result;
		}
	}

	@Override
	public int write(final byte[] buffer, SendingProgressListener sendingProgressListener)
	{
		// Same chunking as the plain write. The listener receives offsets within each chunk, not
		// within the whole buffer.
		synchronized (this)
		{
			if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			if (connectedThread == null)
				return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
			if (buffer == null || buffer.length == 0)
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

			int result = 50;

			// split into chunks of at most maxPacketPerLine bytes
			if (maxPacketPerLine > 0 && buffer.length < maxPacketSize)
			{
				int totalAlreadySent = 0;

				do
				{
					int nWrite = Math.min(buffer.length - totalAlreadySent, maxPacketPerLine);

					byte[] tempBuffer = BXLHelper.Copy(buffer, buffer.length, totalAlreadySent, nWrite);
					if (tempBuffer == null || tempBuffer.length != nWrite)
					{
						result = 50;
						break;
					}

					result = connectedThread.write(tempBuffer, sendingProgressListener);

					totalAlreadySent += nWrite;
				}
				while (totalAlreadySent < buffer.length && result == 0);
			}
			else
			{
				result = connectedThread.write(buffer, sendingProgressListener);
			}

			return result;
		}
	}

	@Override
	public int write(final String buffer)
	{
		synchronized (this)
		{
			// getBytes uses the platform default charset. The nested call takes the same monitor
			// again, which Java allows.
			if (buffer == null || buffer.isEmpty())
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			else
				return this.write(buffer.getBytes());
		}
	}

	// ==============================
    // Constants
    // ==============================
	private static final String TAG = "BluetoothService";
	/**
	 * This is the standard Serial Port Profile UUID that RFCOMM serial devices advertise.
	 */
	private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// ==============================
    // Member Variables
    // ==============================
	private BluetoothSocket bluetoothSocket = null;
	private InputStream inputStream = null;
    private OutputStream outputStream = null;
	
	private ConnectionCallable connectionCallable = null;
	private ConnectedThread connectedThread = null;
	
	// ==============================
    // Internal Classes
    // ==============================
	private class ConnectionCallable implements Callable<Boolean>
	{
		/**
		 * Chooses between an authenticated and an insecure RFCOMM socket, both here and in the
		 * reflection path.
		 */
		private final boolean secure;
		
		// Constructor
		public ConnectionCallable(final boolean secure)
        {
            this.secure = secure;

            // If creation fails, bluetoothSocket stays null and call goes straight to the
            // reflection path.
            createBluetoothSocket();
        }
        
        private void createBluetoothSocket()
        {
        	try
        	{
            	bluetoothSocket = secure ?
            			bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID) :
            			bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
            }
            catch (Exception e)
            {
            	LogService.LogE(3, TAG, "Failed to create Bluetooth Socket: " + e);
            }
        }
        
        @Override
        public Boolean call()
        {
        	// Discovery is cancelled first because an active scan slows RFCOMM connection setup.
        	cancelDiscovery();
        	
        	if (bluetoothSocket == null)
        	{
        	   return reconnectSocketWithReflection();
        	}

        	try
            {
        		// Make a connection to the BluetoothSocket
        		bluetoothSocket.connect();
            }
            catch (IOException e)
            {
            	LogService.LogE(3, TAG, "Socket connection failed, retrying with reflection: " + e);
            	
            	try
            	{
            		// The failed socket is closed before the reflection path replaces it with a
            		// new one.
            		bluetoothSocket.close();
            	}
            	catch (IOException ignored)
            	{
            	}

            	if (!reconnectSocketWithReflection())
            		return false;
            }
        	
        	// Streams are opened only after one of the connect paths has succeeded.
        	return initializeStreams();
        }
        
        private void cancelDiscovery()
        {
	        try
	        {
	        	if (bluetoothAdapter.isDiscovering())
	        		bluetoothAdapter.cancelDiscovery();
	        }
	        catch (Exception e)
	        {
	        	LogService.LogE(3, TAG, "Failed to cancel bluetooth discovery: " + e);
	        }
        }
        
        /**
         * Looks up the same public factory method by name, builds a new socket and connects it.
         * Any exception gives false.
         */
        private boolean reconnectSocketWithReflection()
        {
        	try
        	{
	        	Method method = secure ? 
	        			bluetoothDevice.getClass().getMethod("createRfcommSocketToServiceRecord", UUID.class) :
	        			bluetoothDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
	        	
	        	bluetoothSocket = (BluetoothSocket) method.invoke(bluetoothDevice, SERIAL_PORT_PROFILE_UUID);
	        	
	        	bluetoothSocket.connect();
        	} 
        	catch (Exception e)
        	{
        		LogService.LogE(3, TAG, "Socket reconnection failed: " + e);
        		
        		return false;
        	}
        	
        	return true;
        }
        
        private boolean initializeStreams()
        {
        	try
        	{
        		inputStream = bluetoothSocket.getInputStream();
        		outputStream = bluetoothSocket.getOutputStream();
        	} 
        	catch (IOException e)
        	{
        		LogService.LogE(3, TAG, "Failed to get IO streams: " + e);
        		
        		return false;
        	}
        	
        	return true;
        }
	}

	private class ConnectedThread extends Thread
    {
        boolean isRunning = true;

		@Override
		public void run()
		{
			isRunning = true;

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// The loop ends on interrupt, on a cleared flag, or through the state check inside it.
			while (!Thread.currentThread().isInterrupted() && isRunning)
			{
				try
				{
					// Stops when teardown has cleared the stream or the link is no longer
					// connected.
					if (inputStream == null || getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
						return;

					// Polling available with a 50 ms sleep avoids a blocking read, so the flag and
					// state checks keep running.
					int available = inputStream.available();
					if (inputStream == null || available <= 0)
					{
						Thread.sleep(50);
						continue;
					}

					int totalRead = 0;
					// The buffer is sized to the bytes already available; with 12 available, reads
					// repeat until all 12 are filled.
					byte[] buffer = new byte[available];

					do
					{
						if (!isRunning)
							return;

						int nRead = inputStream.read(buffer, totalRead, available - totalRead);

						totalRead += nRead;
					}
					while (totalRead < available);

					// The data is handed to addBuffer before it is logged, and only then cleared.
					addBuffer(buffer);

					LogService.DumpRx("[" + mAddress + "->HOST]", buffer, buffer.length);

					bufferClear(buffer);
				}
				catch (Exception e)
				{
					LogService.LogE(2, TAG, "ReadThread Exception : " + e);

					// An InterruptedException, such as one from an interrupted sleep, ends the
					// thread quietly. Any other error while connected is treated as a lost link.
					if (!(e instanceof InterruptedException))
					{
						if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED)
						{
							threadException = true;
							disconnect();
						}
					}
					return;
				}
			}
		}
		
		// Send Data
        int write(final byte[] buffer)
		{
        	// Slices the buffer by maxPacketSize and sleeps delayTime between slices and delayLine
        	// after the last one. For example, 1000 bytes with maxPacketSize 400 go out as 400,
        	// 400 and 200, with two delayTime sleeps.
        	int offset = 0;
			
			try
            {
				do
				{
                    int length = Math.min(buffer.length - offset, maxPacketSize);
					outputStream.write(buffer, offset, length);
					outputStream.flush();

					offset += length;

					if (offset >= buffer.length)
					{
						sleep(delayLine);

						LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);

						return BXLCommonConst._BXL_RC_SUCCESS;
					}
					else
					{
						sleep(delayTime);
					}
				}
				while (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED);

				LogService.LogE(2, TAG, "Device connection loss");

				return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_LOSS;
            }
            catch (Exception e)
            {
        		LogService.LogE(2, TAG, "Write fail : " + e);

				// Callers already hold the monitor, so disconnect's synchronized block re-enters
				// it on this thread.
				threadException = true;
				disconnect();

            	return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
            }
		}

		int write(final byte[] buffer, SendingProgressListener sendingProgressListener)
		{
			// The listener is told the offset before each slice, so 1000 bytes in slices of 400
			// report 0, 400 and 800, never the full length.
			int offset = 0;

			try
			{
				do
				{
					int length = Math.min(buffer.length - offset, maxPacketSize);
					if (sendingProgressListener != null)
					{
						sendingProgressListener.getSentDataLength(offset);
					}
					outputStream.write(buffer, offset, length);
					outputStream.flush();

					offset += length;

					if (offset >= buffer.length)
					{
						sleep(delayLine);

						LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);

						return BXLCommonConst._BXL_RC_SUCCESS;
					}
					else
					{
						sleep(delayTime);
					}
				}
				while (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED);

				LogService.LogE(2, TAG, "Device connection loss");

				return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_LOSS;
			}
			catch (Exception e)
			{
				LogService.LogE(2, TAG, "Write fail : " + e);

				threadException = true;
				disconnect();

				return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
			}
		}
    }

	/**
	 * Registered only after a successful connect, and unregistered in disconnect.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Broadcasts for any other device are ignored.
			if (!mAddress.equals(mDevice.getAddress()))
				return;

			// A disconnect request is only logged; the link is closed when the ACL disconnect
			// broadcast arrives.
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {

				LogService.LogV(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

				LogService.LogE(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECTED);

				LogService.LogE(1, TAG, "Device Address : " + mDevice.getAddress());
				LogService.LogE(1, TAG, "Device connection was lost");

				// Handled like a read or write failure, so the power event reports it as an error.
				threadException = true;
				disconnect();
			}
		}
	};
}
