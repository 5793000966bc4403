/*
 * Keeps a TCP connection to a device through XTcpSocket, using the connection state, receive
 * buffer and events kept by ConnectivityManager. connect runs under the instance lock: it resets
 * resources, opens the socket, marks the state connected and starts a reader thread that polls the
 * socket and hands received bytes to addBuffer. Writes run on the caller's thread through that
 * reader object, which sends the data in chunks of maxPacketSize. An optional ping thread probes
 * the address every interval ms and disconnects after maxPingCount failures in a row. A broken
 * socket, a write exception or repeated ping failures set threadException and call disconnect,
 * which fires the power state event and tears everything down through initializeResource.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.os.Process;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XTcpSocket;

public class NetworkService extends ConnectivityManager {
    private final static String TAG = "NetworkService";

    private XTcpSocket xTcpSocket;
    private ConnectedThread connectedThread = null;
    /**
     * When true, connect starts a PingThread on its own; otherwise pinging happens only through
     * startPing.
     */
    private boolean pingCheck = false;
    /**
     * Number of consecutive failed pings that triggers a disconnect. The one-argument constructor
     * leaves this at 0, so a ping thread started by startPing there disconnects on the first
     * failure, because the count 1 is greater than -1.
     */
    private long maxPingCount = 0;
    /**
     * Milliseconds the ping thread sleeps after each probe.
     */
    private long interval = 0;

    private PingThread pingThread = null;

    public NetworkService(Context context) {
        super(context);

        // Runs before any socket or thread exists, so only the base state is reset here.
        initializeResource();
    }

    public NetworkService(Context context, boolean pingCheck) {
        super(context);

        initializeResource();
        this.pingCheck = pingCheck;
        // The defaults allow three failed probes, one second apart.
        maxPingCount = 3;
        interval = 1000;
    }

    public NetworkService(Context context, boolean pingCheck, long interval, long maxPingCount) {
        super(context);

        initializeResource();
        this.pingCheck = pingCheck;
        this.maxPingCount = maxPingCount;
        this.interval = interval;
    }

    public PingThread getPingThread() {
        return pingThread;
    }

    /**
     * A new thread is started only when none exists or the old one has ended or been interrupted,
     * so repeated calls never run two ping loops at once.
     */
    public void startPing() {
        if( pingThread == null || !pingThread.isAlive() || pingThread.isInterrupted() ) {
            pingThread = new PingThread();
            pingThread.start();
        }
    }

    public void stopPing() {
        if( pingThread == null )
            return;

        // The run flag is set only once the thread's run method has begun, so a thread that was
        // just started but has not set the flag yet is not interrupted.
        if( pingThread.isRun ) {
            pingThread.interrupt();
        }
    }

    /**
     * Tears down the reader thread (shutdownThread is given 5000 ms) and the socket. The finally
     * block interrupts the ping thread, clears the thread references and resets the base state
     * even if teardown throws.
     */
    @Override
    public void initializeResource() {
        try {
            shutdownThread(connectedThread, 5000);

            if (xTcpSocket != null) {
                xTcpSocket.disconnect(false);
                xTcpSocket.deleteTcpSocket();
                xTcpSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( pingThread != null )
                pingThread.interrupt();
            pingThread = null;
            connectedThread = null;
            super.initializeResource();
        }
    }

    @Override
    public int getConnectionType() {
        return BXLCommonConst._PORT_NETWORK;
    }

    @Override
    public String getBluetoothDeviceName() {
        return null;
    }

    @Override
    public int connect(String address, int port, int timeout, boolean secure) {
        // Uses the same monitor as write and disconnect, so a write cannot run against a
        // half-built socket.
        synchronized (this) {
            if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                LogService.LogE(2, "NetworkService", "Device already opened");
                return BXLCommonConst._BXL_RC_DEVICE_ALREADY_CONNECTED;
            }

            if( address == null || address.isEmpty() ) {
                LogService.LogE(2, "NetworkService", "Invalid parameter");
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
            }

            LogService.LogD(2, "NetworkService", "Network Connect to : " + address + ", " + port + ", " + timeout);
            // Clears any socket or threads left from an earlier session before a new socket is
            // created.
            initializeResource();
            xTcpSocket = new XTcpSocket();
            boolean result = xTcpSocket.connect(address, port, true, timeout);
            if (!result) {
                // Resets again after a failed attempt so that xTcpSocket is left null and write
                // reports not connected.
                initializeResource();
                return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
            }
            this.mAddress = address;
            this.mPort = port;
            // threadException is cleared before the event, so the connect event always reports
            // false.
            threadException = false;
            // The state must be connected before the reader starts, because the reader returns at
            // once if it sees any other state.
            setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTED);
            firePowerStateEvent(1000, threadException);
            connectedThread = new ConnectedThread();
            connectedThread.start();

            if( pingCheck ) {
                pingThread = new PingThread();
                pingThread.start();
            }

            return BXLCommonConst._BXL_RC_SUCCESS;
        }
    }

    @Override
    public int disconnect() {
        // This first check runs without the lock, so disconnecting an idle service returns
        // quickly.
        if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
            LogService.LogE(1, "NetworkService", "Device not connected");
            return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
        } else {
            synchronized (this) {
                // Another thread may have disconnected while this one waited for the lock.
                if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
                    return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
                LogService.LogD(2, "NetworkService", "Disconnect to " + mAddress);
                // The state changes before teardown so the reader and ping loops see it and leave
                // on their next pass. The monitor is reentrant, so a disconnect called from inside
                // ConnectedThread.write, while write holds the lock, still gets through.
                setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);
                firePowerStateEvent(1001, threadException);
                initializeResource();
            }
            return BXLCommonConst._BXL_RC_SUCCESS;
        }

    }

    @Override
    public int write(byte[] buffer) {
        synchronized (this) {
            if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED )
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if( connectedThread == null )
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if( buffer == null || buffer.length == 0 )
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

            // The send runs on the calling thread while it holds the lock, so two writes never
            // interleave their chunks.
            return connectedThread.write(buffer);
        }
    }

    @Override
    public int write(byte[] buffer, SendingProgressListener listener) {
        synchronized (this) {
            if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED )
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if( connectedThread == null )
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if( buffer == null || buffer.length == 0 )
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

            // Takes the same checks and send path as write(byte[]).
            return connectedThread.write(buffer);
        }
    }

    @Override
    public int write(String buffer) {
        synchronized (this) {

            if(buffer == null || buffer.length() == 0)
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

            // getBytes uses the platform's default charset.
            return write(buffer.getBytes());
        }
    }

    private class ConnectedThread extends Thread {

        private boolean isRun = false;

        public boolean isThreadRun() {
            return isRun;
        }

        @Override
        public void run() {
            int available = 0;
            byte[] buffer = null;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            isRun = true;

            // Polls the socket: reads whatever is available, then sleeps 100 ms only when nothing
            // was read.
            while( !Thread.currentThread().isInterrupted() ) {
                try {
                    if (xTcpSocket == null || getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                        return;
                    }

                    if (!xTcpSocket.isBroken()) {
                        available = xTcpSocket.getAvailable();
                        if (available > 0) {
                            // Asks for exactly the count getAvailable reported and gives the
                            // receive 3000 ms to deliver it.
                            buffer = xTcpSocket.recv(available, 3000);
                            if (buffer != null && buffer.length > 0) {
                                addBuffer(buffer);
                                LogService.DumpRx("[" + mAddress + "->HOST]", buffer, buffer.length);
                                bufferClear(buffer);
                                // Read again right away while data keeps arriving
                                continue;
                            }
                        }
                    } else {
                        LogService.LogE(2, "NetworkService", "SessionTerminated : BrokenPipe");
                        threadException = true;
                        // This disconnect runs on the reader thread itself, not on the caller's
                        // thread.
                        disconnect();
                        return;
                    }

                    sleep(100);
                } catch (Exception e) {
                    LogService.LogE(2, "NetworkService", "ReadThread Exception : " + e.toString());
                    // Any exception, including an interrupt while sleeping, ends the loop.
                    break;
                }
            }

            isRun = false;
        }

        int write(byte[] buffer) {
            if( xTcpSocket == null || getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED )
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if( xTcpSocket.isBroken() ) {
                LogService.LogE(2, "NetworkService","Device connection loss");
                threadException = true;
                disconnect();
                return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_LOSS;
            }

            try {
                int nPos = 0;
                int nWrite = 0;
                int nResult = 0;

                do {
                    // Chunks are at most maxPacketSize long. For a 2500-byte buffer and a
                    // maxPacketSize of 1024, the chunks are 1024, 1024 and 452 bytes, with
                    // delayTime ms between them but not after the last one.
                    nWrite = (buffer.length - nPos) > maxPacketSize ? maxPacketSize : (buffer.length - nPos);
                    byte[] temp = BXLHelper.Copy(buffer, buffer.length, nPos, nWrite);
                    // The copy must be exactly nWrite bytes long; any other result fails the write
                    // before anything more is sent.
                    if (temp == null || temp.length != nWrite)
                        return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
                    nResult = xTcpSocket.send(temp);
                    nPos += nWrite;

                    // Success needs the whole buffer covered and the last chunk fully accepted. A
                    // short send of any chunk returns a write failure without a disconnect.
                    if( nPos >= buffer.length && nResult == temp.length ) {
                        LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);
                        return BXLCommonConst._BXL_RC_SUCCESS;
                    } else {
                        if(nResult != temp.length) {
                            LogService.LogE(2, "NetworkService", "Write fail");
                            return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
                        }
                        Thread.sleep(delayTime);
                    }
                } while( true );
            } catch (Exception e) {
                LogService.LogE(2, "NetworkService", "Write fail : " + e);
                threadException = true;
                // An exception while sending, including an interrupt during the delay, is treated
                // as a lost link and closes the session.
                disconnect();
                return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
            }
        }
    }

    private class PingThread extends Thread {

        private boolean isRun = false;

        private int sendPing() {
            return BXLNetwork.testPing(mAddress, 1);// 0 when the ping succeeds
        }

        @Override
        public void run() {
            int result;
            long count = 0;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            isRun = true;

            while (!Thread.currentThread().isInterrupted()) {
                // Starts each pass as a failure, so a pass that leaves early through return or an
                // exception is counted as a failed ping in the finally block.
                result = 1;//Ping failed
                try {
                    if( xTcpSocket == null || getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                        return;
                    }

                    if (xTcpSocket.isBroken()) {
                        LogService.LogE(2, "NetworkService", "SessionTerminated : BrokenPipe");
                        threadException = true;
                        disconnect();
                        return;
                    }

                    result = sendPing();
                    sleep(interval);
                } catch (Exception e) {
                    LogService.LogE(2, "NetworkService", "PingThread Exception : " + e);
                    // An interrupt is stopPing or a disconnect, not a failure.
                    if( !(e instanceof InterruptedException) )
                        threadException = true;
                    break;
                } finally {
                    // Counts consecutive failures, and a success resets the count. With
                    // maxPingCount 3, the third failure in a row makes count 3, which is greater
                    // than 2, so disconnect runs. The next pass then sees the changed state and
                    // returns.
                    if (result != 0) {
                        count++;

                        LogService.LogE(2, "NetworkService", "ping failed result : " + result + " count : " + count);
                        if( count > maxPingCount - 1 ) {
                            threadException = true;
                            disconnect();
                        }
                    }
                    else {
                        count = 0;
                    }
                }
            }

            isRun = false;
        }
    }
}
