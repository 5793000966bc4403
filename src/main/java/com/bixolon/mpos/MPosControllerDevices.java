/*
 * Manages one device endpoint on a printer connection that several controller instances can share:
 * selectInterface, selectCommandMode and setTimeout store settings, and openService looks up or
 * creates the PrinterControl for the address and registers this instance on it. Output goes
 * through inputData, which holds bytes in the transaction or page-mode queue or writes them to the
 * connection. closeService unregisters the instance and, in the shared modes, closes the link only
 * when its device count reaches zero. Incoming events fan out to the registered listener lists.
 * PDF helpers render or count pages through the saved Context.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bixolon.BixolonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.printer.PrinterControl;
import com.bixolon.mpos.printer.PrinterControlList;
import com.bixolon.pdflib.License;
import com.bixolon.pdflib.PdfCore;
import com.bixolon.pdflib.PdfDocument;
import com.bixolon.pdflib.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MPosControllerDevices {
	private String TAG = MPosControllerDevices.class.getSimpleName();
	
	/* Common value */
	protected String BXL_MANUFACTURER				= "BIXOLON";
	/**
	 * Used when a network address has no ":port" suffix.
	 */
	protected int DEFAULT_PORT				        = 9100;
	protected int READ_TIMEOUT						= 5000;
	
	/* Labelprinter */
	protected int LABELPRINTER_END	= 9;
	
	/* POS Printer */
	protected int POSPRINTER_END			= 19;
	
	/* HID */
	protected int HID_END					= 29;
	
	/* MSR */
	protected int MSR_END					= 39;
	
	/* Barcode */
	protected int SCANNER_END				= 49;
	protected int RFID_END					= 69;
	protected int DALLASKEY_END				= 79;
	protected int NFC_END					= 89;
	
	/* Display */
	protected int UNUSB_SERIAL_END			= 109;
	protected int DISPLAY_END				= 119;
	
	/* USB Serial */
	protected int USB_SERIAL_END			= 129;
	
	/* Scale */
	protected int SCALE_END					= 139;
	
	

	//-------------------------------------------------------------
	// Instance variable
	//-------------------------------------------------------------
	protected static PrinterControlList printerControlList;
	/**
	 * Connection object shared with every other instance opened on the same address; null before a
	 * successful openService, after a failed open and after a closing closeService.
	 */
	protected PrinterControl printerControl;
	
	/** Transaction data queue */
	protected BXLQueue transactionQ = new BXLQueue();
	/**
	 * Collects output while page mode is on; transactionQ takes precedence when both modes apply.
	 */
	protected BXLQueue pageModeQ 	= new BXLQueue();
	
	// setting
	protected long resultCode;
	/**
	 * Written only by selectInterface after validation, and validated again by openService.
	 */
	protected int interfaceType;
	protected int commandMode;
	/**
	 * Set once by the probe in openService and never cleared, so later calls keep routing writes
	 * as a USB peripheral.
	 */
	protected boolean isUsbPeripheral = false;
	protected int transactionMode;
	protected int timeout;
	protected String address;
	protected int port;

	protected int deviceType;
	protected int deviceTypeMaxId;
	
	/**
	 * Stored only after a successful open; openService(Context) reuses it, so it is 0 before the
	 * first open.
	 */
	protected int deviceId;
	
	protected String devName;
	protected String devCodePage;
	protected String devFirmwareVer;
	
	protected int textEncoding;
	protected int internationalCharacterset;
	protected int codepage;
	/**
	 * Compared with MPOS_PRINTER_PAGEMODE_IN; while set, setTransaction fails and setSecurityCode
	 * sends nothing.
	 */
	protected int pageMode;
	
	protected boolean isPos = true;
	protected boolean isPDFAvailable = false;
	
	/**
	 * Saved by openService; the PDF helpers return -1 or null when it is still null.
	 */
	protected Context context = null;

	//-------------------------------------------------------------
	// Event callback
	//-------------------------------------------------------------
	protected EventCallbacks eventCallbacks = new MPosControllerCallbacks();
	/**
	 * Raw Vectors of listeners; every add, remove and dispatch locks the Vector itself.
	 */
	protected Vector dataListeners = new Vector();
	protected Vector statusUpdateListeners = new Vector();
	
	/**
	 * Inner class so dispatch reads the outer instance's listener lists directly.
	 */
	protected class MPosControllerCallbacks implements EventCallbacks
	{
		public void fireDataEvent(DataEvent e)
		{
			// The empty check runs without the lock. The loop rereads size() each pass, so a
			// listener added from the same thread during dispatch is also called; other threads
			// adding or removing wait until dispatch ends.
			if(dataListeners == null || dataListeners.size() == 0)
				return;
			
			synchronized(dataListeners)
			{
				for(int x = 0; x < dataListeners.size(); x++)
				{
					DataListener l = (DataListener)dataListeners.elementAt(x);
					l.dataOccurred(e);
				}
			}
		}
		
		public void fireStatusUpdateEvent(StatusUpdateEvent e)
		{
			if(statusUpdateListeners == null || statusUpdateListeners.size() == 0)
				return;
			
			synchronized(statusUpdateListeners)
			{
				for(int x = 0; x < statusUpdateListeners.size(); x++)
				{
					StatusUpdateListener l = (StatusUpdateListener)statusUpdateListeners.elementAt(x);
					l.statusUpdateOccurred(e);
				}
			}
		}
	}
	
	/**
	 * Hands out the single callbacks object, so any event producer reaches this instance's
	 * listeners.
	 */
	public EventCallbacks getEventCallbacks(){
		return eventCallbacks;
	}

	/**
	 * Runs once per class load; the shared PrinterControlList singleton is fetched after the
	 * library load so every instance uses the same address registry.
	 */
	static
	{
		try
		{
			// Load library.
			System.loadLibrary("bxl_common");
			//CommonLibrary Version
			LogService.LogD(3, "CommonLib", "mPOS JAR Library Version : " + "V3.0.11");
			LogService.LogD(3, "CommonLib", "JAR CommonLibrary Version : " + "V1.2.8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		printerControlList =  PrinterControlList.getInstance();
	}
	


	//-------------------------------------------------------------
	// Common call methods
	//-------------------------------------------------------------
	
	
	public boolean isOpen()
	{
		// False before openService or after closeService has nulled the connection.
		if(printerControl != null && printerControl.isOpen())
			return true;
		else
			return false;
	}


	//-------------------------------------------------------------
	// Option checker methods
	//-------------------------------------------------------------
	protected boolean isByPassMode()
	{
		return (commandMode == BixolonConst.MPOS_COMMAND_MODE_BYPASS);
	}

	protected boolean isBgateMode()
	{
		return (commandMode == BixolonConst.MPOS_COMMAND_MODE_BGATE);
	}

	protected boolean isUsbPeripheralMode()
	{
		return isUsbPeripheral;
	}

	protected boolean isTransaction()
	{
		return (transactionMode == BixolonConst.MPOS_TRANSACTION_IN);
	}
	
	protected boolean isPageMode()
	{
		return (pageMode == BixolonConst.MPOS_PRINTER_PAGEMODE_IN);
	}



	//-------------------------------------------------------------
	// Initialize methods
	//-------------------------------------------------------------
	public byte[] getOccuredData(){
		// Needs a prior successful openService, since printerControl is null before that; drains
		// the shared connection's received-data queue, so another instance on the same connection
		// sees none of the drained bytes.
		return printerControl.dataOccuredQ.popAll();
	}


	
	/**
	 * Select connected interface. <br>
	 * @param interface_type - interface type (1, 2, 4, 8 or 16; 16 needs no address).
	 * @param address 		- 	Printer address. For types 1 and 2 "host:port" is accepted.
	 * @return error code.
	 */
	public long selectInterface(int interface_type, String address)
	{
		LogService.LogD(2, TAG, "++ [S] selectInterface ("+interface_type+","+address+") ++ ");
		// USB is the only interface type allowed a null or empty address here.
		if(interface_type != BixolonConst.MPOS_INTERFACE_USB){
			if(address == null || address.isEmpty()){
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
			}
		}
		if(isValidInterface(interface_type) == false)
		{
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		String networkAddress = address;
		int networkPort = DEFAULT_PORT;

		LogService.LogD(2, TAG, "Interface type : " + interface_type);
		LogService.LogD(2, TAG, "Address : " + address);
		if(interface_type == BixolonConst.MPOS_INTERFACE_ETHERNET || interface_type == BixolonConst.MPOS_INTERFACE_WIFI)
		{
			// Example: "host:9200" splits into two parts, giving address "host" and port 9200; a
			// string with no colon, or with more than one, keeps the whole text and port 9100.
			String[] strAddress = address.split(":");
			if(strAddress.length == 2)
			{
				networkAddress = strAddress[0];
				networkPort = BXLHelper.ToInt(strAddress[1]);
				LogService.LogD(2, TAG, "Network : " + networkAddress+"/"+networkPort);
			}
		}
		// Fields are written only after every check passes, so a rejected call leaves the earlier
		// selection in place.
		this.interfaceType = interface_type;
		this.address = networkAddress;
		this.port = networkPort;
		
		resultCode = BixolonConst.MPOS_SUCCESS;
		LogService.LogD(2, TAG, "++ [E] selectInterface () resultCode :  " + resultCode+"");
		return resultCode;
	}




	/**
	 * Select an emulation mode of connected printer.
	 * @param command_mode 	- 		1 : ESC/POS emulation (bypass) mode, 0 : BGATE emulation mode.
	 * @return error code.
	 */
	public long selectCommandMode(int command_mode)
	{
		LogService.LogD(2, TAG, "++ [S] selectCommandMode ("+command_mode+") ++ ");
		// Only 0 and 1 pass; see the javadoc for their meaning.
		if(command_mode < 0 || command_mode > 1){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		LogService.LogD(2, TAG, "CommandMode : " + command_mode);
		this.commandMode = command_mode;
		resultCode = BixolonConst.MPOS_SUCCESS;
		LogService.LogD(2, TAG, "++ [S] selectCommandMode () resultCode : "+resultCode+"++ ");
		return resultCode;
	}


	/**
	 * Select communication timeout.
	 * @param timeout_seconds - timeout. (seconds).
	 * @return error code.
	 * 
	 */
	public long setTimeout(int timeout_seconds)
	{	
		// Stored in seconds; openService multiplies by 1000, so 5 becomes 5000 ms.
		if(timeout_seconds <= 0){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		LogService.LogD(2, TAG, "Timeout : " + timeout_seconds);
		this.timeout = timeout_seconds;
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}


	/**
	 * Open connected printer with the current device id and timeout.
	 * @return error code.
	 */
	public long openService(Context context)
	{
		return openService(deviceId, timeout, context);
	}

	/**
	 * Open connected printer. <br>
	 * @param deviceId - device to open.
	 * @param timeout_seconds - 타임 아웃 설정 (초)
	 * @return error code.
	 */
	public long openService(int deviceId, int timeout_seconds, Context context)
	{
		LogService.LogD(2, TAG, "++ [S] openService ("+deviceId+","+timeout_seconds+","+context+") ++ ");
		if(isValidInterface(interfaceType) == false)
		{
			resultCode = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
			return resultCode;
		}

		if(address == null || address.isEmpty())
		{
			resultCode = BixolonConst.MPOS_FAIL_INVALID_INTERFACE;
			return resultCode;
		}
		
		this.context = context;

		
		// Lookup by address makes instances for the same printer share one PrinterControl; a new
		// one is built only when none is registered yet.
		printerControl  = printerControlList.getAt(address);
		if(printerControl == null)
		{
			printerControl = new PrinterControl(context);
		}
		
		MPosControllerDevices mPosController = printerControl.getDevice(deviceId);
		boolean isOpen = printerControl.isOpen();
		
		// Refuses a second open only when both this instance and the one already registered for
		// deviceId are in BGATE mode, or when this instance is in USB peripheral mode, and the
		// link is open.
		if(isBgateMode() && mPosController != null && mPosController.isBgateMode() && isOpen)
		{
			resultCode = BixolonConst.MPOS_ALREADY_OPEN;
			return resultCode;
		}
		if(isUsbPeripheralMode() && mPosController != null && isOpen)
		{
			resultCode = BixolonConst.MPOS_ALREADY_OPEN;
			return resultCode;
		}
		
		// The physical open happens only once per connection; on failure printerControl is nulled
		// and nothing is registered or counted.
		if(!isOpen)
		{
			resultCode = printerControl.openPrinter(interfaceType, address, port, timeout_seconds*1000, isBgateMode(), deviceId);
			if(resultCode != BixolonConst.MPOS_SUCCESS)
			{
				printerControl = null;
				return resultCode;
			}
		}


		this.deviceId = deviceId;

		// The count added here is what closeService uses to decide when the link may really be
		// closed.
		printerControlList.add(address, printerControl);
		printerControl.addDevice(this);
		printerControl.plusCount();
		
		if(isBgateMode())
		{
			// In BGATE mode the printer is told to keep reporting data for this deviceId.
			setReadMode(BixolonConst.MPOS_READMODE_ALWAYS);
		}
		else
		{
			

			
			// The probe runs only in bypass mode, after the connection is open. Once it succeeds,
			// isUsbPeripheral stays true for this instance; nothing resets it.
			if(checkUSBPeripheralDevice()){
				isUsbPeripheral = true;
			}
			if(isUsbPeripheralMode()){
				// Example: deviceId 25 triggers readUsbPeripheralData(25, true); ids 0, 10 and
				// anything from 140 up are skipped.
				if(deviceId != 0 && deviceId != 10  && deviceId < 140 )
				{
					readUsbPeripheralData(deviceId, true);
				}
			}
		}

		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}

	
	/**
	 * Close connected printer. <br>
	 * The connection stays open while other devices still share it.
	 * @return error code.
	 */
	public long closeService(int timeout_seconds)
	{
		LogService.LogD(2, TAG, "++ closeService ("+timeout_seconds+") ++ ");
		// Re-fetched by address, so the registry entry rather than this instance's field decides
		// whether anything is open.
		printerControl  = printerControlList.getAt(address);
		
		if(printerControl == null)
		{
			resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
			return resultCode;
		}
		
		// Shared path: the link stays up while other devices still hold it.
		if(isBgateMode() || isUsbPeripheralMode())
		{
			int cnt = printerControl.getCount();
			boolean isOpen = printerControl.isOpen();
			
			if(cnt == 0 && !isOpen)
			{
				resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
				return resultCode;
			}
			
			// Read mode is switched off before removing the device, while the connection is still
			// usable.
			setReadMode(BixolonConst.MPOS_READMODE_NONE);

			
			printerControl.removeDevice(deviceId);
			printerControl.minusCount();
			
			cnt = printerControl.getCount();

			
			// Example: two instances open on one address give count 2; the first close drops it to
			// 1 and keeps the link, and the second drops it to 0, closes and unregisters.
			if(cnt == 0 && isOpen)
			{				
				printerControl.closePrinter(timeout_seconds, deviceId);
				printerControlList.remove(address);

				printerControl = null;
				
			}

			resultCode = BixolonConst.MPOS_SUCCESS;
		}
		else
		{
			// Plain bypass mode closes and unregisters at once, without looking at the device
			// count.
			printerControl.closePrinter(timeout_seconds, deviceId);
			printerControlList.remove(address);
			printerControl = null;
			
			resultCode = BixolonConst.MPOS_SUCCESS;
		}

		return resultCode;
	}
	
	public long getDeviceId()
	{
		return deviceId;
	}


	//-------------------------------------------------------------
	// FUNCTION
	//-------------------------------------------------------------


	/**
	 * Direct Data Input
	 * This method transmit commands directly to printer. <br>
	 * @param data - Command set to download to the printer.
	 * @return  error code.
	 */
	public long directIO(byte[] data)
	{
		if(isOpen() == false)
		{
			resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
			return resultCode;
		}
		if(data == null || data.length == 0){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Goes through inputData, so transaction and page-mode queuing apply to direct commands
		// too.
		resultCode = inputData(data);
		return resultCode;
	}
	
	
	public long setTransaction(int mode)
	{
		if(isOpen() == false){
			resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
			return resultCode;
		}
		
		if(isPageMode()){
			resultCode = BixolonConst.MPOS_FAIL;	// page mode is on
			return resultCode;
		}
		
		if(mode != BixolonConst.MPOS_TRANSACTION_IN && mode != BixolonConst.MPOS_TRANSACTION_OUT){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		LogService.LogD(2, TAG, "Transaction mode : " + transactionMode + " -> "+mode);
		resultCode = BixolonConst.MPOS_SUCCESS;
		
		// Repeating the current mode is a successful no-op. Entering a transaction discards
		// leftover queued bytes; leaving one takes everything queued out with popAll and passes it
		// to inputData in a single call, which writes it because the mode is already OUT and page
		// mode was ruled out above.
		if(transactionMode != mode)
		{
			transactionMode = mode;
			if(transactionMode == BixolonConst.MPOS_TRANSACTION_IN)
			{
				transactionQ.clearQueue();
			}
			
			// non transaction. send whole data 
			if(transactionMode == BixolonConst.MPOS_TRANSACTION_OUT && transactionQ.size() > 0)
			{
				resultCode = inputData(transactionQ.popAll());
			}	
		}
		return resultCode;
	}
	
	public long setPnpEnable(boolean enable){
		if(isOpen() == false){
			resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
			return resultCode;
		}
		if(isBgateMode() == false){
			resultCode = BixolonConst.MPOS_FAIL_NOT_SUPPORT;	// not in BGATE mode
			return resultCode;
		}
		// The emulator is a singleton buffer, so it is cleared before building to avoid sending
		// another command's leftovers; this write skips inputData and is never queued.
		BgateEmul bgateEmul = BgateEmul.getInstance();
		bgateEmul.BufferClear();
		bgateEmul.AddPnP(enable);
		resultCode = printerControl.write(bgateEmul.PopAll());
		
		return resultCode;
	}
	
	/**
	 * Any positive value turns the inactivity setting on; the number itself is not passed on.
	 * Needs an open connection.
	 */
	public void setKeepNetworkConnection(int sec){
		if(sec > 0){
			printerControl.setInactivityTime(true);
		}else{
			printerControl.setInactivityTime(false);
		}
	}


	public long setReadMode(int type)
	{
		if(isOpen() == false){
			resultCode = BixolonConst.MPOS_FAIL_NO_OPEN;
			return resultCode;
		}
		// Outside BGATE mode there is nothing to send, so this reports success.
		if(isBgateMode() == false)
		{
			resultCode = BixolonConst.MPOS_SUCCESS;
			return resultCode;
		}

		if(type < 0 || type > 2){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		BgateEmul bgateEmul = BgateEmul.getInstance();
		bgateEmul.BufferClear();
		// Accepted types are 0 to 2; for the ONCE type an option of 2 is built first, and both
		// options leave in the same write.
		if(type == BixolonConst.MPOS_READMODE_ONCE)
		{
			bgateEmul.AddDeviceInfoReadOption(deviceId, 2);
		}
		bgateEmul.AddDeviceInfoReadOption(deviceId, type);
		resultCode = printerControl.write(bgateEmul.PopAll());
		return resultCode;
	}

	public long readUsbPeripheralData(int deviceID, boolean enable)
	{
		// Outside USB peripheral mode this is a successful no-op; otherwise the command goes
		// straight to the connection without queuing.
		if(isUsbPeripheralMode() == false)
		{
			resultCode = BixolonConst.MPOS_SUCCESS;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.AddBSTildeR_ReadData(deviceID, enable);
		
		resultCode = printerControl.write(escPosEmul.PopAll());
		return resultCode;
	}

	
	/**
	 * Holds the code from the most recent call of any method on this instance.
	 */
	public long getResult()
	{
		return resultCode;
	}


	/**
	 * Sets the code page.
	 * @param characterset - printer built-in character set.
	 */
	protected long setCharacterset(int characterset)
	{	
		// Only stores the value; nothing is sent to the printer here.
		codepage = characterset;
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}


	/**
	 * Sets the text encoding.
	 * @param textEncoding - printer firmware text encoding type.
	 */
	protected long setTextEncoding(int textEncoding)
	{
		this.textEncoding = textEncoding;
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}

	/**
	 * Sets the international character set.
	 * @param internationalCharacterset - printer firmware international character set.
	 */
	protected long setInternationalCharacterset(int internationalCharacterset)
	{
		this.internationalCharacterset = internationalCharacterset;
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}

	/**
	 * Data input method. Queues the data in transaction or page mode, otherwise writes it to the printer.
	 * @param data - data to send.
	 * @return  error code.
	 */
	protected long inputData(byte[] data){
		// An empty array gives MPOS_FAIL here, while directIO rejects it earlier with
		// MPOS_FAIL_INVALID_PARAMETER.
		if(data == null || data.length <= 0)
		{
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}


		resultCode = BixolonConst.MPOS_SUCCESS;
		
		// Transaction queuing is checked before page mode, so data goes to transactionQ when both
		// are set.
		if(isTransaction())
		{
			transactionQ.pushBack(data);
		}
		else if(isPageMode())
		{
			pageModeQ.pushBack(data);
		}
		else
		{
			resultCode = printerControl.write(data, deviceId, isBgateMode(), isUsbPeripheralMode());
		}

		return resultCode;
	}






	//-------------------------------------------------------------
	// Common Method
	//-------------------------------------------------------------

	/**
	 * interface 허용 여부 판별.
	 * @param interface_type 
	 * @return 허용되는 인터페이스 여부.
	 */
	protected boolean isValidInterface(int interface_type)
	{
		// Accepts exactly five interface constants.
		if(interface_type == BixolonConst.MPOS_INTERFACE_WIFI || 
		   interface_type == BixolonConst.MPOS_INTERFACE_ETHERNET ||
		   interface_type == BixolonConst.MPOS_INTERFACE_BLUETOOTH ||
		   interface_type == BixolonConst.MPOS_INTERFACE_BLUETOOTH_LE || 
		   interface_type == BixolonConst.MPOS_INTERFACE_USB)
		{
			return true;
		}
		return false;
	}





	/**
	 * 기기 허용 여부 판별.
	 * @param dev 
	 * @param devList 
	 * @return 허용되는 기기 여부.
	 */
	protected boolean isValidDevice(String dev, String[] devList)
	{
		// Matching is by substring: dev "XY-200" matches a list entry "XY". An empty list returns
		// false; devList must not be null.
		if(dev == null || dev.isEmpty())
		{
			return false;
		}

		for(String str: devList)
		{
			if(dev.contains(str))
			{
				return true;
			}
		}

		return false;
	}


	protected void setSecurityCode(boolean isPos, String devName)
	{
		LogService.LogD(2, TAG, "++ [S] setSecurityCode ("+isPos+","+devName+") ++ ");
		// Sent only for POS devices outside page mode; since it uses inputData, it is queued
		// during a transaction.
		if(isPos && !isPageMode())
		{
			LogService.LogD(2, TAG, " isPos && !isPageMode()");
			
			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			escPosEmul.BufferClear();
			escPosEmul.AddSecurityCode(devName);
			inputData(escPosEmul.PopAll());
		}
	}
	

	//------ PDF sf framework start ------
	public long setPDFLicenseKey(String key){
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}
	
	private long getPDFLicense(String key){
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}
	
	private boolean isValidResponse(byte[] response){
		return true;
	}

	private long setPDFAvailable(byte value){
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}
	
	private long getPDFAvailable(){
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}
	
	/**
	 * Returns -1 when no Context was saved or when opening or parsing the document throws.
	 */
	protected int getCountPdfPages(Uri uri){
		try{
			License license = License.getInstance();
			if(context == null)
				return -1;
			
			PdfCore pdfCore = new PdfCore(context, license);
			license.setIsLicenseKey(true);
			
			try {
				ParcelFileDescriptor parcelFile = context.getContentResolver().openFileDescriptor(uri, "r");
				PdfDocument pdfDocument = pdfCore.newDocument(parcelFile, null);
				return pdfCore.getPageCount(pdfDocument);
			}catch(Exception e){
				LogService.LogE(2, TAG, "getCountPdfPages : " + e.toString());
			}
		}catch (Exception e){	}

		return -1;
	}

	/**
	 * Writes straight to the connection, bypassing the queues. It waits up to 2000 ms for the
	 * first chunk, then 100 ms for each further one, and stops at the first null. Example: chunks
	 * of 4 and 6 bytes give a 10-character string decoded with the platform default charset; no
	 * reply gives null.
	 */
	public String stringDirectIO(byte[] inputData) {
		byte[] tmpResult = null;
		byte[] result = null;
		ByteArrayOutputStream bufResult = new ByteArrayOutputStream();
		int size = 0;
		printerControl.write(inputData);
		
		// wait longer for the first response, then briefly for the rest
		int timeoutMs = 2000;
		while((tmpResult = printerControl.getReadData(timeoutMs)) != null){
			bufResult.write(tmpResult, 0, tmpResult.length);
			size += tmpResult.length;
			timeoutMs = 100;
		}
		if(size > 0){
			result = new byte[size];
			System.arraycopy(bufResult.toByteArray(), 0, result, 0, size);
		}
		
		return result != null ? new String(result) : null;
	}
	
	/**
	 * Fills a white ARGB canvas and then draws the source on it, so transparent pixels come out
	 * white.
	 */
	protected Bitmap convertTransparent(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Bitmap bmpTransparent = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTransparent);
		canvas.drawColor(Color.WHITE);
		
		canvas.drawBitmap(bitmap, 0, 0, null);
		return bmpTransparent;
	}
	
	/**
	 * Renders the page at 600 dpi into an RGB_565 bitmap of the page's pixel size; any exception
	 * on the way yields null.
	 */
	protected Bitmap getPdfPage(Uri pdfUri, int page, boolean isTransparent){
		try{
			License license = License.getInstance();
			
			if(context == null)
				return null;
			
			PdfCore pdfCore = new PdfCore(context, license);
			
			Size sizeDPI = null;

			PdfDocument pdfDocument = null;
			try {
				ParcelFileDescriptor parcelFile = context.getContentResolver().openFileDescriptor(pdfUri, "r");
				pdfDocument = pdfCore.newDocument(parcelFile, null);
				pdfCore.setDpi(600);
				sizeDPI = pdfCore.getPageSize(pdfDocument, page);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bitmap = Bitmap.createBitmap(sizeDPI.getWidth(), sizeDPI.getHeight(), Bitmap.Config.RGB_565);
			
			pdfCore.openPage(pdfDocument, page);
			pdfCore.renderPageBitmap(pdfDocument, bitmap, page, 0, 0, sizeDPI.getWidth(), sizeDPI.getHeight());
			
			if(isTransparent){
				return convertTransparent(bitmap);
			}
			return bitmap;
		}catch(Exception e){
			
		}
		
		return null;
	}

	/**
	 * Sends an information query with direct reads switched on, waits up to 1000 ms, and reports
	 * support when the fourth reply byte has bit 0x10 set; direct reads are switched off again
	 * before returning.
	 */
	private boolean checkUSBPeripheralDevice(){
		boolean supportFlag = false;


        /*  사용 가능 Peripheral 속성 데이터 조회.  */
		if(isOpen() == false)
			return false;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddGSI_Information((byte) 0x04);
		printerControl.setDirectRead(true);
		printerControl.write(escPosEmul.PopAll());

		byte[] readData = printerControl.getReadData(1000);
		if (readData != null  &&   readData.length > 3 && (readData[3] & 0x10) == 0x10) {
			// 0x10 bit
			supportFlag = true;
			LogService.LogD(3, TAG, "Supported USB Peripheral Control");
		}
		printerControl.setDirectRead(false);

		return supportFlag;
	}

	/**
	 * Vector allows duplicates, so a listener added twice is called twice per event; remove takes
	 * out only the first match.
	 */
	public void addDataListener(DataListener l)
	{
		if(dataListeners == null)
			return;
		
		synchronized(dataListeners)
		{
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l)
	{
		if(dataListeners == null)
			return;
		
		synchronized(dataListeners)
		{
			dataListeners.removeElement(l);
		}
	}
	
	public void addStatusUpdateListener(StatusUpdateListener l)
	{
		if(statusUpdateListeners == null)
			return;
		
		synchronized(statusUpdateListeners)
		{
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l)
	{
		if(statusUpdateListeners == null)
			return;
		
		synchronized(statusUpdateListeners)
		{
			statusUpdateListeners.removeElement(l);
		}
	}

	/**
	 * Sets logging for the whole log service, not only for this instance.
	 */
	public void enableLog(boolean console, boolean file, int logLevel)
	{
		LogService.InitDebugLog(console, file, logLevel);
	}
}
