/*
 * Drives a receipt or mobile printer, and a customer display reached through it. Each call either
 * turns into a command byte array handed to the inherited inputData, or writes a query and reads
 * the reply directly from the port. openService must succeed first: it opens the port through the
 * superclass, checks the manufacturer and model replies, caches the model name, sets the
 * print-class flag and, for Bluetooth, the packet limits. Commands are assembled in shared
 * singleton builders, each cleared, filled and popped within one method call, and in Bgate mode
 * queries are wrapped by BgateEmul. Status and information queries switch the port to direct-read
 * mode, collect a fixed-size or framed reply until READ_TIMEOUT, then switch it back. The last
 * outcome is kept in the inherited resultCode field, which most methods also return.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.bixolon.BixolonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.emul.DisplayEmul;
import com.bixolon.commonlib.emul.EscPosEmul;
import com.bixolon.commonlib.emul.barcode.PosBarcode;
import com.bixolon.commonlib.emul.charset.BXLCharacterset;
import com.bixolon.commonlib.emul.image.BCDImage;
import com.bixolon.commonlib.emul.image.PosImage;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.print.EscapeSequenceBuilder;
import com.bixolon.mpos.print.FontAttribute;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * <font style="font-weight : bold">
 * The purpose of MPosControllerPrinter is to provide printer related functions of MPosLibrary. 
 * It extends MPosControllerDevices and also offers the customer display functions 
 * reachable through the printer.
 *  </font>
*/
public class MPosControllerPrinter extends MPosControllerDevices {
	
	/** Class name */
	private String TAG = MPosControllerPrinter.class.getSimpleName();
	
	/**
	 * Model-name prefixes handed with the model name to the inherited isValidDevice in
	 * openService; when that check fails, openService closes the port again and returns the
	 * no-device code.
	 */
	private String[] devList = { "SRP-", "SPP-", "STP-", "BGT-", "BK3-", "BK5-" };

	/**
	 * Exact model names compared with equals in openService. On Android 11 or later, a non-POS
	 * model found here may get the slower Bluetooth packet limits, and the last three names must
	 * also pass the getBluetoothMso query first.
	 */
	private String [] BT_MSO_LIST = { "SPP-R210", "SPP-R215", "SPP-R200II", "SPP-R300", "SPP-R400", "SPP-R400II", "SPP-R200III", "SPP-R310", "SPP-R318" };

    /**< Printer normal/ offline (CM) */
    private boolean isNormal 			= true;
    /**< Printer cover open (CM) */
    private boolean isCoverOpen 		= false;
	/**< Paper is empty (CM) */
    private boolean isPaperEmpty 		= false;
	/**< Paper near end (CM) */
    private boolean isPaperNearend 		= false;
	/**< Printer offline (CM) */
    private boolean isOffline 			= false;

	/**
	 * Set from the third real-time status byte by statusProcess; checkPrinterStatus reports it
	 * together with isOffline as a general printer error.
	 */
	private boolean isCutterError		= false;

    /**< Battery status (CM) */
    private long batteryStatus 			= 0L;
    /**< Drawer status (CM) */
    private long drawerStatus 			= BixolonConst.MPOS_STATUS_DRAWER_HIGH;
    /**< Drawer status for callback (CM) */
    private long oldDrawerState 		= BixolonConst.MPOS_STATUS_DRAWER_HIGH;
    /**< AutoStatusBack mode */
    private long autoStatusBack			= 0L;

    /**
     * Stays true until openService sees the mobile prefix in the model name. cutPaper refuses to
     * run when it is false, and printGS1Databar and printDataMatrix use it to choose between the
     * POS and the mobile encoder.
     */
    private boolean isPosPrinter		= true;

    /**
     * Defaults before openService: printer id and type, a 3 second timeout, the default port and
     * code page 437. printText treats 437 as "no override". printerControl stays null here, so
     * methods that use it rely on the isOpen guard to keep them from running before a successful
     * open.
     */
    public MPosControllerPrinter() {

		deviceId = BixolonConst.MPOS_DEVICE_PRINTER;
		deviceType = BixolonConst.MPOS_DEVICE_PRINTER;
		deviceTypeMaxId = POSPRINTER_END;
		textEncoding = 437;
		printerControl = null;
		resultCode = BixolonConst.MPOS_SUCCESS;
		interfaceType = 0;
		commandMode = 0;
		transactionMode = 0;
        timeout = 3;
        address = "";
        port = DEFAULT_PORT;
	}

	@Override
	public long openService(Context cxt){
		// Uses the stored deviceId and timeout, which are the printer id and 3 unless changed.
		return this.openService(deviceId, timeout, cxt);
	}

	@Override
	public long openService(int devId, int timeout, Context cxt){
		LogService.LogD(2, TAG, "++ [S] openService (" + devId + "," + timeout + "," + cxt + ") ++ ");
		// Preset to failure so that every early return below reports something other than success.
		resultCode = BixolonConst.MPOS_FAIL;

		// In Bgate mode, ids above deviceTypeMaxId (POSPRINTER_END from the constructor) are
		// refused before the port is touched.
		if(isBgateMode() && devId > deviceTypeMaxId){
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// A negative id is replaced with device id 10 before the superclass open.
		if (devId < 0) {
			devId = 10;
		}

		// The superclass opens the port; any code other than success is returned unchanged and
		// nothing below runs.
		resultCode = super.openService(devId, timeout, cxt);
		if (resultCode != BixolonConst.MPOS_SUCCESS) {
			return resultCode;
		}

		// Auto status back is switched off, and printerControl is told so, before the manufacturer
		// and model queries below read their direct replies.
		asbEnable(false);

		String vendorName = getManufacturer();
		// getManufacturer returns null when the reply is missing or badly framed, so no reply, an
		// empty string and a different name all take the same path: the port is closed and
		// no-device is returned.
		if(vendorName == null || vendorName.isEmpty() || !vendorName.equals(BXL_MANUFACTURER)) {
			LogService.LogE(1, TAG, "Not supported device!!");
			super.closeService(0);
			resultCode = BixolonConst.MPOS_FAIL_NO_DEVICE;
			return resultCode;
		}

		// The cached devName is reused later by cutPaper, setPageMode, and the image store and
		// display methods, without asking the device again.
		devName = getModelName();
		if(!isValidDevice(devName, devList)) {
			LogService.LogE(1, TAG, "Not supported device : " + devName);
			super.closeService(0);
			resultCode = BixolonConst.MPOS_FAIL_NO_DEVICE;
			return resultCode;
		}

		// A name holding the mobile prefix makes this false; any other accepted prefix leaves it
		// true.
		isPosPrinter = !devName.contains("SPP-");

		// Bluetooth interface
		if (interfaceType == BixolonConst.MPOS_INTERFACE_BLUETOOTH) {
			// Default Bluetooth limits: packets of 500 with a delay of 50, and no per-line limit
			// or line delay.
			int packSize 	= 500;
			int packDelay 	= 50;
			int packLine 	= 0;
			int lineDelay 	= 0;

			// The listed-model check runs only on Android 11 (API R) or later and only for non-POS
			// models; otherwise the defaults above are kept.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isPosPrinter) {
				boolean BT_MSO = false;
				for (String model : BT_MSO_LIST) {
					if (devName.equals(model)) {
						BT_MSO = true;
						break;
					}
				}

				if (BT_MSO) {
					// For these three names, list membership alone is not enough; the device must
					// also confirm through getBluetoothMso, which returns false on any failure and
					// so keeps the defaults.
					if (devName.equals("SPP-R200III") || devName.equals("SPP-R310") || devName.equals("SPP-R318")) {
						BT_MSO = getBluetoothMso();
					}

					// Confirmed models use a packet size of 495, a packet delay of 200, a line
					// size of 100 and a line delay of 30.
					if (BT_MSO) {
						packSize = 495;
						packDelay = 200;
						packLine = 100;
						lineDelay = 30;
					}
				}
			}

			// Runs only for the Bluetooth interface; other interfaces keep whatever limits
			// printerControl already has.
			setLimit(packSize, packDelay, packLine, lineDelay);
		}

		// resultCode still holds the superclass success here, so that code is what the method
		// returns after the online event fires.
		setSecurityCode(true, devName);
		eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, BixolonConst.MPOS_PRINTER_ONLINE));

		return resultCode;
	}

	@Override
	public long closeService(int timeout){
		// getModelName returns null when not open, in a transaction, in page mode or with no valid
		// reply. 1007 is returned only when the service is not open; otherwise the port is closed.
		String ret = getModelName();
		// Returning early needs both conditions, so a null model name while the port is open still
		// goes on to close it.
		if(ret == null && !isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NO_DEVICE;
			return resultCode;
		}

		// The superclass result becomes both resultCode and the return value.
		resultCode = super.closeService(timeout);
		return resultCode;
	}

	/**
	 * Forwards the packet size and delay to setLimit and the line size and delay to setLimitLine;
	 * openService calls it with 500, 50, 0, 0 by default. It has no isOpen guard of its own.
	 */
	public void setLimit(int pack_size, int pack_delay, int line_size, int line_delay) {
		printerControl.setLimit(pack_size, pack_delay);
		printerControl.setLimitLine(line_size, line_delay);
	}

	public long printText(String pszText, FontAttribute pAttribute) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// Null or empty text is refused before any builder is touched.
		if (pszText == null || pszText.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		byte[] baBuf = null;
		if (pAttribute != null) {
			// 437 counts as the default, so only a non-default library encoding overrides the
			// encoding already set in the attribute.
			if (textEncoding != 437) {
				pAttribute.setTextEncoding(textEncoding);
			}

			// getTextOption clears and reuses the same EscPosEmul singleton, so its bytes must be
			// popped out before the BufferClear on the next line. Reversing the order would wipe
			// them.
			byte[] baOption = getTextOption(pAttribute);

			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			escPosEmul.BufferClear();
			escPosEmul.PushBack(baOption, baOption.length);
			// The code page command follows the font options and uses the attribute's encoding,
			// which is the same encoding used to convert the text below.
			escPosEmul.AddESCt_Codepage(pAttribute.getEncoding());

			// The text is converted with the attribute's encoding, and '?' is given as the
			// replacement byte.
			byte[] baText = BXLCharacterset.GetEncodingText(pszText, pszText.length(), pAttribute.getEncoding(), (byte)'?');
			// If conversion yields nothing, baBuf stays null and the method falls through to
			// MPOS_FAIL, even though the option bytes were built.
			if (baText != null && baText.length > 0) {
				escPosEmul.PushBack(baText, baText.length);
				baBuf = escPosEmul.PopAll();
			}
		} else {
			// Without an attribute, EscapeSequenceBuilder turns the text into bytes using the
			// current textEncoding, with no font or code page prefix added here.
			EscapeSequenceBuilder builder = new EscapeSequenceBuilder();
			baBuf = builder.build(pszText, textEncoding);
		}
		
		if (baBuf != null && baBuf.length > 0) {
			// inputData's result is returned as is.
			return inputData(baBuf);
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	@Override
	public long setCharacterset(int Codepage) {
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// Both the text encoding and the inherited code page are updated before the command is
		// built. The command reads the inherited codepage field, so it must come after the
		// superclass call.
		setTextEncoding(Codepage);
		super.setCharacterset(Codepage);
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddESCt_Codepage(codepage);
		return inputData(escPosEmul.PopAll());
	}
	
	@Override
	public long setTextEncoding(int encoding) {
		return super.setTextEncoding(encoding);
	}
	
	@Override
	public long setInternationalCharacterset(int InternationalCharacterset) {
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// The superclass call stores the value in the inherited internationalCharacterset field,
		// which the next command reads and casts to a byte.
		super.setInternationalCharacterset(InternationalCharacterset);

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddESCR_IntlCharSet((byte)internationalCharacterset);
		return inputData(escPosEmul.PopAll());
	}

	public long lineFeed(int n) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// Zero or negative feed counts are refused; a valid count n goes straight into a single
		// feed command.
		if (n <= 0) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddESCd_LineFeed(n);
		return inputData(escPosEmul.PopAll());
	}

	public long cutPaper(int Type) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// Only POS-class printers accept a cut; mobile models get MPOS_FAIL_NOT_SUPPORT without
		// anything being sent.
		if (!isPosPrinter) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_SUPPORT;
			return resultCode;
		}

		// 1 : full cut, 65 : feed and partial cut
		if (Type != BixolonConst.MPOS_PRINTER_CUTPAPER && Type != BixolonConst.MPOS_PRINTER_FEEDCUT) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Called with the cached model name before every cut command is built.
		setSecurityCode(true, devName);

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// A full cut is sent with argument 0; a feed cut is sent with 65 and 0.
		if (Type == BixolonConst.MPOS_PRINTER_CUTPAPER) {
			escPosEmul.AddBSV_Cutting((byte) 0);
		} else {
			escPosEmul.AddBSV_FeedCutting((byte) 65, (byte) 0);
		}

		return inputData(escPosEmul.PopAll());
	}
	
	public long setPageMode(int nPageMode) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// Switching mode is refused during a transaction, with a plain failure rather than the
		// transaction code.
		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		// This test runs before parameter validation, so asking to enter page mode while already
		// in it returns the already-in code.
		if (isPageMode() && (nPageMode == BixolonConst.MPOS_PRINTER_PAGEMODE_IN)) {
			resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return resultCode;
		}

		if (nPageMode != BixolonConst.MPOS_PRINTER_PAGEMODE_IN && nPageMode != BixolonConst.MPOS_PRINTER_PAGEMODE_OUT) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}      
		
		LogService.LogD(2, TAG, "Page mode : " + pageMode + " -> " + nPageMode);
		// Asking for the current mode again, such as leaving when already out, sends nothing and
		// returns success. Entering only flips pageMode and sends no command.
		if (pageMode != nPageMode) {
			pageMode = nPageMode;
			// Leaving page mode prints the queued page mode data
			if (pageMode == BixolonConst.MPOS_PRINTER_PAGEMODE_OUT) {
				// On leaving page mode, one block is sent in this order: the page-mode command,
				// every byte held in pageModeQ, then the return-to-standard command. The queue is
				// emptied before inputData runs.
				setSecurityCode(true, devName);
				EscPosEmul escPosEmul = EscPosEmul.getInstance();
				escPosEmul.BufferClear();
				escPosEmul.AddESCL_PageMode();
				escPosEmul.PushBack(pageModeQ.getBuffer(), pageModeQ.size());
				escPosEmul.AddFF_StandardMode();
				pageModeQ.clearQueue();
				return inputData(escPosEmul.PopAll());
			}
		}
		
		resultCode = BixolonConst.MPOS_SUCCESS;
		return resultCode;
	}
	
	public long setPagemodePrintArea(int nX_axis, int nY_axis, int nWidth, int nHeight) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// This and the other page-mode drawing commands below fail with a plain MPOS_FAIL outside
		// page mode.
		if (!isPageMode()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		// Each value is split into low and high bytes. For example, 384 gives low 0x80 and high
		// 0x01. Any bits above 16 are dropped, so 65536 encodes as 0.
		byte nXL = (byte)(nX_axis & 0xff);
		byte nXH = (byte)(nX_axis >>> 8 & 0xff);
		byte nYL = (byte)(nY_axis & 0xff);
		byte nYH = (byte)(nY_axis >>> 8 & 0xff);
		byte nWL = (byte)(nWidth & 0xff);
		byte nWH = (byte)(nWidth >>> 8 & 0xff);
		byte nHL = (byte)(nHeight & 0xff);
		byte nHH = (byte)(nHeight >>> 8 & 0xff);

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddESCW_PMArea(nXL, nXH, nYL, nYH, nWL, nWH, nHL, nHH);

		return inputData(escPosEmul.PopAll());
	}

	public long setPagemodeDirection(int nDirection) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (!isPageMode()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		// Only 0 to 3 pass. Each maps to the same byte value; the default branch keeps 0x00 for 0.
		if (nDirection < 0 || nDirection > 3) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		byte nDirect = 0x00;
		switch (nDirection) {
		case 1:
			nDirect = 0x01;
			break;
		case 2:
			nDirect = 0x02;
			break;
		case 3:
			nDirect = 0x03;
			break;
		default:
			break;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddESCT_PMDirection(nDirect);

		return inputData(escPosEmul.PopAll());
	}

	public long setPagemodePosition(int nX_axis, int nY_axis) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (!isPageMode()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// x is sent unchanged, but y is doubled before encoding; a y of 10 is sent as 20.
		escPosEmul.AddESCDollar_AbsolutePosition(nX_axis);
		escPosEmul.AddGS_PMAbsolutePosition(nY_axis * 2);

		return inputData(escPosEmul.PopAll());
	}

	public long printLine(int x1, int y1, int x2, int y2, int thickness) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (!isPageMode()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// The coordinates and thickness are passed as given; only the open state and page mode are
		// checked here.
		escPosEmul.AddFSD_Line(x1, y1, x2, y2, thickness);

		return inputData(escPosEmul.PopAll());
	}

	public long printBox(int x1, int y1, int x2, int y2, int thickness) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (!isPageMode()) {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// Same checks as printLine; the box is built by AddFSD_Box from the two corner points.
		escPosEmul.AddFSD_Box(x1, y1, x2, y2, thickness);

		return inputData(escPosEmul.PopAll());
	}

	public long printBitmap(String fileName, int printWidth, int alignment, int brightness, boolean isDithering, boolean isCompress) {

		// The booleans become 0 or 1, so this overload can reach raw or RLE but never the LZMA
		// value 2.
		int nDithering = (isDithering) ? 1 : 0;
		int nCompress = isCompress ? 1 : 0;
				
		return printBitmap(fileName, printWidth, alignment, brightness, nDithering, nCompress);
	}
	
	/** 
	* Print Bitmap file (jpg, png, bmp) print<br>
	* 
	* @param fileName source file path
	* @param printWidth The horizontal length of the image on the paper. if empty size is 0.
	* @param alignment paper align (0 : LEFT, 1 : CENTER, 2 : RIGHT)
	* @param brightness Brightness (0 ~ 100)
	* @param dithering The method of converting the image to monochrome.
	* @param compress The type of compression for images. (0 : raw, 1 : RLE, 2 : LZMA)
	* @return  
	* NO ERROR	0<br>
	* NO INIT	1006<br>
	* PARAM ERR	1004<br>
	* CONVERSION ERR	1000<br>
	*/
	public long printBitmap(String fileName, int printWidth, int alignment, int brightness, int dithering, int compress) {

		if(!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(fileName == null || fileName.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(brightness < 0 || brightness > 100) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The file path uses a fixed threshold of 128, with brightness taken from the caller. A
		// split count of -1 and a rotation of 0 are passed unchanged to the builder.
		int nThreshold = 128;
		int nSplitCount = -1;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		// If Load fails, nothing is built and the method returns MPOS_FAIL.
		if(imgObj.Load(fileName)) {
			// A compress value outside 0 to 2 runs none of the Make calls, so BufferSize is
			// checked on the buffer just cleared, and the method ends in MPOS_FAIL.
			if(compress == 0) {
				imgObj.MakeGSv0(printWidth, alignment, brightness, nRotate, nThreshold, dithering, nSplitCount);
			}
			else if(compress == 1) {
				imgObj.MakeRLE(printWidth, alignment, brightness, nRotate, nThreshold, dithering, nSplitCount);
			}
			else if(compress == 2) {
				imgObj.MakeLzma(printWidth, alignment, brightness, nRotate, nThreshold, dithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}	

	public long printBitmap(Bitmap image, int printWidth, int alignment, int threshold, int dithering, int compress) {
		
		// Only 1 means dithering; 0, 2 or any other value becomes false.
		boolean isDithering = (dithering == 1);
		return printBitmap(image, printWidth, alignment, threshold, isDithering, compress);
	}
	
	/** 
	* Print Bitmap file  print<br>
	* @param image source bitmap data from File
	* @param printWidth The horizontal length of the image on the paper. if empty size is 0.
	* @param alignment paper align (0 : LEFT, 1 : CENTER, 2 : RIGHT)
	* @param threshold Threshold (0 ~ 255)
	* @param isDithering dithering or not
	* @param compress The type of compression for images. (0 : raw, 1 : RLE, 2 : LZMA)
	* @return  
	* NO ERROR	0<br>
	* NO INIT	1006<br>
	* PARAM ERR	1004<br>
	* CONVERSION ERR	1000<br>
	*/
	public long printBitmap(Bitmap image, int printWidth, int alignment, int threshold, boolean isDithering, int compress) {
		
		if(!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(image == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// An out-of-range threshold is replaced with 128 instead of being refused; for example,
		// 300 prints with 128.
		if(threshold < 0 || threshold > 255) {
			threshold = 128;
		}

		int nDithering = isDithering ? 1 : 0;

		int nSplitCount = -1;
		// Brightness is fixed at 50 here, because this overload takes a threshold from the caller
		// instead.
		int nBrightness = 50;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		if(imgObj.Load(image)) {
			if(compress == 0) {
				imgObj.MakeGSv0(printWidth, alignment, nBrightness, nRotate, threshold, nDithering, nSplitCount);
			}
			else if(compress == 1) {
				imgObj.MakeRLE(printWidth, alignment, nBrightness, nRotate, threshold, nDithering, nSplitCount);
			}
			else if(compress == 2) {
				imgObj.MakeLzma(printWidth, alignment, nBrightness, nRotate, threshold, nDithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}

	public long printBitmap(Bitmap image, int printWidth, int alignment, int brightness, boolean isDithering, boolean isCompress) {
		
		int nDithering = (isDithering) ? 1 : 0;
		// Delegates to the boolean-compress overload below, which validates brightness and chooses
		// raw or RLE.
		return printBitmap(image, printWidth, alignment, brightness, nDithering, isCompress);
	}

	/** 
	* Print Bitmap data print<br>
	* @param image source bitmap data from Bitmap
	* @param printWidth The horizontal length of the image on the paper. if empty size is 0.
	* @param alignment paper align (0 : LEFT, 1 : CENTER, 2 : RIGHT)
	* @param brightness Brightness (0 ~ 100)
	* @param dithering <user set> dithering
	* @param isCompress <user set> RLE compression or raw
	* @return  
	* NO ERROR	0<br>
	* NO INIT	1006<br>
	* PARAM ERR	1004<br>
	* CONVERSION ERR	1000<br>
	*/
	public long printBitmap(Bitmap image, int printWidth, int alignment, int brightness, int dithering, boolean isCompress) {

		if(!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(image == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(brightness < 0 || brightness > 100) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		int nSplitCount = -1;
		int nThreshold = 128;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		if(imgObj.Load(image)) {
			// The boolean chooses between raw (false) and RLE (true), so LZMA is not reachable
			// from this overload.
			if(!isCompress) {
				imgObj.MakeGSv0(printWidth, alignment, brightness, nRotate, nThreshold, dithering, nSplitCount);
			}
			else {
				imgObj.MakeRLE(printWidth, alignment, brightness, nRotate, nThreshold, dithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	/** 
	* Print Bitmap data print<br>
	* @param filename source image file path
	* @param printWidth The horizontal length of the image on the paper. if empty size is 0.
	* @param alignment paper align (0 : LEFT, 1 : CENTER, 2 : RIGHT)
	* @param threshold Threshold (0 ~ 255)
	* @param dithering <user set> dithering
	* @param compressType <user set> bitmap compression type (0 : raw, 1 : RLE, 2 : LZMA)
	* @return
	* NO ERROR	0<br>
	* NO INIT	1006<br>
	* PARAM ERR	1004<br>
	* CONVERSION ERR	1000<br>
	*/
	public long printImageFile(String filename, int printWidth, int alignment, int threshold, int dithering, int compressType) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(filename == null || filename.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Same replacement rule as the Bitmap overload: an out-of-range threshold becomes 128.
		if(threshold < 0 || threshold > 255) {
			threshold = 128;
		}

		int nSplitCount = -1;
		int nBrightness = 50;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		if(imgObj.Load(filename)) {
			if(compressType == 0) {
				// The dithering value is passed to the builder as given, not reduced to 0 or 1.
				imgObj.MakeGSv0(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 1) {
				imgObj.MakeRLE(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 2) {
				imgObj.MakeLzma(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	public long printImage(Bitmap image, int printWidth, int alignment, int threshold, int dithering, int compressType) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(image == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Same rules as printImageFile, but the source is an in-memory Bitmap.
		if(threshold < 0 || threshold > 255) {
			threshold = 128;
		}

		int nSplitCount = -1;
		int nBrightness = 50;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		if(imgObj.Load(image)) {
			if(compressType == 0) {
				imgObj.MakeGSv0(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 1) {
				imgObj.MakeRLE(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 2) {
				imgObj.MakeLzma(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	public long printImage(Bitmap image, int printWidth, int alignment, int brightness, boolean dithering, boolean compressType) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(image == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Unlike the printBitmap overloads, an out-of-range brightness here is replaced with 50
		// rather than refused with 1004.
		if(brightness < 0 || brightness > 100) {
			brightness = 50;
		}

		int nSplitCount = -1;
		int threshold = 128;
		int nRotate = 0;
		int nDithering = 0;
		if(dithering) {
			nDithering = 1;
		}

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		if(imgObj.Load(image)) {
			// compressType true selects MakeRLE and false selects MakeGSv0, as in printBitmap.
			if(!compressType) {
				imgObj.MakeGSv0(printWidth, alignment, brightness, nRotate, threshold, nDithering, nSplitCount);
			}
			else {
				imgObj.MakeRLE(printWidth, alignment, brightness, nRotate, threshold, nDithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	/** 
	* Print Bitmap data print<br>
	* @param base64Img source image as a Base64 string
	* @param printWidth The horizontal length of the image on the paper.
	* @param alignment align (0 : Left, 1 : Center, 2 : Right)
	* @param threshold <user set> threshold
	* @param dithering <user set> dithering
	* @param compressType <user set> bitmap compression (0 : raw, 1 : RLE, 2 : LZMA)
	* @param isTransparent <user set> Sets Monochrome transparency.
	* @return  
	* NO ERROR	0<br>
	* NO INIT	1006<br>
	* PARAM ERR	1004<br>
	* CONVERSION ERR	1000<br>
	*/
	public long printBase64Image(String base64Img, int printWidth, int alignment, int threshold, int dithering, int compressType, boolean isTransparent) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(base64Img == null || base64Img.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		int nSplitCount = -1;
		int nBrightness = 50;
		int nRotate = 0;

		PosImage imgObj = PosImage.getInstance();
		imgObj.BufferClear();		
		// The transparency flag goes to Load along with the Base64 text. Threshold and dithering
		// reach the builder as given.
		if(imgObj.Load(base64Img, isTransparent)) {
			if(compressType == 0) {
				imgObj.MakeGSv0(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 1) {
				imgObj.MakeRLE(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			else if(compressType == 2) {
				imgObj.MakeLzma(printWidth, alignment, nBrightness, nRotate, threshold, dithering, nSplitCount);
			}
			
			if(imgObj.BufferSize() > 0) {
				return inputData(imgObj.PopAll());
			}
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}

	public long printPDFFile(Uri filename, int printWidth, int alignment, int startPage, int endPage
			, int threshold, int dithering, int compressType) {
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(filename == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Page indices start at startPage and must not run backwards. Together with the endPage
		// check below, the valid indices are 0 to pages minus 1; a 3-page file accepts 0 to 2.
		if(startPage < 0 || endPage < startPage) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(threshold < 0 || threshold > 255) {
			threshold = 128;
		}
		
		// A count of -1 means the page count could not be read and ends the call with MPOS_FAIL.
		int pages = getCountPdfPages(filename);
		if(pages == -1) {
			LogService.LogE(2, TAG, "Invalid PDF pages.");
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}
		if(endPage >= pages) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		Bitmap pageImg = null;
		// Each page is rendered to a Bitmap and printed before the next one is rendered, so pages
		// sent before a failure stay sent.
		for(int pageIndex = startPage; pageIndex <= endPage; pageIndex++) {
			pageImg = getPdfPage(filename, pageIndex, true);
			if(pageImg == null) {
				// A page that cannot be rendered stops the loop with code 1111.
				resultCode = 1111L;
				return resultCode;
			}

			// This resolves to the all-int Bitmap overload, which turns dithering 1 into true and
			// replaces a bad threshold with 128.
			resultCode = printBitmap(pageImg, printWidth, alignment, threshold, dithering, compressType);
			if(resultCode != BixolonConst.MPOS_SUCCESS) {
				return resultCode;
			}
		}
		
		// After the loop this holds the last page's success code.
		return resultCode;
	}
	
	public long printPDFFile(Uri filename, int printWidth, int alignment, int startPage, int endPage, int brightness, boolean dithering, boolean compressType) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if(filename == null) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(startPage < 0 || endPage < startPage) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Brightness is clamped to 50 here, so the delegated printBitmap never refuses it.
		if(brightness < 0 || brightness > 100) {
			brightness = 50;
		}
		
		int pages = getCountPdfPages(filename);
		if(pages == -1) {
			LogService.LogE(2, TAG, "Invalid PDF pages.");
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}
		if(endPage >= pages) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		Bitmap pageImg = null;
		for(int pageIndex = startPage; pageIndex <= endPage; pageIndex++) {
			pageImg = getPdfPage(filename, pageIndex, true);
			if(pageImg == null) {
				resultCode = 1111L;
				return resultCode;
			}

			// This resolves to the boolean overload, which passes through to the int-dithering
			// overload; the compressType flag chooses RLE (true) or raw (false).
			resultCode = printBitmap(pageImg, printWidth, alignment, brightness, dithering, compressType);
			if(resultCode != BixolonConst.MPOS_SUCCESS) {
				return resultCode;
			}
		}

		return resultCode;	
	}
	
	public long print1dBarcode(String barCodeData, int Type, int width, int height, int alignment, int textPosition) {
		
	    int barCodeType;
	    // Font 0 is always used for the human-readable text.
	    int nFont = 0;
	   
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (barCodeData == null || barCodeData.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// The text position must lie between the none and above-and-below constants, inclusive.
		if( textPosition < BixolonConst.MPOS_BARCODE_TEXT_NONE || textPosition > BixolonConst.MPOS_BARCODE_TEXT_ABOVE_BELOW) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Maps the library symbology to the ESC/POS barcode system
		switch(Type) {
			case BixolonConst.MPOS_BARCODE_UPCA:
				barCodeType = 65;
				break;
			case BixolonConst.MPOS_BARCODE_UPCE:
				barCodeType = 66;
				break;
			case BixolonConst.MPOS_BARCODE_EAN8:
				barCodeType = 68;
				break;
			case BixolonConst.MPOS_BARCODE_EAN13:
				barCodeType = 67;
				break;
			case BixolonConst.MPOS_BARCODE_ITF:
				barCodeType = 70;
				break;
			case BixolonConst.MPOS_BARCODE_CODABAR:
				barCodeType = 71;
				break;
			case BixolonConst.MPOS_BARCODE_CODE39:
				barCodeType = 69;
				break;
			case BixolonConst.MPOS_BARCODE_CODE93:
				barCodeType = 72;
				break;
			case BixolonConst.MPOS_BARCODE_CODE128:
				barCodeType = 73;
				break;
			// An unknown symbology is refused before the barcode builder is cleared or used.
			default :
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
		}
		
		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		// The alignment command goes ahead of the symbol in the same buffer, so it applies to this
		// barcode.
		barObj.AddBarAlignment((byte)alignment);
		// If Add1DBarcode reports failure, the data is not sent and the method returns MPOS_FAIL.
		if(barObj.Add1DBarcode(barCodeType, barCodeData, width, height, textPosition, nFont)) {
			return inputData(barObj.PopAll());
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	public long printQrCode(String qrData, int model, int alignment, int size, int ecLevel) {
	 
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (qrData == null || qrData.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(model != BixolonConst.MPOS_BARCODE_QRCODE_MODEL1 && model != BixolonConst.MPOS_BARCODE_QRCODE_MODEL2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The module size must be 1 to 8.
		if(size < 1 || size > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if(ecLevel < BixolonConst.MPOS_QRCODE_ECC_LEVEL_L || ecLevel > BixolonConst.MPOS_QRCODE_ECC_LEVEL_H) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		int nQrModel;
		// After the model check, only two values can reach here: model 1 maps to 49 and model 2
		// maps to 50.
		if(model == BixolonConst.MPOS_BARCODE_QRCODE_MODEL1) nQrModel = 49;
		else nQrModel = 50;
		
		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)alignment);
		if(barObj.AddQRCode(qrData, nQrModel, size, ecLevel)) {
			return inputData(barObj.PopAll());
		}
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;		
	}
	
	public long printPDF417(String pdfData, int symbol, int alignment, int columnNumber, int rowNumber, int moduleWidth, int moduleHeight, int eccLevel) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (pdfData == null || pdfData.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// 201 : standard, 202 : simplified
		if(symbol != BixolonConst.MPOS_BARCODE_PDF417 && symbol != BixolonConst.MPOS_BARCODE_PDF417_SIMPLIFIED) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Zero columns passes this check; the allowed range is 0 to 30.
		if(columnNumber < 0 || columnNumber > 30) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if(moduleWidth < 1 || moduleWidth > 4) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if(moduleHeight < 2 || moduleHeight > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The error-correction level must be one of the nine values 48 to 56.
		if(eccLevel < 48 || eccLevel > 56) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)alignment);
		// The symbol value selects the standard or the simplified encoder; both take the same
		// column, row, module and level arguments.
		if(symbol == BixolonConst.MPOS_BARCODE_PDF417) {
			barObj.AddPDF417(pdfData, columnNumber, rowNumber, moduleWidth, moduleHeight, eccLevel);
		}
		else {
			barObj.AddSimplifiedPDF417(pdfData, columnNumber, rowNumber, moduleWidth, moduleHeight, eccLevel);
		}

		return inputData(barObj.PopAll());
	}	

	public long printGS1Databar(String gs1Data, int Type, int alignment, int module) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (gs1Data == null || gs1Data.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if(Type != BixolonConst.MPOS_BARCODE_GS1_RSS14STACKEDOMNIDIRECTIONAL && Type != BixolonConst.MPOS_BARCODE_GS1_RSS14STACKED) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// Module width must be 1 to 8.
		if(module < 1 || module > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)alignment);
		// POS printers use their own encoders with the module value alone. Mobile printers get the
		// module value as both height and width, plus a fixed 2.
		if(Type == BixolonConst.MPOS_BARCODE_GS1_RSS14STACKEDOMNIDIRECTIONAL) {
			if (isPosPrinter) {
				barObj.AddGS1DatabarStackedOmniPOS(gs1Data, module);
			} else {
				barObj.AddGS1StackedOmniMobile(gs1Data, module, module, 2);
			}
		}
		else {
			if (isPosPrinter) {
				barObj.AddGS1DatabarStackedPOS(gs1Data, module);
			} else {
				barObj.AddGS1StackedMobile(gs1Data, module, module, 2);
			}
		}

		return inputData(barObj.PopAll());
	}
	
	public long printGS1DatabarMobile(String sGdata, String sCdata, int nType, int nAlign, int moduleWidth, int moduleHeight, int segmentHeight, int separatorHeight) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (sGdata == null || sGdata.isEmpty() || sCdata == null || sCdata.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Only 50 to 61 pass. Each type below chooses its encoder; 54 and 55 have none and return 1004.
		if (nType < BixolonConst.POS_GS1_DATABAR_OMNI || nType > BixolonConst.POS_GS1_DATABAR_EAN128_CC_C) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( nAlign < 0 || nAlign > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Module width and height must each be 1 to 8.
		if(moduleWidth < 1 || moduleWidth > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if(moduleHeight < 1 || moduleHeight > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Segment and separator heights must each be 1 or 2.
		if(segmentHeight < 1 || segmentHeight > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if(separatorHeight < 1 || separatorHeight > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte) nAlign);
		// Linear and composite data are joined with '|'
		sGdata += "|" + sCdata;

		// Each type calls its own encoder with moduleHeight placed before moduleWidth. The two
		// EAN128 composite types receive only the joined data and moduleHeight.
		switch (nType) {
            case BixolonConst.POS_GS1_DATABAR_OMNI:
                barObj.AddGS1OmniMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_TRUNCATED:
                barObj.AddGS1TruncatedMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_STACKED:
                barObj.AddGS1StackedMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_STACKED_OMNI:
                barObj.AddGS1StackedOmniMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_UPC_A:
                barObj.AddGS1UPCAMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_UPC_E:
                barObj.AddGS1UPCEMobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_EAN13:
                barObj.AddGS1EAN13Mobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_EAN8:
                barObj.AddGS1EAN8Mobile(sGdata, moduleHeight, moduleWidth, separatorHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_EAN128_CC_A_B:
                barObj.AddGS1EAN128CCABMobile(sGdata, moduleHeight);
                break;
            case BixolonConst.POS_GS1_DATABAR_EAN128_CC_C:
                barObj.AddGS1EAN128CCCMobile(sGdata, moduleHeight);
                break;
            default:
                // The check above lets the two types with no case reach here; they return 1004 and
                // leave the alignment command unsent.
                resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
                return resultCode;
		}
		return inputData(barObj.PopAll());
	}

	public long printCompositeSymbology(String linearData, String cData, int linearSymbol, int cType, int alignment, int size) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (linearData == null || linearData.isEmpty() || cData == null || cData.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The composite type must lie between the automatic and CC-C constants, inclusive.
		if (cType < BixolonConst.POS_COMPOSITE_CC_AUTOMATIC || cType > BixolonConst.POS_COMPOSITE_CC_C) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The linear symbol must lie between the EAN-8 and GS1-128 constants, inclusive.
		if (linearSymbol < BixolonConst.POS_COMPOSITE_EAN8 || linearSymbol > BixolonConst.POS_COMPOSITE_GS1_128) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( alignment < 0 || alignment > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// Size must be 1 to 8.
		if( size < 1 || size > 8 ) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)alignment);
		barObj.AddCompositeBarcode(linearSymbol, linearData, cType, cData, size);
		return inputData(barObj.PopAll());
	}

	public long printMaxicode(String maxiData, int mode, int align) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (maxiData == null || maxiData.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The mode must lie between the mode-2 and mode-4 constants, inclusive.
		if( mode < BixolonConst.POS_MAXICODE_MODE_2 || mode > BixolonConst.POS_MAXICODE_MODE_4) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( align < 0 || align > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)align);
		barObj.AddMaxiCode(maxiData, mode);
		return inputData(barObj.PopAll());
	}

	public long printAztec(String Data, int align, int rSize, int Ecc, int Mode) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (Data == null || Data.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The Aztec mode must lie between the data and unicode constants, and the error level
		// between the L and H constants.
		if( Mode < BixolonConst.POS_AZTEC_MODE_DATA || Mode > BixolonConst.POS_AZTEC_MODE_UNICODE) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( Ecc < BixolonConst.POS_AZTEC_ECC_L || Ecc > BixolonConst.POS_AZTEC_ECC_H) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The size must be 1 to 8.
		if( rSize < 1 || rSize > 8) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( align < 0 || align > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)align);
		// The mobile encoder is used here whatever the printer class.
		barObj.AddAztecMobile(Data, Mode, rSize, Ecc);
		return inputData(barObj.PopAll());
	}

	public long printDataMatrix(String Data, int align, int cols) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (Data == null || Data.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		if( align < 0 || align > 2) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		// The column value must be 2 or 3.
		if( cols < 2 || cols > 3) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		boolean ret = false;

		PosBarcode barObj = PosBarcode.getInstance();
		barObj.BufferClear();
		barObj.AddBarAlignment((byte)align);

		// POS printers use AddDataMatrixPOS and mobile printers use AddDataMatrixMobile. A false
		// result from either sends nothing and returns MPOS_FAIL.
		if (isPosPrinter) {
			ret = barObj.AddDataMatrixPOS(Data, cols);
		} else {
			ret = barObj.AddDataMatrixMobile(Data, cols);
		}

		if (ret) {
			return inputData(barObj.PopAll());
		} else {
			resultCode = BixolonConst.MPOS_FAIL;
			return resultCode;
		}
	}
	
	public long checkPrinterStatus() {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// A transaction or page mode blocks the query with its own already-in code, and the port
		// is left untouched.
		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return resultCode;
		}

	 	if (isPageMode()) {
	 		resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return resultCode;
	 	}
	 	
		// Stays MPOS_FAIL if the write fails or four reply bytes do not arrive before
		// READ_TIMEOUT.
		resultCode = BixolonConst.MPOS_FAIL;		
		byte[] pRealtimeStatusCommand = {0x10,0x04,0x01,0x10,0x04,0x02,0x10,0x04,0x03,0x10,0x04,0x04};

		// In Bgate mode the request is wrapped with deviceId and 0 so that a reply is waited for.
		if(isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, pRealtimeStatusCommand, pRealtimeStatusCommand.length);
			pRealtimeStatusCommand = bgateEmul.PopAll();
		}

		// Direct read stays on until the reset after the loop; every path after this line reaches
		// that reset.
		printerControl.setDirectRead(true);
		if(0L == printerControl.write(pRealtimeStatusCommand)) {
			byte[] buffer = null;
			BXLQueue bxlQueue = new BXLQueue();

			long sTime = System.currentTimeMillis();
			long eTime;
			do {
				// Each read waits up to 1000 ms. The loop ends when four bytes are queued or
				// READ_TIMEOUT ms have passed since the start.
				buffer = printerControl.getReadData(1000);
				if (buffer != null && buffer.length > 0) {
					bxlQueue.pushBack(buffer);
				}

				// One status byte for each of the four real-time requests
				if((bxlQueue.size() == 4)) {
					buffer = bxlQueue.popAll();
					// statusProcess rewrites the cover, cutter, paper, battery, drawer and
					// possibly offline fields from the four bytes.
					statusProcess(buffer);
					resultCode = BixolonConst.MPOS_STATUS_NORMAL;
					// Only the first matching condition is reported. With the cover open and the
					// paper empty, the result is the cover-open code; battery low shows only when
					// nothing else is wrong.
					if (isCoverOpen) {
						resultCode = BixolonConst.MPOS_STATUS_PRINTER_COVEROPEN;
					} else if (isPaperEmpty) {
						resultCode = BixolonConst.MPOS_STATUS_PRINTER_PAPEREMPTY;
					} else if (isOffline || isCutterError) {
						resultCode = BixolonConst.MPOS_STATUS_PRINTER_ERROR;
					} else if (isPaperNearend) {
						resultCode = BixolonConst.MPOS_STATUS_PRINTER_PAPER_NEAREND;
					} else if (batteryStatus == BixolonConst.MPOS_STATUS_BATT_LOW) {
						resultCode = BixolonConst.MPOS_STATUS_BATT_LOW;
					}
					// The event fires for every decoded result, including the normal one.
					eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, (int)resultCode));

					// A drawer event fires only when the printer is normal and the drawer state
					// differs from the last decode.
					if(resultCode == BixolonConst.MPOS_STATUS_NORMAL) {
						if(oldDrawerState != drawerStatus) {
							eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, (int)drawerStatus));
						}
					}
					// The state is saved even when an error suppressed the drawer event, so a
					// change seen during an error is never reported later.
					oldDrawerState = drawerStatus;
					break;
				}

				eTime = System.currentTimeMillis();
			}while((eTime - sTime) < READ_TIMEOUT);
		}
		printerControl.setDirectRead(false);
		return resultCode;
	}
	
	public long asbEnable(boolean enable) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// The builder makes the enable or disable command, and printerControl records the mode for
		// deviceId before the bytes are sent.
		escPosEmul.AddGSa_AutoStatusBack(enable);

		printerControl.setAsbMode(enable, deviceId);
		return inputData(escPosEmul.PopAll());
	}
	
	public long openDrawer(int pinNumber) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		// Only the two drawer-pin constants are accepted; the chosen pin and two 0xFF timing
		// values go into the pulse command.
		if (pinNumber == BixolonConst.MPOS_CASHDRAWER_PIN2 || pinNumber == BixolonConst.MPOS_CASHDRAWER_PIN5) {
			EscPosEmul escPosEmul = EscPosEmul.getInstance();
			escPosEmul.BufferClear();
			escPosEmul.AddESCp_GeneratePulse(pinNumber, 0xFF, 0xFF);
			return inputData(escPosEmul.PopAll());
		} else {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
	}
	
	public String getStatisticsData(int type) {
		
		// An empty string is returned when the service is not open or the type is not 0, 2 or 4.
		String statistic = "";
		if (!isOpen()) {
			return statistic;
		}
		
		// The three requests differ only in their last byte. The reply text comes from the
		// inherited stringDirectIO.
		if (type == 0 || type == 2 || type == 4) {
			
			switch(type) {
			case 0:
		        byte[] cmd1 = {0x08,0x0E,0x53,0x23,0x1E,0x01,0x66};
		        statistic = super.stringDirectIO(cmd1);
				break;
			case 2:
		        byte[] cmd2 = {0x08,0x0E,0x53,0x23,0x1E,0x01,0x68};
		        statistic = super.stringDirectIO(cmd2);
				break;
			case 4:
		        byte[] cmd3 = {0x08,0x0E,0x53,0x23,0x1E,0x01,0x63};
		        statistic = super.stringDirectIO(cmd3);
				break;
			default:
				break;
			}
		}

		return statistic;
	}
	
	public long checkBattStatus() {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return resultCode;
		}

	 	if (isPageMode()) {
	 		resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return resultCode;
	 	}
	 	
		// Reset before querying, so a failed write or a missing reply returns 0 instead of a stale
		// level.
		batteryStatus = 0L;
		byte[] command = null;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddGSI_Information((byte)98);
		command = escPosEmul.PopAll();
		
		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
			command = bgateEmul.PopAll();
		}
		
		printerControl.setDirectRead(true);
		if(0L == printerControl.write(command)) {
			byte[] buffer = null;
			BXLQueue bxlQueue = new BXLQueue();
			
			long sTime = System.currentTimeMillis();
			long eTime;
			do {
				buffer = printerControl.getReadData(1000);
				if (buffer != null && buffer.length > 0) {
					bxlQueue.pushBack(buffer);
				}
				
				// The battery reply is taken as complete at four bytes; only the third byte is
				// read.
				if((bxlQueue.size() == 4)) {
					buffer = bxlQueue.popAll();
					// Battery level is sent as an ASCII digit '0' ~ '3'
					byte val = buffer[2];
					// A byte outside 48 to 51 leaves batteryStatus at 0.
					if (val == 48) {
						batteryStatus = BixolonConst.MPOS_STATUS_BATT_FULL;
					}
					if (val == 49) {
						batteryStatus = BixolonConst.MPOS_STATUS_BATT_HIGH;
					}
					if (val == 50) {
						batteryStatus = BixolonConst.MPOS_STATUS_BATT_MID;
					}
					if (val == 51) {
						batteryStatus = BixolonConst.MPOS_STATUS_BATT_LOW;
					}
					LogService.LogD(2, TAG, "BatteryStatus : " + val);
					break;
				}
				
				eTime = System.currentTimeMillis();
			}while((eTime - sTime) < READ_TIMEOUT);
		}
		printerControl.setDirectRead(false);
		
		// The level itself is returned, not resultCode. After the guards, resultCode is left as it
		// was.
		return batteryStatus;
	}

	public String getManufacturer() {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return null;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return null;
		}

		if (isPageMode()) {
			resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return null;
		}

		String manufacturer = null;
		byte[] command = null;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// The request byte is 66; the model, firmware and code page queries below differ only in
		// this byte: 67, 65 and 69.
		escPosEmul.AddGSI_Information((byte) 66);
		command = escPosEmul.PopAll();

		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
			command = bgateEmul.PopAll();
		}

		printerControl.setDirectRead(true);
		if (0L == printerControl.write(command)) {
			// A single read, waiting up to READ_TIMEOUT, must hold the whole framed reply; nothing
			// is collected across reads here.
			byte[] buffer = printerControl.getReadData(READ_TIMEOUT);
			if (isValidResponse(buffer)) {
				// The leading marker byte and the trailing zero are dropped. For example, a reply
				// of 95, 'A', 'B', 0 yields "AB".
				byte[] temp = BXLHelper.Copy(buffer, buffer.length, 1, buffer.length - 2);
				manufacturer = new String(temp);
				LogService.LogD(2, TAG, "Manufacturer : " + manufacturer);
			}
		}
		printerControl.setDirectRead(false);

		// Null means not open, a transaction or page mode, a failed write, or a missing or badly
		// framed reply.
		return manufacturer;
	}
	
	public String getModelName() {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return null;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return null;
		}

	 	if (isPageMode()) {
	 		resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return null;
	 	}
	 	
	 	String modelName = null;
	 	byte[] command = null;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddGSI_Information((byte)67);
		command = escPosEmul.PopAll();
		
		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
			command = bgateEmul.PopAll();
		}
		
		printerControl.setDirectRead(true);
		if(0L == printerControl.write(command)) {
			byte[] buffer = printerControl.getReadData(READ_TIMEOUT);
			if(isValidResponse(buffer)) {
				// Same framing as getManufacturer: the bytes between the first and the last become
				// the model string.
				byte[] temp = BXLHelper.Copy(buffer, buffer.length, 1, buffer.length - 2);
				modelName = new String(temp);
				LogService.LogD(2, TAG, "Device name : " + modelName);
			}
		}
		printerControl.setDirectRead(false);
		
		return modelName;
	}

	public String getFirmwareVersion() {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return null;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return null;
		}

	 	if (isPageMode()) {
	 		resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return null;
	 	}
	 	
	 	String firmwareVer = null;
	 	byte[] command = null;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		escPosEmul.AddGSI_Information((byte)65);
		command = escPosEmul.PopAll();
		
		if(isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
			command = bgateEmul.PopAll();
		}
		
		printerControl.setDirectRead(true);
		if(0L == printerControl.write(command)) {
			byte[] buffer = printerControl.getReadData(READ_TIMEOUT);
			if(isValidResponse(buffer)) {
				// The firmware reply is trimmed the same way, and null is returned on any failure.
				byte[] temp = BXLHelper.Copy(buffer, buffer.length, 1, buffer.length - 2);
				firmwareVer = new String(temp);
				LogService.LogD(2, TAG, "Firmware version : " + firmwareVer);
			}
		}
		printerControl.setDirectRead(false);	
		
		return firmwareVer;
	}	
	
	public long displayString(String str, int codepage, int international_code, int line) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		// The display line must be 1 to 4; the cursor is then placed at column 1 of that line.
		if (line < 1 || line > 4) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		DisplayEmul displayEmul = DisplayEmul.getInstance();
		displayEmul.BufferClear();
		displayEmul.AddUSDollar_MoveCursorPos((byte)1, (byte)line);
		super.setInternationalCharacterset(internationalCharacterset);
		// The caller's international_code is sent, while the superclass call above stores the
		// already-current field value.
		displayEmul.AddESCR_InternationalCharSet((byte)international_code);

		// The text is converted with the codepage argument, not with the stored textEncoding. If
		// conversion yields nothing, only the cursor and character-set commands are sent.
		byte[] baBuf = BXLCharacterset.GetEncodingText(str, str.length(), codepage, (byte)'?');
		if (baBuf != null && baBuf.length > 0) {
			displayEmul.PushBack(baBuf, baBuf.length);
		}
		
		return inputData(displayEmul.PopAll());
	}
	
	public long clearScreen() {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		DisplayEmul displayEmul = DisplayEmul.getInstance();
		displayEmul.BufferClear();
		// The display is cleared with its form-feed command; the printer's paper state is not
		// involved.
		displayEmul.AddFF_ClearScreen();
		return inputData(displayEmul.PopAll());
	}
	
	public long storeImageFile(String filename, int width, int imageNumber) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (filename == null || filename.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		// No dithering, threshold 127 and brightness 50 are fixed. The height default of 300 is
		// replaced per model below.
		int dit = 0;
		int threshold = 127;
		int brightness = 50;
		int height = 300;
		// "2000K" has to be tested before "2000", because the plain "2000" test would also match
		// it. The tests use the name cached at open, as displayImage does.
		if (this.devName.contains("2000K")){
			height = 160;
		}
		else if (this.devName.contains("2000") && !this.devName.contains("2000K")){
			height = 240;
		}
		else if (this.devName.contains("3000")){
			height = 160;
		}
		
		Bitmap bitmap = null;
		// Any open or decode error is printed and swallowed, leaving bitmap null so that Load
		// decides the outcome.
		try{
			File f = new File(filename);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try (FileInputStream in = new FileInputStream(f)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// A positive width rescales the height to keep the aspect ratio. A 400 by 300 image stored
		// at width 200 gets height 200 * 300 / 400 = 150.
		if (width > 0 && bitmap != null){
			height = width * bitmap.getHeight() / bitmap.getWidth();
		}
		
		BCDImage pBcdImage = BCDImage.getInstance();
		pBcdImage.BufferClear();
		if(pBcdImage.Load(bitmap)) {
			// The image slot number, width and computed height go into one store command for the
			// display.
			pBcdImage.MakeESCI(imageNumber, width, height, dit, threshold, brightness);
			if(pBcdImage.BufferSize() > 0) {
				return inputData(pBcdImage.PopAll());
			}
		}
		
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	public long displayImage(int imgNum, int x, int y) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		// The image slot must be 1 to 5, the same range clearImage accepts.
		if (imgNum < 1 || imgNum > 5) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		// Models whose name holds 2000 allow x from 0 to 240 and y from 0 to 64; models with 3000
		// allow 160 and 32. Other names get no coordinate check.
		if (this.devName.contains("2000")){
			if (x < 0 || x > 240) {
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
			}
		} else if(this.devName.contains("3000")){
			if (x < 0 || x > 160) {
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
			}
		}
		if (this.devName.contains("2000")){
			if (y < 0 || y > 64) {
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
			}
		} else if(this.devName.contains("3000")){
			if (y < 0 || y > 32) {
				resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
				return resultCode;
			}
		}
		
		DisplayEmul displayEmul = DisplayEmul.getInstance();
		displayEmul.BufferClear();
		displayEmul.AddESCI_ImageDisplay(imgNum, x, y);
		return inputData(displayEmul.PopAll());
	}
	
	public long storeBase64Image(String base64String, int width, int imageNumber) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		if (base64String == null || base64String.isEmpty()) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}
		
		int dit = 0;
		int thresholdValue = 127;
		int brightness = 50;
		int height = 300;
		// Same model defaults as storeImageFile: 160, 240 or 300, from the name cached at open.
		if (this.devName.contains("2000K")){
			height = 160;
		}
		else if (this.devName.contains("2000") && !this.devName.contains("2000K")){
			height = 240;
		}
		else if (this.devName.contains("3000")){
			height = 160;
		}
		
		Bitmap bitmap = null;
		try{
			// Base64.DEFAULT is used; malformed input throws IllegalArgumentException, which the
			// catch below turns into a null bitmap.
			byte[] bytePlainOrg = Base64.decode(base64String, Base64.DEFAULT);
			ByteArrayInputStream inStream = new ByteArrayInputStream(bytePlainOrg);
			bitmap = BitmapFactory.decodeStream(inStream);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Same scaling as storeImageFile; a width of 0 keeps the model default height.
		if (width > 0 && bitmap != null){
			height = width * bitmap.getHeight() / bitmap.getWidth();
		}
		
		BCDImage pBcdImage = BCDImage.getInstance();
		pBcdImage.BufferClear();
		if(pBcdImage.Load(bitmap)) {
			pBcdImage.MakeESCI(imageNumber, width, height, dit, thresholdValue, brightness);
			if(pBcdImage.BufferSize() > 0) {
				return inputData(pBcdImage.PopAll());
			}
		}
		
		resultCode = BixolonConst.MPOS_FAIL;
		return resultCode;
	}
	
	public long clearImage(int imgNum) {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}

		if (imgNum < 1 || imgNum > 5) {
			resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
			return resultCode;
		}

		DisplayEmul displayEmul = DisplayEmul.getInstance();
		displayEmul.BufferClear();
		displayEmul.AddESCI_ImageClear(imgNum);
		return inputData(displayEmul.PopAll());
	}
	
	public long showCursor(int show) {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return resultCode;
		}
		
		DisplayEmul displayEmul = DisplayEmul.getInstance();
		displayEmul.BufferClear();
		// The show value is cast to a byte without a range check.
		displayEmul.AddUSC_CursorState((byte)show);
		return inputData(displayEmul.PopAll());
	}
	
	public String getCodePage() {
		
		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return null;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return null;
		}

	 	if (isPageMode()) {
	 		resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return null;
	 	}
	 	
	 	String codePage = null;
	 	byte[] command = null;
		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// The request byte is 69, and the framed reply is trimmed like the other information
		// queries.
		escPosEmul.AddGSI_Information((byte)69);
		command = escPosEmul.PopAll();
		
		if(isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
			command = bgateEmul.PopAll();
		}
		
		printerControl.setDirectRead(true);
		if(0L == printerControl.write(command)) {
			byte[] buffer = printerControl.getReadData(READ_TIMEOUT);
			if(isValidResponse(buffer)) {
				byte[] temp = BXLHelper.Copy(buffer, buffer.length, 1, buffer.length - 2);
				codePage = new String(temp);
				LogService.LogD(2, TAG, "CodePage : " + codePage);
			}
		}
		printerControl.setDirectRead(false);	
		
		return codePage;
	}

	/**
	 * Called only from openService. It returns false on any guard, on a failed write, or when
	 * eleven bytes do not arrive before READ_TIMEOUT.
	 */
	private boolean getBluetoothMso() {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return false;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return false;
		}

		if (isPageMode()) {
			resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return false;
		}

		boolean result = false;
		byte[] cmdDeviceInfo = {0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x50};

		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, cmdDeviceInfo, cmdDeviceInfo.length);
			cmdDeviceInfo = bgateEmul.PopAll();
		}

		printerControl.setDirectRead(true);
		if (0L == printerControl.write(cmdDeviceInfo)) {
			byte[] buffer = null;
			BXLQueue bxlQueue = new BXLQueue();

			long sTime = System.currentTimeMillis();
			long eTime;
			do {
				buffer = printerControl.getReadData(1000);
				if (buffer != null && buffer.length > 0) {
					bxlQueue.pushBack(buffer);
				}

				// The reply is taken as complete at exactly eleven bytes.
				if ((bxlQueue.size() == 11)) {
					buffer = bxlQueue.popAll();
					// The eighth byte is compared with 0x30; only a match enables the slower
					// Bluetooth limits in openService.
					result = (buffer[7] & 0xFF) == 0x30;
					LogService.LogD(2, TAG, "is BT-MSO : " + result);
					break;
				}

				eTime = System.currentTimeMillis();
			}while ((eTime - sTime) < READ_TIMEOUT);
		}
		printerControl.setDirectRead(false);

		return result;
	}

	/**
	 * Returns only the value last stored by setAutoStatusBack; asbEnable never updates this field.
	 */
	public long getAutoStatusBack() {
		return autoStatusBack;
	}

	public void setAutoStatusBack(long nASBStatus) {
		// Only stores the value; nothing is sent to the printer.
		this.autoStatusBack = nASBStatus;
	}

	public int getPrintBufferSize() {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return -1;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return -1;
		}

		if (isPageMode()) {
			resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return -1;
		}

		// -1 is returned for the guard cases, a failed write, or a reply shorter than 9 bytes.
		int bufferSize = -1;

		resultCode = BixolonConst.MPOS_FAIL;
		byte[] pRemainBufferCommand = {0x10, 0x1D, 0x7F, 0x02};

		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, pRemainBufferCommand, pRemainBufferCommand.length);
			pRemainBufferCommand = bgateEmul.PopAll();
		}

		printerControl.setDirectRead(true);
		if (0L == printerControl.write(pRemainBufferCommand)) {

			byte[] read = printerControl.getReadData(READ_TIMEOUT);

			// Direct read is switched off before this early return as well, so the port never
			// stays in direct-read mode.
			if (read == null || read.length < 9) {
				printerControl.setDirectRead(false);
				return bufferSize;
			}

			// Remaining size is sent as six ASCII digits
			bufferSize = (read[2] - '0') * 100000;
			bufferSize += (read[3] - '0') * 10000;
			bufferSize += (read[4] - '0') * 1000;
			bufferSize += (read[5] - '0') * 100;
			bufferSize += (read[6] - '0') * 10;
			bufferSize += (read[7] - '0');

			resultCode = BixolonConst.MPOS_SUCCESS;
		}

		printerControl.setDirectRead(false);

		return bufferSize;
	}

	public int clearPrintBuffer () {

		if (!isOpen()) {
			resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
			return -1;
		}

		if (isTransaction()) {
			resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
			return -1;
		}

		if (isPageMode()) {
			resultCode = BixolonConst.MPOS_PAGEMODE_ALREADY_IN;
			return -1;
		}

		int result = -1;
		resultCode = BixolonConst.MPOS_FAIL;
		byte[] pClearBufferCommand = {0x10, 0x1D, 0x7F, 0x01};

		if (isBgateMode()) {
			BgateEmul bgateEmul = BgateEmul.getInstance();
			bgateEmul.BufferClear();
			bgateEmul.AddWaitForResponse(deviceId, 0, pClearBufferCommand, pClearBufferCommand.length);
			pClearBufferCommand = bgateEmul.PopAll();
		}

		printerControl.setDirectRead(true);
		if (0L == printerControl.write(pClearBufferCommand)) {

			byte[] read = printerControl.getReadData(READ_TIMEOUT);

			if (read == null || read.length < 4) {
				printerControl.setDirectRead(false);
				return result;
			}

			// The raw third byte is returned, so success returns the character code of '1' (49),
			// not 0 or 1.
			result = read[2];
			resultCode = (result == '1')? BixolonConst.MPOS_SUCCESS : BixolonConst.MPOS_FAIL;
		}

		printerControl.setDirectRead(false);

		return result;
	}

	private boolean isValidResponse(byte[] data) {

		// A valid reply has at least three bytes, starts with 95 and ends with 0. For example, 95,
		// 'X', 0 passes and yields the one-character string "X".
		boolean isValid = (data !=null && data.length > 2);
		if(isValid) {
			isValid = (data[0] == 95 && data[data.length - 1] == 0);
		}
		return isValid;
	}
	
    /**
     * Null input gives null, though printText only calls this with a non-null attribute.
     */
    private byte[] getTextOption(FontAttribute pAttribute) {
		if (pAttribute == null) {
			return null;
		}

		EscPosEmul escPosEmul = EscPosEmul.getInstance();
		escPosEmul.BufferClear();
		// The commands are added in a fixed order: font, size, bold, underline, reverse. Alignment
		// is added last, and only when it is not the default constant.
		escPosEmul.AddESCM_FontSelect((byte)pAttribute.getFontType());
		escPosEmul.AddGSExMark_Size((byte)pAttribute.getFontSize());
		escPosEmul.AddESCE_Emphasized((byte)(pAttribute.isBold() ? 1 : 0));
		escPosEmul.AddESCDash_UnderLinethick((byte)pAttribute.getUnderline());
		escPosEmul.AddGSB_Reverse((byte)(pAttribute.isReverse() ? 1 : 0));
		if (pAttribute.getAlignment() != BixolonConst.MPOS_ALIGNMENT_DEFAULT) {
			escPosEmul.AddESCa_Alignment((byte)pAttribute.getAlignment());
		}

		return escPosEmul.PopAll();
    }
	
    /**
     * Always returns 0; checkPrinterStatus ignores the value and reads the fields it sets.
     */
    private long statusProcess(byte[] bytes) {
		
		// Decodes the four real-time status bytes
		isCoverOpen = (bytes[1] & 0x04) > 0;
		// The cutter error comes from bit 0x08 of the third byte. Paper empty comes from bits 0x60
		// of the fourth byte and near-end from bits 0x0C; either bit of a pair sets its flag.
		isCutterError = (bytes[2] & 0x08) > 0;
		isPaperEmpty = (bytes[3] & 0x60) > 0;
		isPaperNearend = (bytes[3] & 0x0C) > 0;
		// Bit 0x01 of the second byte selects battery low or high, and bit 0x04 of the first byte
		// selects the drawer's high or low state.
		batteryStatus = ((bytes[1] & 0x01) > 0) ? BixolonConst.MPOS_STATUS_BATT_LOW : BixolonConst.MPOS_STATUS_BATT_HIGH;
		drawerStatus = ((bytes[0] & 0x04) > 0) ? BixolonConst.MPOS_STATUS_DRAWER_HIGH : BixolonConst.MPOS_STATUS_DRAWER_LOW;
    	// isOffline is updated from bit 0x08 of the first byte only when bit 0x08 of the second
    	// byte is clear; otherwise the previous value is kept.
    	if ((bytes[1] & 0x08) != 0x08) {
    		isOffline = (bytes[0] & 0x08) > 0;
    	}
		return 0L;
	}
}
