package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.listener.BgateAlarmEvent;
import com.bixolon.commonlib.listener.BgateAlarmListener;
import com.bixolon.commonlib.listener.BgatePnPEvent;
import com.bixolon.commonlib.listener.BgatePnPListener;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ConnectivityManager {

	/**
	 * Get the interface type of the connectivity manager
	 * @return connection type value
	 */
	public abstract int getConnectionType();

	/**
	 * Returns the name of the Bluetooth device of the current connection
	 * @return Bluetooth device name
	 */
	public abstract String getBluetoothDeviceName();
	
	/**
	 * Connects to the device according to the specified interface.
	 *
	 * @param address
	 * This is a text string which specifies where to connect.
	 * @param parameter
	 * This is an integer which specifies the port number.
	 * @param timeout
	 * Number of milliseconds to wait for the connect operation to complete.
	 * @param reconnect
	 * Specifies whether to reconnect to the device.
	 * @return int
	 * Returns an int indicating the result of the method.
	 */
	public abstract int connect(String address, int parameter, int timeout, boolean reconnect);

	/**
	 * Disconnect the Connectivity Manager.
	 * @return int
	 * Returns an int indicating the result of the method.
	 */
	public abstract int disconnect();
	
	/**
	 * Send a byte array synchronously via established connection.
	 * @param data
	 * Data for sending
	 * @return int
	 * Returns an int indicating the result of the method.
	 */
	public abstract int write(byte[] data);
	
	/**
	 * Sends a byte array asynchronously. Results are returned to the listener.
	 * @param data
	 * Data for sending
	 * @param listener
	 * SendingProgressListener object receiving the result of the sending request.
	 * @return int
	 * Returns an int indicating whether the request was accepted.
	 */
	public abstract int write(byte[] data, SendingProgressListener listener);

	/**
	 * Send a string synchronously via established connection.
	 * @param data
	 * String for sending.
	 * @return int
	 * Returns an int indicating the result of the method.
	 */
	public abstract int write(String data);
    
	/**
	 * Retrieves a byte array from input buffer synchronously. Calls read(100000) internally.
	 * @return byte buffer
	 * if there is no data in input buffer, return null value.
	 */
    public byte[] read() {
    	// 100000 ms, which is 100 seconds.
    	return read(100000);
    }
    
	/**
	 * Retrieves a byte array from input buffer synchronously.
	 * @param timeout
	 * timeout in millis
	 * @return byte buffer, or null if there is no data in input buffer before the timeout.
	 */
    public byte[] read(int timeout) {
        byte[] buf = null;

    	// Synchronous reads are refused while a PortReadListener is set. In that mode received
    	// data goes to the listener instead.
    	if( this.portReadListener != null ) {
    		LogService.LogE(1, TAG, "Not support read mode");
    		return null;
    	}
    	else if( bxlQueue == null ) {
    		LogService.LogE(1, TAG, "Invalid read queue object");
    		return null;
    	}

    	long start = System.currentTimeMillis();
    	long end = 0;
    	// A do-while loop, so the queue is checked at least once even when the timeout is zero or
    	// negative. The queue is polled every 50 ms until data arrives or the timeout passes.
    	do{
    		try{
    			if( getBufferSize() > 0 ) {
    				buf = popBuffer();
    				break;
    			}
    			Thread.sleep(50);
    		}catch(Exception e){
    			LogService.LogE(1, TAG, "No response data");
    	        return null;
    		}
    		end = System.currentTimeMillis();
    	}while( (end - start) < timeout );

    	return buf;
    }

	public void disableInactivityTime(boolean disable) {
		if( !(this instanceof NetworkService) ) {
			LogService.LogE(2, TAG, "Not supported inactivity time.");
			return;
		}

        // State 2 is treated as connected here and by the keep-alive loop.
        if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED ) {
        	LogService.LogE(2, TAG, "Not connected device.");
        	return;
        }
        
		if( disable ) {
			// Only one keep-alive thread runs at a time. A repeat call while it is alive does
			// nothing.
			if( (inactivityTimeThread != null) && inactivityTimeThread.isAlive() ) {
				return;
			}

			// getInactivityTime may run a blocking network search, so the lookup and the
			// keep-alive start happen off the caller's thread. This method can return before the
			// keep-alive thread exists.
			new Thread(new Runnable() {
				public void run() {
					int inactivityTime = getInactivityTime();
					// A time of 0 means no keep-alive is needed. A negative value means no time
					// was found and falls back to 3 seconds.
					if( inactivityTime == 0 ) {
						return;
					}
					else if( inactivityTime < 0 ) {
						inactivityTime = 3;
					}
					
					inactivityTimeThread = new InactivityTimeThread(inactivityTime);
					inactivityTimeThread.start();
				}
			}).start();
		} else {
			shutdownThread(inactivityTimeThread, 3000);
			inactivityTimeThread = null;
		}
	}

	public void setMaxPacketSize(int maxPacketSize) {
		LogService.LogD(1, TAG, "++ setMaxPacketSize : " + maxPacketSize);
		this.maxPacketSize = maxPacketSize;
	}

	public void setDelayTime(int delayTime) {
		LogService.LogD(1, TAG, "++ setDelayTime : " + delayTime);
		this.delayTime = delayTime;
	}

	public void setMaxPacketPerLine(int maxPacketPerLine) {
		LogService.LogD(1, TAG, "++ setMaxPacketPerLine : " + maxPacketPerLine);
		this.maxPacketPerLine = maxPacketPerLine;
	}

	public void setDelayLine(int delayLine) {
		LogService.LogD(1, TAG, "++ setDelayLine : " + delayLine);
		this.delayLine = delayLine;
	}

    protected void setConnectionState(int state) {
    	// Logs the old and new state before storing it.
    	LogService.LogD(1, TAG, "ConnectionState : " + this.state + " -> " + state);
    	this.state = state;
    }
    
    public int getConnectionState() {
    	return state;
    }
    
    public void setBxlParserEnable(BXLParser parser) {
    	if( parser != null ) {
    		// The old thread is only interrupted, not waited for, before the new one starts with
    		// the given parser.
    		if( portReadThread != null ) {
    			portReadThread.interrupt();
    			portReadThread = null;
    		}

    		portReadThread = new PortReadThread(parser);
    		portReadThread.start();
    	} else {
    		// A null parser tears down the read and keep-alive threads and drops all read, alarm
    		// and PnP listeners.
    		initializePortReadListener();
    	}
    }

    public int getMaxPacketSize() {
    	return maxPacketSize;
    }
    
    public int getDelayTime() {
    	return delayTime;
    }
    
    public void initializeResource() {
    	initializePortReadListener();

		// The executor is created only when absent. shutdownExecutor sets it to null, so this call
		// recreates it.
		if( executorService == null ) {
			executorService = Executors.newSingleThreadExecutor();
		}
    	
    	bufferClear();
		powerStateListener = null;
		state = BXLCommonConst._CONNECTION_STATE_NONE;
		
		mAddress = "";
		mPort = 0;
    }	
    
    /**
	 * Specifies an interface class that an object must implement to specify a listener for power state events.
	 * @param listener
	 */
	public void addPowerStateListener(PowerStateListener listener) {
		// Holds a single listener. Each add call replaces the previous one, and null removes it.
		powerStateListener = listener;
	}
    
    /**
	 * Specifies an interface class that an object must implement to specify a listener for read events.
	 * @param listener
	 */
    public void addPortReadListener(PortReadListener listener) {
    	// Setting this listener also disables synchronous read().
    	portReadListener = listener;
    }

	/**
	 * Specifies an interface class that an object must implement to specify a listener for read Bgate alarm events.
	 * @param listener
	 */
    public void addBgateAlarmListener(BgateAlarmListener listener) {
    	bgateAlarmListener = listener;
    }

	/**
	 * Specifies an interface class that an object must implement to specify a listener for bgate pnp status events.
	 * @param listener
	 */
    public void addBgatePnpListener(BgatePnPListener listener) {
    	bgatePnPListener = listener;
    }

	protected void firePowerStateEvent( final int code, boolean flagConnection ) {
		if (powerStateListener != null) {
			PowerStateEvent e = new PowerStateEvent( this, code, flagConnection );
			powerStateListener.powerStateOccurred(e);
		}
	}

	public void initializePortReadListener() {
		LogService.LogD(2, TAG, "++ initializePortReadListener() ++" );

		// Both threads are stopped before their references and listeners are cleared. Each wait is
		// bounded at 5000 ms.
		shutdownThread( portReadThread, 5000 );
		shutdownThread( inactivityTimeThread, 5000 );

		portReadListener = null;
		bgateAlarmListener = null;
		bgatePnPListener = null;
		portReadThread = null;
		inactivityTimeThread = null;
    }
	
	protected int getBufferSize() {
		// All queue access locks on bxlQueue, which the constructor creates, so the port-read
		// thread and read() do not interleave.
		synchronized(bxlQueue) {
			return bxlQueue.size();
		}
	}
	
	protected void addBuffer( byte[] readBuf ) {
		synchronized(bxlQueue) {
			bxlQueue.pushBack(readBuf);
		}
	}
	
	protected byte[] getBuffer() {
		synchronized(bxlQueue) {
			if( bxlQueue.size() > 0) {
				return bxlQueue.getBuffer();
			}
		}
		
		return null;
	}
	
	protected byte[] popBuffer() {
		synchronized(bxlQueue) {
			if( bxlQueue.size() > 0 ) {
				return bxlQueue.popAll();
			}
		}
		
		return null;
	}
	    
    public void bufferClear() {
		synchronized(bxlQueue) {
			bxlQueue.clearQueue();
		}
    }
    
    public void bufferClear(byte[] buf) {
		if( buf != null ) {
			Arrays.fill(buf, (byte)0xFF);
			Arrays.fill(buf, (byte)0x00);
		}
    }

	protected void shutdownExecutor() {
		try {
			// First a graceful shutdown with a 1000 ms wait. If that fails, shutdownNow runs, with
			// up to 5000 ms more of polling.
			executorService.shutdown();
			executorService.awaitTermination(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LogService.LogE(1, TAG, "shutdownExecutor : " + e.toString());
		}
		finally {
			if (!executorService.isTerminated()) {
				executorService.shutdownNow();

				long sTime = System.currentTimeMillis();
				long eTime;

				while (!executorService.isTerminated()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					eTime = System.currentTimeMillis();
					if ((eTime - sTime) > 5000) {
						LogService.LogE(3, TAG, "Failed to terminate thread pool");
						break;
					}
				}
			}
			// Set to null even if termination timed out.
			executorService = null;
		}
	}
	
	/**
	 * Returns once the thread ends or after "time" ms have passed, so the thread may still be
	 * running on return. A null or finished thread returns at once.
	 */
	protected void shutdownThread( Thread th, int time ) {
		if( th == null || !th.isAlive() ) { return; }
		
		th.interrupt();

		long sTime = System.currentTimeMillis();
		long eTime = 0;

		while( th.isAlive() ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			eTime = System.currentTimeMillis();
			if( (eTime - sTime) > time ) {
				LogService.LogE(2, TAG, "Fail to ShutdownThread(timeout)");
				break;
			}
		}
	}

	/**
	 * Returns -1 for non-network connections or when the current address is not among the search
	 * results.
	 */
	protected int getInactivityTime() {

		if( !(this instanceof NetworkService) ) {
			LogService.LogE(2, TAG, "Not supported inactivity time.");
			return -1;
        }

		Set<CharSequence> set = BXLNetwork.getSearchedAddress();
		int[] inactivityTime = BXLNetwork.getSearchedInactivityTime();

		// With no cached search results, a blocking network search runs first. That can make this
		// call slow.
		if( set == null || set.size() == 0 ) {
			BXLNetwork.setWifiSearchOption(3, (float) 1.0, (byte)0x03);
			BXLNetwork.getNetworkPrinters(2);
			set = BXLNetwork.getSearchedAddress();
			inactivityTime = BXLNetwork.getSearchedInactivityTime();
		}

		if( set != null && set.size() > 0 ) {
			Iterator<CharSequence> it = set.iterator();
			int index = 0;

			// The address is matched by its position in the set's iteration order, and that
			// position is used as the index into the inactivity-time array.
			while( it.hasNext() ) {
				if( mAddress.equals( (String) it.next() ) ) {
					LogService.LogD(2, TAG, "Inactivity time is " + inactivityTime[index]);
					return inactivityTime[index];
				}
				index++;
			}
		}

		return -1;
	}

	protected int checkNoNullPacket(String strPacketData) {
		LogService.LogD(2, TAG, "++ [S] checkNoNullPacket( " + strPacketData + " ) ++" );

		int nTimeout = 0;

		if( strPacketData.contains("0005")
				|| strPacketData.contains("008E")
				|| strPacketData.contains("008F")
				|| strPacketData.contains("0096")
				|| strPacketData.contains("0143")
				|| strPacketData.contains("0016")
				|| strPacketData.contains("0057")
				|| strPacketData.contains("0059")
				|| strPacketData.contains("006E")
				|| strPacketData.contains("0153")
				|| strPacketData.contains("014E")
				|| strPacketData.contains("014F")
				|| strPacketData.contains("014B")
				|| strPacketData.contains("014C")
				|| strPacketData.contains("014D")
				|| strPacketData.contains("015A")
				|| strPacketData.contains("015B") )
			nTimeout = 3000;

		// The match is by substring anywhere in the string, and this check comes second. A packet
		// containing both a 3000 ms code and "0149" or "014A" gets 1000. A packet with no listed
		// code gets 0.
		if( strPacketData.contains("0149")
				|| strPacketData.contains("014A") )
			nTimeout = 1000;

		LogService.LogD(2, TAG, "++ [E] checkNoNullPacket() nTimeout : " + nTimeout + " ++" );

		return nTimeout;
	}

	private class PortReadThread extends Thread {
		private BXLParser bxlParser = null;
		
		public PortReadThread(BXLParser parser) {
			bxlParser = parser;
			bxlParser.RegisterCallback(new BXLParser.CallBackFunc() {

				@Override
				public void onPrinterDataCB(final int callbackId, final byte[] data, final int size) {
					// The parser callbacks map to event types: 0 for ASB, 1 for printer data and
					// power status, 2 for smart card, and 5 for USB peripheral.
					firePortReadEvent(callbackId, 1, data);
				}

				@Override
				public void onPrinterAsbCB(final int callbackId, final byte[] data, final int size) {
					firePortReadEvent(callbackId, 0, data);
				}

				@Override
				public void onSmartCardDataCB(int callbackId, byte[] data, int size) {
					firePortReadEvent(callbackId, 2, data);
				}

				@Override
				public void onPrinterPowerStatusCB(int callbackId, byte[] data, int size) {
					firePortReadEvent(callbackId, 1, data);
				}

				@Override
				public void onReceiveBgateAlarmCB( final int callbackId, final int state, final int numLog, final int level) {
					fireBgateAlarmEvent(callbackId, state, numLog, level);
				}

				@Override
				public void onReceiveBgatePnPCB( final int callbackId, final int state, final byte[] port ) {
					fireBgatePnpEvent(callbackId, state, port);
				}

				@Override
				public void onReceiveUSbPeripheralCB( final int callbackId, final byte[] data, final int size ) {
					firePortReadEvent(callbackId, 5, data);
				}
			});
		}
		
		@Override
		public void run() {
			byte[] buf = null;
			int size = 0;
			// Runs at background priority.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	    	
	        // Any exception ends the loop, including the interrupt thrown while sleeping. The
	        // thread does not restart itself.
	        while(!Thread.currentThread().isInterrupted()) {
	            try {    
	            	if( getBufferSize() > 0 ) {
						buf = popBuffer();
						if( buf != null && buf.length > 0 ) {
							size = buf.length;
							bxlParser.DataParser( buf, size, bxlParser.deviceId );
							// Overwrites the parsed bytes with 0xFF and then 0x00, so the array no
							// longer holds the received data.
							bufferClear(buf);
						}
	                }
	            	else{
	            		Thread.sleep(100);
	            	}
	            } catch (Exception e) { 
	            	LogService.LogE(2, TAG, "Stop PortReadThread : " + e.toString() );
	            	break;
	            }
	        }
		}
		
		private void firePortReadEvent(final int callbackId, final int type, final byte[] obj ) {
			if (portReadListener != null) {
				// "this" here is the PortReadThread, so listeners see the thread as the event
				// source, not the manager.
				PortReadEvent e = new PortReadEvent( this, callbackId, type, obj );
				portReadListener.portReadOccurred(e);
			}
		}

		private void fireBgateAlarmEvent( final int callbackId, final int state, final int numLog, final int level ) {
			if ( bgateAlarmListener != null) {
				BgateAlarmEvent e = new BgateAlarmEvent( this, callbackId, state, numLog, level );
				bgateAlarmListener.bgateAlarmOccurred(e);
			}
		}

		private void fireBgatePnpEvent( final int callbackId, final int state, final byte[] port ) {
			if ( bgatePnPListener != null) {
				BgatePnPEvent e = new BgatePnPEvent( this, callbackId, state, port );
				bgatePnPListener.bgatePnPOccurred(e);
			}
		}
	};

	private class InactivityTimeThread extends Thread {

		private final int inactivityTime;

		public InactivityTimeThread( int time ) {
			// The reported time is in seconds and one is subtracted, so the byte goes out before
			// the printer's limit runs out. For example, a time of 3 gives a write every 2000 ms,
			// and a time of 1 a write every 500 ms.
			inactivityTime = time - 1;
		}

		@Override
		public void run() {
			try {
				// a single dummy byte keeps the connection active
				byte[] queryData = new byte[] { (byte) 0x00 };

				// The loop stops when interrupted or when the connection state leaves 2.
				while (!Thread.currentThread().isInterrupted()) {
					if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
						break;
					}

					ConnectivityManager.this.write(queryData);
					sleep(Math.max(inactivityTime * 1000, 500));
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Stop InactivityTimeThread : " + e.toString());
			}
		}
	}

	private static final String TAG = "ConnectivityManager";
	protected ExecutorService executorService;
	protected Context mContext = null;
	protected BluetoothAdapter bluetoothAdapter = null;
	protected BluetoothDevice bluetoothDevice = null;
	protected BXLQueue bxlQueue;
	protected String mAddress = "";
	protected int mPort;
	/**
	 * Default packet size is 2048. The setters store values without checking them.
	 */
	protected int maxPacketSize = 2048;
	protected int delayTime = 0;
	protected int maxPacketPerLine = 0;
	protected int delayLine = 0;

	protected int state = BXLCommonConst._CONNECTION_STATE_NONE;
	protected boolean threadException = false;
	private PowerStateListener powerStateListener = null;
	private PortReadListener portReadListener = null;
	private BgateAlarmListener bgateAlarmListener = null;
	private BgatePnPListener bgatePnPListener = null;
	private PortReadThread portReadThread = null;
	private InactivityTimeThread inactivityTimeThread = null;

	public ConnectivityManager(Context context) {
		mContext = context;
		bxlQueue = new BXLQueue();
	}
}
