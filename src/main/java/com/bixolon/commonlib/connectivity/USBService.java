/*
 * Connects to a USB printer-class device over bulk endpoints through Android's UsbManager, using
 * the connection state, receive buffer and events kept by ConnectivityManager. connect resets
 * resources, sets the state to connecting and runs ConnectionCallable on executorService, with an
 * optional timeout. The callable picks a device, checks permission, opens the device, claims the
 * interface and records the bulk endpoints and mAddress. On success the state becomes connected, a
 * reader thread starts pulling data from endpointIn into addBuffer, and a single zero byte is
 * written. Writes run on the caller's thread in chunks of maxPacketSize. Read or write failures
 * set threadException and call disconnect, which releases the interface through
 * initializeResource.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class USBService extends ConnectivityManager {
    private final static String TAG = "USBService";

    /**
     * A device is accepted only if its vendor id is one of these two values.
     */
    private final int VENDOR_ID               = 0x1504;
    private final int PB_VENDOR_ID            = 0x0D8F;
    /**
     * An interface must match this class, subclass and protocol triple to be claimed.
     */
    private final int INTERFACE_CLASS         = UsbConstants.USB_CLASS_PRINTER;
    private final int INTERFACE_SUBCLASS      = 0x01;
    private final int INTERFACE_PROTOCOL      = 0x02;

    private ConnectedThread connectedThread;
    private UsbManager usbManager = null;
    private UsbDeviceConnection usbDeviceConnection = null;
    private UsbInterface usbInterface = null;
    private UsbEndpoint endpointOut = null;
    private UsbEndpoint endpointIn = null;
    /**
     * A single callable is reused across connects, and connect sets its address before each
     * submit.
     */
    private ConnectionCallable connectionCallable = new ConnectionCallable();

    /**
     * Taken from checkNoNullPacket for the chosen device and used as the timeout for both reads
     * and writes. At 0, bulkTransfer waits without a time limit.
     */
    private int readTimeout = 0;

    public USBService(Context context) {
        super(context);
        initializeResource();
    }

    @Override
    public void initializeResource() {
        LogService.LogI(2, "USBService", "++ initializeResource() ++");
        try {
            // The UsbManager is fetched once and kept, because the finally block below does not
            // clear it.
            if (usbManager == null) {
                usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            }

            if (connectedThread != null && connectedThread.isAlive()) {
                connectedThread.interrupt();
                connectedThread = null;
            }

            // The interface is released before the connection is closed. If either step throws,
            // the finally block still drops every handle.
            if (usbDeviceConnection != null) {
                if (usbInterface != null)
                    usbDeviceConnection.releaseInterface(usbInterface);
                usbDeviceConnection.close();
            }
            readTimeout = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            usbDeviceConnection = null;
            usbInterface = null;
            endpointOut = null;
            endpointIn = null;
            connectedThread = null;
            super.initializeResource();
        }
    }

    @Override
    public int getConnectionType() {
        return BXLCommonConst._PORT_USB;
    }

    @Override
    public String getBluetoothDeviceName() {
        return null;
    }

    @Override
    public int connect(String address, int port, int timeout, boolean secure) {
        synchronized (this) {
            LogService.LogI(2, "USBService", "++ connect(address : " + address + ", port : " + port + ", timeout : " + timeout + ", secure : " + secure + ") ++");

            // The manager is fetched only in initializeResource, so null here means the system
            // returned no USB service.
            if (usbManager == null) {
                LogService.LogE(2, "USBService", "USB is not available");
                return BXLCommonConst._BXL_RC_USB_NOT_AVAILABLE;
            }

            if (getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                LogService.LogE(2, "USBService", "Device already opened");
                return BXLCommonConst._BXL_RC_DEVICE_ALREADY_CONNECTED;
            }

            // Clears any connection or endpoints left from an earlier attempt, so the checks after
            // the search see only what this search found.
            initializeResource();

            connectionCallable.setAddress(address);
            boolean result = false;
            try {
                // The state stays connecting while the search runs, so connect and write checks do
                // not see it as connected.
                setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTING);
                if (timeout > 0) {
                    // If the search takes longer than the timeout, get throws, the exception is
                    // logged and result stays false.
                    result = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
                } else {
                    result = executorService.submit(connectionCallable).get();
                }
            } catch (Exception e) {
                LogService.LogE(2, "USBService", "Connection fail : " + e);
            } finally {
                shutdownExecutor();

                // Both the callable's result and the endpoints must be present. A search that
                // found no device returns true but leaves the endpoints null, so it fails here.
                // The return inside finally is the method's result.
                if (!result || endpointOut == null || endpointIn == null) {
                    initializeResource();
                    return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_FAIL;
                }
            }

            threadException = false;
            setConnectionState(BXLCommonConst._CONNECTION_STATE_CONNECTED);
            firePowerStateEvent(1000, threadException);

            // Started only after the state is connected, because the reader returns at once in any
            // other state.
            connectedThread = new ConnectedThread();
            connectedThread.start();
            // Sends a single 0x00 byte through the normal write path. connect returns success
            // whatever that write returns.
            byte[] buffer = {0x00};
            write(buffer);
        }

        return BXLCommonConst._BXL_RC_SUCCESS;
    }

    @Override
    public int disconnect() {
        if (getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
            LogService.LogE(1, "USBService", "Device not connected");
            return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
        } else {
            synchronized (this) {
                LogService.LogD(2, "USBService", "Disconnect to " + mAddress);
                // The state changes first so the reader loop sees it, and then initializeResource
                // interrupts the reader and releases the device.
                setConnectionState(BXLCommonConst._CONNECTION_STATE_NONE);
                firePowerStateEvent(1001, threadException);
                initializeResource();
            }
            return BXLCommonConst._BXL_RC_SUCCESS;
        }
    }

    @Override
    public int write(byte[] buffer) {
        LogService.LogD(2, "USBService", "++ write() ++");
        synchronized (this) {
            if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if(connectedThread == null) {
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
            }

            if( buffer == null || buffer.length == 0 )
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

            // The transfer runs on the calling thread while it holds the lock.
            return connectedThread.write(buffer);
        }
    }

    @Override
    public int write(byte[] buffer, SendingProgressListener listener) {
        synchronized (this) {
            if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED)
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;

            if(connectedThread == null) {
                return BXLCommonConst._BXL_RC_DEVICE_NOT_CONNECTED;
            }

            if( buffer == null || buffer.length == 0 )
                return BXLCommonConst._BXL_RC_INVALID_PARAMETER;

            // Takes the same checks and transfer path as write(byte[]).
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

        @Override
        public void run() {
            int read;
            // Reused for every read, so one transfer returns at most 2048 bytes.
            byte[] buffer = new byte[2048];
            byte[] temp = null;

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if(endpointIn == null || getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                        return;
                    }

                    // Blocks for up to readTimeout ms, or without a limit when readTimeout is 0.
                    read = usbDeviceConnection.bulkTransfer(endpointIn, buffer, buffer.length, readTimeout);
                    if (read < 0) {
                        LogService.LogE(2, "USBService", "Fail to read from USB end point");
                        // When the device has a nonzero timeout, a negative result is treated as
                        // an expired wait and the read is retried after 100 ms. Otherwise a failed
                        // read closes the session.
                        if (checkNoNullPacket(mAddress) > 0) {
                            sleep(100);
                            continue;
                        }
                        // Both branches disconnect. A null serial only changes the log message.
                        if (usbDeviceConnection != null && usbDeviceConnection.getSerial() == null) {
                            LogService.LogE(2, "USBService", "USB connection loss getSerial() failed");
                            threadException = true;
                            disconnect();
                            return;
                        }
                        threadException = true;
                        disconnect();
                        return;
                    }

                    if (read > 0) {
                        // Copies just the read bytes, so addBuffer never gets stale data from the
                        // end of the shared buffer.
                        temp = BXLHelper.Copy(buffer, buffer.length, 0, read);
                        if (temp != null && temp.length > 0) {
                            addBuffer(temp);
                            LogService.DumpRx("[" + mAddress + "->HOST]", temp, temp.length);
                            bufferClear(buffer);
                        }
                    }

                    Thread.sleep(100);
                } catch (Exception e) {
                    LogService.LogE(2, "USBService", "ReadThread Exception : " + e.getMessage());
                    // An interrupt from initializeResource ends the loop quietly. Other exceptions
                    // disconnect only while the state is still connected.
                    if( (e instanceof InterruptedException) == false && getConnectionState() == BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                        threadException = true;
                        disconnect();
                    }
                    break;
                }
            }
        }

        int write(byte[] buffer) {
            LogService.LogD(2, "USBService", "++ ConnectedThread -> write() ++");
            int nPos = 0;
            int nWrite = 0;
            int ret = 0;

            try {
                do {
                    // For a 2500-byte buffer and a maxPacketSize of 1024, transfers start at
                    // offsets 0, 1024 and 2048 with lengths 1024, 1024 and 452.
                    nWrite = (buffer.length - nPos) > maxPacketSize ? maxPacketSize : (buffer.length - nPos);
                    ret = usbDeviceConnection.bulkTransfer(endpointOut, buffer, nPos, nWrite, readTimeout);

                    // Any positive return counts the whole chunk as sent and moves nPos ahead by
                    // nWrite.
                    if( ret > 0 ) {
                        nPos += nWrite;

                        if(nPos >= buffer.length) {
                            LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);
                            return BXLCommonConst._BXL_RC_SUCCESS;
                        }
                        Thread.sleep(delayTime);
                    }

                    // A negative return is treated as a lost link. A return of 0 leaves nPos
                    // unchanged, so the same chunk is tried again after the state check below.
                    if( ret < 0 ) {
                        LogService.LogE(2, "USBService", "Write fail : -1");
                        threadException = true;
                        disconnect();
                        return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
                    }

                    // Ends the retry loop once another thread has disconnected.
                    if( getConnectionState() != BXLCommonConst._CONNECTION_STATE_CONNECTED) {
                        LogService.LogE(2, "USBService","Device connection loss");
                        return BXLCommonConst._BXL_RC_DEVICE_CONNECTION_LOSS;
                    }

                } while(true);
            } catch (Exception e) {
                // Any exception, including an interrupt during the delay, closes the session and
                // falls through to a write failure.
                LogService.LogE(2, "USBService", "Write fail : " + e.getMessage());
                threadException = true;
                disconnect();
            }

            return BXLCommonConst._BXL_RC_FAIL_WRITE_PORT;
        }
    }

    private class ConnectionCallable implements Callable<Boolean> {

        private String address;

        public void setAddress(String addr) {
            LogService.LogI(3, TAG, "++ setAddress( "+addr+" )++");

            address = addr;
        }

        @Override
        public Boolean call() {
            try {
                int pid = -1;

                // A four-character address is read as a hex product id
                if( address != null && address.length() == 4 ) {
                    byte[] temp = BXLHelper.HexStr2Hex(address);
                    // The first byte becomes the high byte and the second the low byte, so bytes
                    // 0x12 and 0x34 give 0x1234.
                    pid = BXLHelper.byteToUint(temp[0]) << 8 | BXLHelper.byteToUint(temp[1]);
                }

                // Searches by device name only when no product id was parsed and an address was
                // given.
                if( pid == -1 && address != null && !address.isEmpty() ) {
                    for( UsbDevice dev : usbManager.getDeviceList().values() ) {
                        LogService.LogI(3, TAG, "-> device.getDeviceName() : " + dev.getDeviceName());
                        // For a named device, a failed vendor or interface match ends the search.
                        if( dev.getDeviceName().equals(address) ) {
                            usbInterface = findBixolonInterface(dev);
                            if (usbInterface == null) {
                                break;
                            }
                            if( pid != -1 && pid != dev.getProductId() ) {
                                continue;
                            }
                            // A missing permission ends the search with false. No permission
                            // request is made here.
                            if( !usbManager.hasPermission(dev) ) {
                                LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + dev.getProductId());
                                return false;
                            }

                            usbDeviceConnection = usbManager.openDevice(dev);
                            if (usbDeviceConnection == null) {
                                LogService.LogE(1, "USBService", "USB open failed");
                                return false;
                            }

                            if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
                                LogService.LogE(1, "USBService", "USB claim interface failed");
                                return false;
                            }

                            // mAddress is replaced by the product id in four hex digits, so
                            // product id 0x1234 gives PID_1234. The caller's address is not kept.
                            mAddress = String.format("PID_%04X", dev.getProductId());
                            // The timeout is looked up by the new PID_ address.
                            readTimeout = checkNoNullPacket(mAddress);

                            // Records bulk endpoints by direction. If an interface has more than
                            // one in a direction, the last one listed is used.
                            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                                UsbEndpoint ep = usbInterface.getEndpoint(i);

                                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        endpointOut = ep;
                                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                        endpointIn = ep;
                                    }
                                }
                            }

                            if (endpointOut == null || endpointIn == null) {
                                return false;
                            }
                            break;
                        }
                    }
                } else {
                    // With no address or a product id, the first device that passes the vendor,
                    // interface and product id checks is used.
                    for( UsbDevice dev : usbManager.getDeviceList().values() ) {
                        usbInterface = findBixolonInterface(dev);
                        if (usbInterface == null) {
                            continue;
                        }
                        if( pid != -1 && pid != dev.getProductId() ) {
                            continue;
                        }
                        if( !usbManager.hasPermission(dev) ) {
                            LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + dev.getProductId());
                            // A candidate that lacks permission stops the whole search; later
                            // devices are not tried.
                            return false;
                        }

                        usbDeviceConnection = usbManager.openDevice(dev);
                        if (usbDeviceConnection == null) {
                            LogService.LogE(1, "USBService", "USB open failed");
                            return false;
                        }

                        if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
                            LogService.LogE(1, "USBService", "USB claim interface failed");
                            return false;
                        }

                        mAddress = String.format("PID_%04X", dev.getProductId());
                        readTimeout = checkNoNullPacket(mAddress);

                        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                            UsbEndpoint ep = usbInterface.getEndpoint(i);

                            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                    endpointOut = ep;
                                } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                    endpointIn = ep;
                                }
                            }
                        }

                        if (endpointOut == null || endpointIn == null) {
                            return false;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Reached also when no device matched. In that case the endpoints are still null, and
            // connect turns this into a connection failure.
            return true;
        }

        /**
         * Returns the first interface with the printer class, subclass and protocol on a device
         * that has one of the accepted vendor ids, and null for any other device.
         */
        private UsbInterface findBixolonInterface(UsbDevice dev) {
            if (dev.getVendorId() == VENDOR_ID || dev.getVendorId() == PB_VENDOR_ID) {
                int count = dev.getInterfaceCount();

                for (int i = 0; i < count; i++) {
                    UsbInterface usbInterface = dev.getInterface(i);
                    if (usbInterface.getInterfaceClass() == INTERFACE_CLASS &&
                            usbInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS &&
                            usbInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
                        return usbInterface;
                    }
                }
            }

            return null;
        }
    }
}
