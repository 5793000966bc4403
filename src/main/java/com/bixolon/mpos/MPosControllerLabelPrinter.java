package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bixolon.BixolonConst;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.deviceinfo.XDeviceInfo;
import com.bixolon.commonlib.emul.BgateEmul;
import com.bixolon.commonlib.emul.SLCSEmul;
import com.bixolon.commonlib.emul.image.LabelImage;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.mpos.event.StatusUpdateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class manages label printer controller.
 *
 */
public class MPosControllerLabelPrinter extends MPosControllerDevices {

    /**
     * Debugging tag
     */
    private String TAG = MPosControllerLabelPrinter.class.getSimpleName();

    /**
     * openService passes the reported model name and this list to isValidDevice. Any model that is
     * not accepted is closed again with 1007. A new model must be listed here before it can be
     * opened.
     */
    private String[] devList = {"XT5-", "XT5a-", "XT6-", "XD5-", "XL5-", "XD3-", "XM7", "XM5", "SLP-", "SPP-", "SRP-E770", "SRP-S", "XT3-", "XQ-84", "BD5-", "BT3-", "BT5-", "XD7-"};

    // printer status flags
    private boolean isIdle = true;
    /**
     * Written only by statusProcess and read only by checkPrinterStatus. The values reflect the
     * last parsed status reply and are not reset on close or on a timeout.
     */
    private boolean isCoverOpen = false;
    private boolean isPaperEmpty = false;
    private boolean isCutterJammed = false;
    private boolean isTphOverheat = false;
    private boolean isGapError = false;
    private boolean isRibbonEnd = false;
    private boolean isBuildingLabel = false;
    private boolean isPrintingLabel = false;
    private boolean isPaused = false;
    private boolean isRFIDError = false;

    /**
     * These are the defaults used by the no-argument openService: device id 1 and timeout 5.
     * textEncoding starts at 437, the code page that setTextEncoding maps index 0 to.
     */
    public MPosControllerLabelPrinter() {
        // constructor init
        deviceType = BixolonConst.MPOS_DEVICE_LABEL_PRINTER;
        deviceId = BixolonConst.MPOS_DEVICE_LABEL_PRINTER;
        deviceTypeMaxId = LABELPRINTER_END;
        textEncoding = 437;

        printerControl = null;

        resultCode = BixolonConst.MPOS_SUCCESS;
        interfaceType = 0;
        commandMode = 0;
        transactionMode = 0;
        timeout = 5;
        address = "";
        port = DEFAULT_PORT;
    }

    /**
     * Opens communication with the device using default device id, default timeout.
     *
     * @param context Calling application context
     * @return result code
     */
    @Override
    public long openService(Context context) {
        // Uses the deviceId and timeout fields, which are 1 and 5 from the constructor unless
        // changed.
        return openService(deviceId, timeout, context);
    }

    /**
     * Opens communication with the device.
     * If the device supports more than one ID, one of supported IDs should be specified.
     *
     * @param openDeviceId      Device ID to open.
     * @param timeoutMillis     Timeout for finding device.
     * @param applicationContext Application context
     * @return Result code
     */
    @Override
    public long openService(int openDeviceId, int timeoutMillis, Context applicationContext) {
        // In Bgate mode the device id is placed in every AddWaitForResponse wrapper and must lie
        // in 1..deviceTypeMaxId (LABELPRINTER_END). Anything else is rejected with 1004 before
        // super.openService runs.
        if (isBgateMode() && (openDeviceId < 1 || openDeviceId > deviceTypeMaxId)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        // Any nonzero result from the base open is returned unchanged, and none of the
        // label-printer setup below runs.
        resultCode = super.openService(openDeviceId, timeoutMillis, applicationContext);
        if (resultCode != BixolonConst.MPOS_SUCCESS) {
            return resultCode;
        }

        // The buffer-clear command goes out before the model query. Its result is not checked, so
        // a failure here does not stop the open.
        printerInitialize();

        devName = getModelName();

        // devName still holds the raw reply, including CR LF, at this point. An unsupported model
        // closes the port and reports 1007; the result of closeService is overwritten by that
        // code.
        if (!isValidDevice(devName, devList)) {
            LogService.LogE(1, TAG, "Not supported device : " + devName);
            closeService(0);
            resultCode = BixolonConst.MPOS_FAIL_NO_DEVICE;
            return resultCode;
        }

        isPos = false;

        // Status event 2001 fires only on a successful open; every failure path returns before it.
        eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, BixolonConst.MPOS_PRINTER_ONLINE));

        return resultCode;
    }

    /**
     * Closes the communication with the device.
     *
     * @param timeoutMillis Timeout to release resources
     * @return Result code
     */
    @Override
    public long closeService(int timeoutMillis) {
        // The model-name query doubles as a liveness check. If the port is not open, this returns
        // 1007 and super.closeService is not called; an open port is closed even when a
        // transaction is active or the printer does not answer.
        String ret = getModelName();
        if(ret == null && !isOpen()){
            resultCode = BixolonConst.MPOS_FAIL_NO_DEVICE;
            return resultCode;
        }

        resultCode = super.closeService(timeoutMillis);

        return resultCode;
    }

    /**
     * Sets the printer character set
     *
     * @param pageCode Code page
     * @param internationalCharSet International character set
     * @return Result code
     */
    public long setCharacterset(int pageCode, int internationalCharSet) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // setTextEncoding receives the index and maps it to a code page, but AddCharacterSet below
        // still receives the unmapped pageCode. Later text commands whose font letter has no fixed
        // code page use the stored encoding (see getTextEncoding).
        setTextEncoding(pageCode);

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        // Every command method follows the same sequence on the SLCSEmul instance: BufferClear,
        // one Add call, PopAll, then inputData. Clearing first means only this call's bytes are
        // popped and sent.
        slcsEmul.BufferClear();
        slcsEmul.AddCharacterSet(internationalCharSet, pageCode);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the text encoding (code page). The supported character set may differ by printer model.
     *
     * @param pageCode Text encoding for printing data
     * Refer to the Text encoding
     * @return Result code
     */
    @Override
    public long setTextEncoding(int pageCode) {
        // Indices 0..22 are translated to code-page numbers; for example, 6 becomes 1252 and 16
        // becomes 1251. Any other value is forwarded to the base class as it is, so a code-page
        // number such as 1252 can also be passed directly.
        switch (pageCode) {
            case 0:
                pageCode = 437;
                break;
            case 1:
                pageCode = 850;
                break;
            case 2:
                pageCode = 852;
                break;
            case 3:
                pageCode = 860;
                break;
            case 4:
                pageCode = 863;
                break;
            case 5:
                pageCode = 865;
                break;
            case 6:
                pageCode = 1252;
                break;
            case 7:
                pageCode = BixolonConst.MPOS_CODEPAGE_CP865_1252;
                break;
            case 8:
                pageCode = 857;
                break;
            case 9:
                pageCode = 737;
                break;
            case 10:
                pageCode = 1250;
                break;
            case 11:
                pageCode = 1253;
                break;
            case 12:
                pageCode = 1254;
                break;
            case 13:
                pageCode = 855;
                break;
            case 14:
                pageCode = 862;
                break;
            case 15:
                pageCode = 866;
                break;
            case 16:
                pageCode = 1251;
                break;
            case 17:
                pageCode = 1255;
                break;
            case 18:
                pageCode = 928;
                break;
            case 19:
                pageCode = 864;
                break;
            case 20:
                pageCode = 775;
                break;
            case 21:
                pageCode = 1257;
                break;
            case 22:
                pageCode = 858;
                break;
        }

        return super.setTextEncoding(pageCode);
    }

    /**
     * Certain font letters force a fixed code page regardless of the current setting: 'B'/'n' give
     * 950, 'G'/'m' give 936, 'J'/'j' give 932, and 'K' and 'a'..'f' give 949. Every other letter
     * uses the encoding last set through setTextEncoding.
     */
    private int getTextEncoding(char font) {
        int encoding = textEncoding;

        switch (font) {
            case 'B':
            case 'n':
                encoding = BixolonConst.MPOS_CODEPAGE_BIG5;
                break;
            case 'G':
            case 'm':
                encoding = BixolonConst.MPOS_CODEPAGE_GB2312;
                break;
            case 'J':
            case 'j':
                encoding = BixolonConst.MPOS_CODEPAGE_SHIFTJIS;
                break;
            case 'K':
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
                encoding = BixolonConst.MPOS_CODEPAGE_KSC5601;
                break;
        }
        return encoding;
    }

    /**
     * Gets printer status.
     *
     * @return Printer status
     */
    public long checkPrinterStatus() {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        if (isTransaction()) {
            resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
            return resultCode;
        }

        // Preset to 1000 so that a failed write, or a status reply that never completes within
        // READ_TIMEOUT, returns 1000. Only a parsed reply replaces it with a value from 0 to 10.
        resultCode = BixolonConst.MPOS_FAIL;

        byte[] command = null;

        // Printer command
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddCheckStatus(1);
        command = slcsEmul.PopAll();

        // Bgate command
        if (isBgateMode()) {
            // In Bgate mode the SLCS bytes are wrapped by AddWaitForResponse with deviceId and the
            // full command length before they are written.
            BgateEmul bgateEmul = BgateEmul.getInstance();
            bgateEmul.BufferClear();
            bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
            command = bgateEmul.PopAll();
        }

        // Direct reading is switched on only for this query and is reset below once the write and
        // read are done. Any new early return added between here and that reset must also switch
        // it off.
        printerControl.setDirectRead(true);

        if (0L == printerControl.write(command)) {
            byte[] buffer = null;

            BXLQueue bxlQueue = new BXLQueue();

            long sTime = System.currentTimeMillis();
            long eTime;

            // Each pass calls getReadData(1000) and keeps any non-empty chunk. sTime is taken
            // once, so READ_TIMEOUT bounds the whole wait measured from before the first read, not
            // each read. eTime is only updated on a miss, which is the only path that reaches the
            // loop condition.
            do {
                buffer = printerControl.getReadData(1000);
                if (buffer != null && buffer.length > 0) {
                    bxlQueue.pushBack(buffer);
                }

                // The reply is consumed once the queue reports a size of exactly 2, which matches
                // the two bytes statusProcess reads.
                if (bxlQueue.size() == 2) {
                    buffer = bxlQueue.popAll();
                    statusProcess(buffer);

                    resultCode = BixolonConst.MPOS_LABEL_STATUS_IDLE;

                    // Only one code is reported even when several flags are set, and this chain
                    // fixes the precedence. Cover open (2) beats paper empty (1), which beats
                    // cutter jam (3), and so on down to RFID error (10). With data[0] = 0xC0 the
                    // result is 2, not 1. Reordering the branches changes what callers see when
                    // faults combine. isIdle plays no part in the result.
                    if (isCoverOpen) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_COVEROPEN;
                    } else if (isPaperEmpty) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY;
                    } else if (isCutterJammed) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED;
                    } else if (isTphOverheat) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT;
                    } else if (isGapError) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_GAP_ERROR;
                    } else if (isRibbonEnd) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_RIBBON_END;
                    } else if (isBuildingLabel) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED;
                    } else if (isPrintingLabel) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL;
                    } else if (isPaused) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED;
                    } else if (isRFIDError) {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_PRINTER_RFID_ERROR;
                    } else {
                        resultCode = BixolonConst.MPOS_LABEL_STATUS_IDLE;
                    }

                    // The event carries the same code as the return value. It fires only after a
                    // reply was parsed; a timeout fires nothing.
                    eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(this, (int)resultCode));
                    break;
                } else {
                    eTime = System.currentTimeMillis();
                }
            } while ((eTime - sTime) < READ_TIMEOUT);
        }
        printerControl.setDirectRead(false);

        return resultCode;
    }

    /**
     * Prints the content of image buffer to the paper.
     *
     * @param numberOfCopies Number of copies to print
     * @return Result code
     */
    public long printBuffer(int numberOfCopies) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Zero or negative copies return 1004; any positive count goes to AddPrints unchanged.
        if (numberOfCopies <= 0) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddPrints(1, numberOfCopies);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Prints raw data that is passed to the printer directly.
     *
     * @param rawData Raw data to print
     * @return Result code
     */
    public long printRawData(byte[] rawData) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // The bytes are passed to inputData untouched, and no SLCS builder is involved.
        if ((rawData == null) || (rawData.length == 0)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        resultCode = inputData(rawData);

        return resultCode;
    }

    /**
     * Draws text using device font
     *
     * @param data Printing data (text)
     * @param xCoordinate X-coordinate of the text to be printed
     * @param yCoordinate Y-coordinate of the text to be printed
     * @param font Font selection. Refer to the Device font selection of SLCS manual.
     * @param widthMagnification Character width magnification ratio (1 ~ 4)
     * @param heightMagnification Character height magnification ratio (1 ~ 4)
     * @param rightSpace Right space width (between characters)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @param bInverse Inverse print
     * @param bBold Bold printing
     * @param bRightToLeft Right-to-Left option; the line alignment is ignored when set
     * @param lineAlignment Line alignment: 0 or 1
     * @return Result code
     */
    public long drawTextDeviceFont(String data, int xCoordinate, int yCoordinate, char font, int widthMagnification, int heightMagnification, int rightSpace, int rotation, boolean bInverse, boolean bBold, boolean bRightToLeft, int lineAlignment) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        // data must be non-empty, both magnifications must be 1..4, and rotation 0..3. Coordinates
        // and rightSpace are passed on as given.
        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((widthMagnification < 1) || (widthMagnification > 4)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((heightMagnification < 1) || (heightMagnification > 4)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((rotation < 0) || (rotation > 3)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        int pageCode = getTextEncoding(font);

        byte baseFont = 70;

        // Right-to-left takes precedence. When bRightToLeft is true, lineAlignment is ignored and
        // not validated, so any value passes. Otherwise only 0 and 1 are accepted, and anything
        // else returns 1004.
        if (bRightToLeft) {
            baseFont = 82;
        } else {
            // Line alignment
            if (lineAlignment == 1) {
                baseFont = 76;
            } else if (lineAlignment == 0) {
                baseFont = 70;
            } else {
                return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            }
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        // rightSpace is sent as its decimal text, so 3 becomes "3". The inverse and bold flags
        // each become one of two fixed bytes. The font char is narrowed to a byte, so a char above
        // 255 loses its high bits.
        slcsEmul.AddDeviceFont(xCoordinate, yCoordinate, (byte) font, widthMagnification, heightMagnification, Integer.toString(rightSpace),
                rotation,
                (byte) (bInverse ? 82 : 78),
                (byte) (bBold ? 66 : 78),
                baseFont, data, pageCode);

        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws text using vector font
     *
     * @param data Printing data (text)
     * @param xCoordinate X-coordinate of the text to be printed
     * @param yCoordinate Y-coordinate of the text to be printed
     * @param font Font selection. A ~ Z or 1 ~ 8. Refer to the Bitmap font and Vector font selection
     * @param width Width of each character (Width should be less than the same for the height of the character. (Width <= Height))
     * @param height Height of each character
     * @param rightSpace Right (between-character) space width value
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @param bInverse Inverse print
     * @param bBold Bold printing
     * @param bItalic Italic setting
     * @param bRightToLeft Right-to-Left option
     * @param lineAlignment Line alignment: 0 - Left, 1 - Right, 2 - Center
     * @return Result code
     */
    public long drawTextVectorFont(String data, int xCoordinate, int yCoordinate, char font, int width, int height, int rightSpace, int rotation, boolean bInverse, boolean bBold, boolean bItalic, boolean bRightToLeft, int lineAlignment) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((rotation < 0) || (rotation > 3)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Unlike drawTextDeviceFont, alignment values other than 1 and 2 are not rejected; they
        // keep the default byte set here. width and height are passed on as given.
        byte baseFont = 76;

        if (lineAlignment == BixolonConst.MPOS_LABEL_ALIGNMENT_RIGHT){
            baseFont = 82;
        }

        if (lineAlignment == BixolonConst.MPOS_LABEL_ALIGNMENT_CENTER){
            baseFont = 67;
        }

        int pageCode = getTextEncoding(font);

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        // The argument order differs from AddDeviceFont: bold comes before inverse here, then
        // italic. Right-to-left is passed as a separate 1 or 0 rather than replacing the alignment
        // byte.
        slcsEmul.AddVectorFont(xCoordinate, yCoordinate, (byte) font, width, height, Integer.toString(rightSpace),
                (byte) (bBold ? 66 : 78),
                (byte) (bInverse ? 82 : 78),
                (byte) (bItalic ? 73 : 78),
                rotation, baseFont,
                (byte) (bRightToLeft ? 1 : 0), data, pageCode);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a 1D barcode
     *
     * @param data Printing 1D barcode data
     * @param xCoordinate X-coordinate of the 1D barcode to be printed
     * @param yCoordinate Y-coordinate of the 1D barcode to be printed
     * @param barcodeType 1D barcode type. Refer to the 1D Barcode symbology types
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param hriPosition Human readable characters' position (0 ~ 8)
     * @param widthOfQuietZone Quiet zone width value
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcode1D(String data, int xCoordinate, int yCoordinate, int barcodeType, int widthOfNarrowBar, int widthOfWideBar,
                              int heightOfBarcode, int hriPosition, int widthOfQuietZone, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Only data and hriPosition are validated; barcodeType, the bar widths, height and
        // rotation go out as given. Add1DBarcode takes rotation before hriPosition, the reverse of
        // this method's parameter order.
        if ((hriPosition < 0) || (hriPosition > 8)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.Add1DBarcode(xCoordinate, yCoordinate, barcodeType, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, rotation, hriPosition, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a MaxiCode
     *
     * @param data Printing MaxiCode data
     * @param xCoordinate X-coordinate of the MaxiCode to be printed
     * @param yCoordinate Y-coordinate of the MaxiCode to be printed
     * @param typeOfMaxiCode MaxiCode type (0, 2, 3, 4)
     * @return Result code
     */
    public long drawBarcodeMaxiCode(String data, int xCoordinate, int yCoordinate, int typeOfMaxiCode) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Type 1 is rejected; only 0, 2, 3 and 4 pass.
        if (typeOfMaxiCode != 0 && typeOfMaxiCode != 2 && typeOfMaxiCode != 3 && typeOfMaxiCode != 4) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddMaxiCode(xCoordinate, yCoordinate, typeOfMaxiCode, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a PDF417 barcode
     *
     * @param data Printing PDF417 barcode data
     * @param xCoordinate X-coordinate of the PDF417 barcode to be printed
     * @param yCoordinate Y-coordinate of the PDF417 barcode to be printed
     * @param row Number of the rows (3-90)
     * @param column Number of the columns (3-30)
     * @param ECCSecurityLevel Error correction level (0-8)
     * @param dataCompression Data compression: 0 - auto, 1 - text,  2 - binary
     * @param bHumanReadableText Human readable text
     * @param startingPoint Starting point of the printing barcode: 0 - Upper-Left, 1 - Downward Left
     * @param horizontalModuleSize Horizontal module size (1-10)
     * @param verticalModuleSize Vertical module size (1-10)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degree, 2 - Rotate 180 degree, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodePDF417(String data, int xCoordinate, int yCoordinate, int row, int column, int ECCSecurityLevel, int dataCompression,
                                  boolean bHumanReadableText, int startingPoint, int horizontalModuleSize, int verticalModuleSize, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((ECCSecurityLevel < 0) || (ECCSecurityLevel > 8)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((dataCompression < 0) || (dataCompression > 2)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // An out-of-range starting point is replaced with 1 instead of being rejected. row,
        // column, the module sizes and rotation are passed on as given.
        if ((startingPoint != 0) && (startingPoint != 1)) {
            startingPoint = 1;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddPDF417(xCoordinate, yCoordinate, row, column, ECCSecurityLevel, dataCompression, bHumanReadableText, startingPoint, horizontalModuleSize, verticalModuleSize, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a QR code
     *
     * @param data Printing QR code data
     * @param xCoordinate X-coordinate of the QR code to be printed
     * @param yCoordinate Y-coordinate of the QR code to be printed
     * @param horizontalModuleSize Module size (1~9)
     * @param typeOfQRCode QR code type (1 or 2)
     * @param eccLevel Error correction level (0~3)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeQRCode(String data, int xCoordinate, int yCoordinate, int horizontalModuleSize, int typeOfQRCode, int eccLevel, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((horizontalModuleSize < 1) || (horizontalModuleSize > 9)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // eccLevel and rotation are passed on as given. AddQRCode takes the type and ECC level
        // before the module size.
        if ((typeOfQRCode != BixolonConst.MPOS_LABEL_QRCODE_MODEL_1) && (typeOfQRCode != BixolonConst.MPOS_LABEL_QRCODE_MODEL_2)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddQRCode(xCoordinate, yCoordinate, typeOfQRCode, eccLevel, horizontalModuleSize, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a Data matrix
     *
     * @param data Printing Data matrix data
     * @param xCoordinate X-coordinate of the Data matrix to be printed
     * @param yCoordinate Y-coordinate of the Data matrix to be printed
     * @param moduleSize Data matrix cell size (0 - Automatic, 1~10)
     * @param bInvertData Invert data
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeDataMatrix(String data, int xCoordinate, int yCoordinate, int moduleSize, boolean bInvertData, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddDataMatrix(xCoordinate, yCoordinate, moduleSize, bInvertData, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws an Aztec
     * For more information on AZTEC please refer to ISO/IEC 24778
     *
     * @param data Printing Aztec data
     * @param xCoordinate X-coordinate of the Aztec to be printed
     * @param yCoordinate Y-coordinate of the Aztec to be printed
     * @param moduleWidth Module width (1~10)
     * @param bUseFLG enable to use Extended Channel Interpretation (ECI) enable = true, disable = false
     * @param ECCLevel Error correction level
     * @param bAztecRunesSymbol Aztec runes symbol
     * @param numberOfCharInOptionalID Number of characters in the Optional ID Field(1~26)
     * @param optionalID Optional ID Field data (1 ~ 24 characters)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeAztec(String data, int xCoordinate, int yCoordinate, int moduleWidth, boolean bUseFLG, int ECCLevel,
                                 boolean bAztecRunesSymbol, int numberOfCharInOptionalID, String optionalID, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((moduleWidth < 1) || (moduleWidth > 10)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((numberOfCharInOptionalID < 1) || (numberOfCharInOptionalID > 26)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // optionalID must be 1 to 24 characters, while numberOfCharInOptionalID may be 1 to 26.
        // The two are checked independently.
        if ((optionalID == null) || (optionalID.isEmpty()) || (optionalID.length() > 24)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddAztec(xCoordinate, yCoordinate, moduleWidth, bUseFLG, ECCLevel, bAztecRunesSymbol, numberOfCharInOptionalID, optionalID, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a Code49
     *
     * @param data Printing Code49 data
     * @param xCoordinate X-coordinate of the Code49 to be printed
     * @param yCoordinate Y-coordinate of the Code49 to be printed
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param hriPosition Human readable characters' position
     * @param initialMode Code 49 initial mode
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeCode49(String data, int xCoordinate, int yCoordinate, int widthOfNarrowBar, int widthOfWideBar, int heightOfBarcode,
                                  int hriPosition, int initialMode, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddCode49(xCoordinate, yCoordinate, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, hriPosition, initialMode, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a CodaBlock
     *
     * @param data Printing CodaBlock data
     * @param xCoordinate X-coordinate of the CodaBlock to be printed
     * @param yCoordinate Y-coordinate of the CodaBlock to be printed
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param bUseSecurityLevel Enable or disable Security Level
     * @param dataColumns Number of data columns (2 ~ 62)
     * @param codaBlockMode CodaBlock mode (A, E, F)
     * @param selectionValue Selection values depend on the CodaBlock mode. CodaBlock mode: A: 1~18, E, F: 2~4
     * @return Result code
     */
    public long drawBarcodeCodaBlock(String data, int xCoordinate, int yCoordinate, int widthOfNarrowBar, int widthOfWideBar, int heightOfBarcode,
                                     boolean bUseSecurityLevel, int dataColumns, char codaBlockMode, int selectionValue) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((dataColumns < 2) || (dataColumns > 62)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((codaBlockMode != 'A') && (codaBlockMode != 'E') && (codaBlockMode != 'F')) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // The valid selection range depends on the mode: 'A' accepts 1..18, while 'E' and 'F'
        // accept 2..4. For example, 'E' with 10 returns 1004. Mode letters are case-sensitive.
        if ((codaBlockMode == 'A') && ((selectionValue < 1) || (selectionValue > 18))) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((codaBlockMode == 'E' || codaBlockMode == 'F') && ((selectionValue < 2) || (selectionValue > 4))) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddCodaBlock(xCoordinate, yCoordinate, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, bUseSecurityLevel, dataColumns, (byte) codaBlockMode, selectionValue, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a MicroPDF
     *
     * @param data Printing MicroPDF data
     * @param xCoordinate X-coordinate of the MicroPDF to be printed
     * @param yCoordinate Y-coordinate of the MicroPDF to be printed
     * @param widthOfModule Width of the module (2 ~ 8)
     * @param heightOfModule Height of the module (1 ~ 99)
     * @param fileAppendMode Micro PDF417 mode (0 ~ 33)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeMicroPDF(String data, int xCoordinate, int yCoordinate, int widthOfModule, int heightOfModule, int fileAppendMode, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Module width must be 2..8, module height 1..99, and mode 0..33. rotation is passed on as
        // given.
        if ((widthOfModule < 2) || (widthOfModule > 8)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((heightOfModule < 1) || (heightOfModule > 99)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((fileAppendMode < 0) || (fileAppendMode > 33)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddMicroPDF417(xCoordinate, yCoordinate, widthOfModule, heightOfModule, fileAppendMode, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a IMB
     *
     * @param data Printing IMB data
     * @param xCoordinate X-coordinate of the IMB to be printed
     * @param yCoordinate Y-coordinate of the IMB to be printed
     * @param bSetHRI Set HRI
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeIMB(String data, int xCoordinate, int yCoordinate, boolean bSetHRI, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddIMB(xCoordinate, yCoordinate, rotation, bSetHRI, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a MSI
     *
     * @param data Printing MSI data
     * @param xCoordinate X-coordinate of the MSI to be printed
     * @param yCoordinate Y-coordinate of the MSI to be printed
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param checkDigitType Barcode check digit type (0 ~ 3)
     * @param bPrintCheckDigit Set true to print the check digit
     * @param hriPosition Human readable characters' position
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeMSI(String data, int xCoordinate, int yCoordinate, int widthOfNarrowBar, int widthOfWideBar, int heightOfBarcode, int checkDigitType, boolean bPrintCheckDigit, int hriPosition, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Check digit types 0 to 3 are accepted; the bar widths, height and hriPosition are passed
        // on as given.
        if ((checkDigitType < 0) || (checkDigitType > 3)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddMSI(xCoordinate, yCoordinate, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, checkDigitType, bPrintCheckDigit, rotation, hriPosition, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a Plessey
     *
     * @param data Printing Plessey data
     * @param xCoordinate X-coordinate of the Plessey to be printed
     * @param yCoordinate Y-coordinate of the Plessey to be printed
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param bPrintCheckDigit Set true to print the check digit
     * @param hriPosition Human readable characters' position
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodePlessey(String data, int xCoordinate, int yCoordinate, int widthOfNarrowBar, int widthOfWideBar, int heightOfBarcode, boolean bPrintCheckDigit, int hriPosition, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddPlessey(xCoordinate, yCoordinate, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, bPrintCheckDigit, rotation, hriPosition, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a TLC39
     *
     * @param data Printing TLC39 data
     * @param xCoordinate X-coordinate of the TLC39 to be printed
     * @param yCoordinate Y-coordinate of the TLC39 to be printed
     * @param widthOfNarrowBar Width of the narrow bar
     * @param widthOfWideBar Width of the wide bar
     * @param heightOfBarcode Barcode height
     * @param microPDF417RowHeight Micro PDF row height (1 ~ 255)
     * @param microPDF417NarrowWidth Micro PDF narrow width (1 ~ 10)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeTLC39(String data, int xCoordinate, int yCoordinate, int widthOfNarrowBar, int widthOfWideBar, int heightOfBarcode, int microPDF417RowHeight, int microPDF417NarrowWidth, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Row height must be 1..255 and narrow width 1..10. The other bar sizes are passed on as
        // given.
        if ((microPDF417RowHeight < 1) || (microPDF417RowHeight > 255)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((microPDF417NarrowWidth < 1) || (microPDF417NarrowWidth > 10)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddTLC39(xCoordinate, yCoordinate, widthOfNarrowBar, widthOfWideBar, heightOfBarcode, microPDF417RowHeight, microPDF417NarrowWidth, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a RSS
     *
     * @param data Printing RSS data
     * @param xCoordinate X-coordinate of the RSS to be printed
     * @param yCoordinate Y-coordinate of the RSS to be printed
     * @param rssType RSS barcode type (0 ~ 11)
     * @param magnificationFactor Magnification factor (1~10)
     * @param separatorHeight Separator height (1~2)
     * @param barcodeHeight Height of the barcode
     * @param segmentWidth Segment width (0 ~ 22 or Even number)
     * @param rotation Rotation value: 0 - No rotation, 1 - Rotate 90 degrees, 2 - Rotate 180 degrees, 3 - Rotate 270 degrees
     * @return Result code
     */
    public long drawBarcodeRSS(String data, int xCoordinate, int yCoordinate, int rssType, int magnificationFactor, int separatorHeight, int barcodeHeight, int segmentWidth, int rotation) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((data == null) || (data.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // The RSS type must be 0..11, magnification 1..10, and separator height 1 or 2.
        if ((rssType < 0) || (rssType > 11)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((magnificationFactor < 1) || (magnificationFactor > 10)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((separatorHeight != 1) && (separatorHeight != 2)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if (((segmentWidth < 0) || (segmentWidth > 22)) && (segmentWidth % 2) != 0) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();

        slcsEmul.AddRSS(xCoordinate, yCoordinate, rssType, magnificationFactor, separatorHeight, barcodeHeight, segmentWidth, rotation, data);
        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a block (for the square)
     *
     * @param xCoordinate X-coordinate of the first point
     * @param yCoordinate Y-coordinate of the first point
     * @param xEndCoordinate X-coordinate of the second point
     * @param yEndCoordinate Y-coordinate of the second point
     * @param option Option: E, D, S or B; anything else draws an outline
     * @param lineThickness Width of the lines forming the sides of the square
     * @return Result code
     */
    public long drawBlock(int xCoordinate, int yCoordinate, int xEndCoordinate, int yEndCoordinate, String option, int lineThickness) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        // Options are matched exactly and case-sensitively, so "e" or "EE" fall through to the
        // default byte. option must not be null. Each recognised option sends the character code
        // of its letter; for example, 'E' is 69.
        byte opt = 79;
        if (option.equals("E")) {
            opt = 69;
        }
        if (option.equals("D")) {
            opt = 68;
        }
        if (option.equals("S")) {
            opt = 83;
        }
        if (option.equals("B")) {
            opt = 66;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddDrawBlock(xCoordinate, yCoordinate, xEndCoordinate, yEndCoordinate, opt, lineThickness);

        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a circle
     *
     * @param xCoordinate X-coordinate of a rectangle that circumscribes the circle
     * @param yCoordinate Y-coordinate of a rectangle that circumscribes the circle
     * @param lineThickness Circle size (1 ~ 6)
     * @param diameter Multiplier of the circle (1X ~ 4X)
     * @return Result code
     */
    public long drawCircle(int xCoordinate, int yCoordinate, int lineThickness, int diameter) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        // Both values must lie in their documented ranges, thickness 1..6 and multiplier 1..4;
        // coordinates are passed on as given.
        if ((lineThickness < 1) || (lineThickness > 6)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if ((diameter < 1) || (diameter > 4)) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddDrawCircle(xCoordinate, yCoordinate, lineThickness, diameter);

        resultCode = inputData(slcsEmul.PopAll());
        return resultCode;
    }

    /**
     * Draws a graphic image data
     *
     * @param bitmapImage Bitmap image data
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @return Result code
     */
    public long drawImage(Bitmap bitmapImage, int xCoordinate, int yCoordinate, int widthOfPrintingArea) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if (bitmapImage == null) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // This overload fixes brightness at 50 with no dithering. The overload it calls always
        // builds through MakeLC with threshold 128.
        int bright = 50;
        boolean bIsDithering = false;

        return drawImage(bitmapImage, xCoordinate, yCoordinate, widthOfPrintingArea, bright, bIsDithering);
    }

    /**
     * Draws a graphic image data
     *
     * @param bitmapImage Bitmap image data
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param bright The brightness
     * @param bIsDithering Set true to use dithering
     * @return Result code
     */
    public long drawImage(Bitmap bitmapImage, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int bright, boolean bIsDithering) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if (bitmapImage == null) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // If Load fails, or no bytes were built, the method returns 1000 without sending anything.
        LabelImage image = LabelImage.getInstance();
        if (image.Load(bitmapImage)) {
            int mirror = 0;
            int threshold = 128; // 0 - 255
            int dither = bIsDithering ? 1 : 0;

            // make imagebuffer
            image.MakeLC(xCoordinate, yCoordinate, widthOfPrintingArea, dither, mirror, threshold, bright);

            if (image.BufferSize() > 0) {
                resultCode = inputData(image.PopAll());
                return resultCode;
            }
        }

        resultCode = BixolonConst.MPOS_FAIL;
        return resultCode;
    }

    /**
     * Draws a Bitmap image data
     *
     * @param bitmapImage Bitmap image data
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param thresholdOfBlackAndWhite Black and white threshold (0 ~ 255)
     * @param ditheringType Dithering type: 1 or 0 (Reserved)
     * @param compressionType Compression type: 0 - Standard mode, 1 - Compression mode, 2 - Compression limit mode
     * @return Result code
     */
    public long drawImage(Bitmap bitmapImage, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int thresholdOfBlackAndWhite, int ditheringType, int compressionType) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if (bitmapImage == null) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        LabelImage image = LabelImage.getInstance();
        if (image.Load(bitmapImage)) {
            int mirror = 0;
            int bright = 50;

            // make imagebuffer
            if (compressionType == 0) {
                image.MakeLD(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 1) {
                image.MakeLC(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 2) {
                image.MakeLCL(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            }

            if (image.BufferSize() > 0) {
                resultCode = inputData(image.PopAll());
                return resultCode;
            }
        }

        resultCode = BixolonConst.MPOS_FAIL;
        return resultCode;
    }

    /**
     * Draws a image file(.bmp, .png, .jpg etc.)
     *
     * @param sPath Image files(.bmp, .png, .jpg etc.) stored path
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @return Result code
     */
    public long drawImageFile(String sPath, int xCoordinate, int yCoordinate, int widthOfPrintingArea) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((sPath == null) || (sPath.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        int bright = 50;
        boolean bIsDithering = false;

        return drawImageFile(sPath, xCoordinate, yCoordinate, widthOfPrintingArea, bright, bIsDithering);
    }

    /**
     * Draws a image file(.bmp, .png, .jpg etc.)
     *
     * @param sPath Image files(.bmp, .png, .jpg etc.) stored path
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param bright The brightness
     * @param bIsDithering Set true to use dithering
     * @return Result code
     */
    public long drawImageFile(String sPath, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int bright, boolean bIsDithering) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((sPath == null) || (sPath.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        LabelImage image = LabelImage.getInstance();
        if (image.Load(sPath)) {
            int mirror = 0;
            int threshold = 128; // 0 - 255
            int dither = bIsDithering ? 1 : 0;

            // make imagebuffer
            image.MakeLC(xCoordinate, yCoordinate, widthOfPrintingArea, dither, mirror, threshold, bright);

            if (image.BufferSize() > 0) {
                resultCode = inputData(image.PopAll());
                return resultCode;
            }
        }

        resultCode = BixolonConst.MPOS_FAIL;
        return resultCode;
    }

    /**
     * Draws a graphic image file
     *
     * @param sPath Graphic image file path(full path.)
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param thresholdOfBlackAndWhite Black and white threshold (0 ~ 255)
     * @param ditheringType Dithering type: 1 or 0 (Reserved)
     * @param compressionType Compression type: 0 - Standard mode, 1 - Compression mode, 2 - Compression limit mode
     * @return Result code
     */
    public long drawImageFile(String sPath, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int thresholdOfBlackAndWhite, int ditheringType, int compressionType) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((sPath == null) || (sPath.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        LabelImage image = LabelImage.getInstance();
        if (image.Load(sPath)) {
            int mirror = 0;
            int bright = 50;

            // make imagebuffer
            if (compressionType == 0) {
                image.MakeLD(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 1) {
                image.MakeLC(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 2) {
                image.MakeLCL(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            }

            if (image.BufferSize() > 0) {
                resultCode = inputData(image.PopAll());
                return resultCode;
            }
        }

        resultCode = BixolonConst.MPOS_FAIL;
        return resultCode;
    }

    /**
     * Draws a graphic image base64 string
     *
     * @param base64String Graphic image data base64 string(same as android base64 util.)
     * @param xCoordinate X-coordinate of the image to be printed
     * @param yCoordinate Y-coordinate of the image to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param thresholdOfBlackAndWhite Black and white threshold (0~255)
     * @param ditheringType Dithering type (1 or 0)
     * @param compressionType Compression type: 0 - Standard mode, 1 - Compression mode, 2 - Compression limit mode
     * @param bTransparent is transparency enable.
     * @return Result code
     */
    public long drawBase64Image(String base64String, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int thresholdOfBlackAndWhite, int ditheringType, int compressionType, boolean bTransparent) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if ((base64String == null) || (base64String.isEmpty())) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        LabelImage image = LabelImage.getInstance();
        if (image.Load(base64String, bTransparent)) {
            int mirror = 0;
            int bright = 50;

            // make imagebuffer
            if (compressionType == 0) {
                image.MakeLD(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 1) {
                image.MakeLC(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            } else if (compressionType == 2) {
                image.MakeLCL(xCoordinate, yCoordinate, widthOfPrintingArea, ditheringType, mirror, thresholdOfBlackAndWhite, bright);
            }

            if (image.BufferSize() > 0) {
                resultCode = inputData(image.PopAll());
                return resultCode;
            }
        }

        resultCode = BixolonConst.MPOS_FAIL;
        return resultCode;
    }

    /**
     * Draws a PDF page data as bitmap image data.
     *
     * @param pdfUri PDF doc's Uri
     * @param xCoordinate X-coordinate of the PDF page to be printed
     * @param yCoordinate Y-coordinate of the PDF page to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param pageNumber PDF page to print
     * @param thresholdOfBlackAndWhite Black and white threshold (0 ~ 255)
     * @param ditheringType Dithering type: 1 or 0 (Reserved)
     * @param compressionType Compression type: 0 - Standard mode, 1 - Compression mode, 2 - Compression limit mode
     * @return Result code
     */
    public long printPDFFile(Uri pdfUri, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int pageNumber, int thresholdOfBlackAndWhite, int ditheringType, int compressionType) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if (pdfUri == null) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if (pageNumber < 0) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Out-of-range thresholds are replaced with 128 rather than rejected.
        if ((thresholdOfBlackAndWhite < 0) || (thresholdOfBlackAndWhite > 255)) {
            thresholdOfBlackAndWhite = 128;
        }

        // checks pdf's page
        int numberOfPdfPages = getCountPdfPages(pdfUri);
        // getCountPdfPages reports an unreadable document as -1, which this method turns into
        // 1000.
        if (numberOfPdfPages == -1) {
            LogService.LogE(2, TAG, "Invalid PDF pages.");
            resultCode = BixolonConst.MPOS_FAIL;
            return resultCode;
        }

        // check specify pagenumber's range.
        if (pageNumber >= numberOfPdfPages) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        Bitmap bmp = getPdfPage(pdfUri, pageNumber, true);

        if (bmp == null) {
            resultCode = BixolonConst.MPOS_FAIL;
            return resultCode;
        }

        if (drawImage(bmp, xCoordinate, yCoordinate, widthOfPrintingArea, thresholdOfBlackAndWhite, ditheringType, compressionType) != BixolonConst.MPOS_SUCCESS) {
            return resultCode;
        }

        return BixolonConst.MPOS_SUCCESS;
    }

    /**
     * Draws a PDF page data as bitmap image data and prints the buffer.
     *
     * @param pdfUri PDF doc's Uri
     * @param xCoordinate X-coordinate of the PDF page to be printed
     * @param yCoordinate Y-coordinate of the PDF page to be printed
     * @param widthOfPrintingArea Width of the printing area (0~832)
     * @param pageNumber PDF page to print
     * @param thresholdOfBlackAndWhite Black and white threshold (0 ~ 255)
     * @param ditheringType Dithering type: 1 or 0 (Reserved)
     * @param compressionType Compression type: 0 - Standard mode, 1 - Compression mode, 2 - Compression limit mode
     * @return Result code
     */
    public long drawPDFFile(Uri pdfUri, int xCoordinate, int yCoordinate, int widthOfPrintingArea, int pageNumber, int thresholdOfBlackAndWhite, int ditheringType, int compressionType) {
        if (!isOpen()) {
            return resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
        }

        if (pdfUri == null) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        if (pageNumber < 0) {
            return resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
        }

        // Out-of-range thresholds are replaced with 128 rather than rejected.
        if ((thresholdOfBlackAndWhite < 0) || (thresholdOfBlackAndWhite > 255)) {
            thresholdOfBlackAndWhite = 128;
        }

        // checks pdf's page
        int numberOfPdfPages = getCountPdfPages(pdfUri);
        if (numberOfPdfPages == -1) {
            LogService.LogE(2, TAG, "Invalid PDF pages.");
            resultCode = BixolonConst.MPOS_FAIL;
            return resultCode;
        }

        // check specify pagenumber's range.
        if (pageNumber >= numberOfPdfPages) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        Bitmap bmp = getPdfPage(pdfUri, pageNumber, true);

        if (bmp == null) {
            resultCode = BixolonConst.MPOS_FAIL;
            return resultCode;
        }

        if (drawImage(bmp, xCoordinate, yCoordinate, widthOfPrintingArea, thresholdOfBlackAndWhite, ditheringType, compressionType) != BixolonConst.MPOS_SUCCESS) {
            return resultCode;
        }

        return printBuffer(1);
    }

    // Printer Setting API/////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the printing type
     *
     * @param printingType Printing type: d - direct thermal, t - thermal transfer
     * @return One of ResultCode values
     */
    public long setPrintingType(char printingType) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Lowercase only: 'D' or 'T' return 1004.
        if ((printingType != 'd') && (printingType != 't')) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetPrintingType((byte) printingType);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the printing area margin.
     *
     * @param horizontalMargin Horizontal margin (X coordinate)
     * @param verticalMargin Vertical margin (Y coordinate)
     * @return One of ResultCode values
     */
    public long setMargin(int horizontalMargin, int verticalMargin) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        // AddSetMargin takes the vertical margin first, the reverse of this method's parameter
        // order.
        slcsEmul.AddSetMargin(verticalMargin, horizontalMargin);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the back feed option.
     *
     * @param enableBackFeed If true, back feed is enable. If False, disable
     * @param stepQuantity Number of dot lines for back feed
     * @return One of ResultCode values
     */
    public long setBackFeedOption(boolean enableBackFeed, int stepQuantity) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetBackFeed(enableBackFeed, stepQuantity);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the label length
     *
     * @param labelLength Label length (in dots)
     * @param gapLength Gap length (in dots)
     * @param printMode Choose between Gap(G), Continuous(C), Black Mark(B)
     * @param labelOffset Label offset length (in dots)
     * @return One of ResultCode values
     */
    public long setLength(int labelLength, int gapLength, String printMode, int labelOffset) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Gap mode is the default. A mode containing "C" selects continuous, but "B" is tested
        // last and wins, so "CB" gives black mark. Matching uses contains, and printMode must not
        // be null.
        byte mediaType = BixolonConst.MPOS_LABEL_MEDIA_TYPE_GAP;
        if (printMode.contains("C")) {
            mediaType = BixolonConst.MPOS_LABEL_MEDIA_TYPE_CONTINUOUS;
        }
        if (printMode.contains("B")) {
            mediaType = BixolonConst.MPOS_LABEL_MEDIA_TYPE_BLACK_MARK;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetPaperLength(labelLength, gapLength, mediaType, labelOffset);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the label width
     *
     * @param labelWidth Label width (in dots)
     * @return One of ResultCode values
     */
    public long setWidth(int labelWidth) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetPaperWidth(labelWidth);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the Double buffering of the image buffer
     *
     * @param enable Set true to use Double Buffering, otherwise false
     * @return One of ResultCode values
     */
    public long setBufferMode(boolean enable) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetBufferMode(enable);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the printing speed
     *
     * @param speed Printing speed (1 ~ 6)
     * @return One of ResultCode values
     */
    public long setSpeed(int speed) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Only speeds 1 to 6 are sent; anything else returns 1004 without writing.
        if ((speed < 1) || (speed > 6)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetSpeed(speed);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the darkness level.
     *
     * @param density Control level of density value (1 ~ 20)
     * @return One of ResultCode values
     */
    public long setDensity(int density) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Only density levels 1 to 20 are sent; anything else returns 1004.
        if ((density < 1) || (density > 20)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetDensity(density);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the printing orientation
     *
     * @param orientation Printing orientation (T:top,B:bottom)
     * @return One of ResultCode values
     */
    public long setOrientation(char orientation) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Uppercase only: 't' or 'b' return 1004.
        if ((orientation != 'T') && (orientation != 'B')) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetOrientation((byte) orientation);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the printing area offset
     *
     * @param xOffsetValue horizontal offset value.
     * @return One of ResultCode values
     */
    public long setOffset(int xOffsetValue) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetOffset(xOffsetValue);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the cutting position
     *
     * @param cuttingPositionOffset Cutting position offset (-100 ~ 100 dots, otherwise 0 is used)
     * @return One of ResultCode values
     */
    public long setCuttingPosition(int cuttingPositionOffset) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Offsets outside -100..100 are replaced with 0 rather than rejected, so 150 sends 0.
        if ((cuttingPositionOffset < -100) || (cuttingPositionOffset > 100)) {
            cuttingPositionOffset = 0;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetTearOffPosition(cuttingPositionOffset);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Set the auto cutter.
     * 
     * @param bUseAutoCutter true is enable auto cut, false is disable auto cut.
     * @param cuttingPeriod cut period in printing.
     * @return One of ResultCode values
     */
    public long setAutoCutter(boolean bUseAutoCutter, int cuttingPeriod) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddCut(bUseAutoCutter, cuttingPeriod);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the printer initialization
     *
     * @return Result code
     */
    public long printerInitialize() {
        // openService calls this before the model check. On the write path resultCode is not
        // updated; the caller gets printerControl.write's result directly.
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        if (isTransaction()) {
            resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
            return resultCode;
        }

        byte[] command = null;

        // SLCS command
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        // BufferClear empties the local builder. AddBufferClear below appends the buffer-clear
        // command that is sent to the printer.
        slcsEmul.BufferClear();

        slcsEmul.AddBufferClear();

        command = slcsEmul.PopAll();

        // Bgate command
        if (isBgateMode()) {
            BgateEmul bgateEmul = BgateEmul.getInstance();
            bgateEmul.BufferClear();
            bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
            command = bgateEmul.PopAll();
        }

        return printerControl.write(command);
    }

    /**
     * Gets the device name.
     *
     * @return device name
     */
    public String getModelName() {
        // Returns null when the port is closed (resultCode 1006), during a transaction (1015),
        // when the write fails, or when no CR LF terminated reply arrives within READ_TIMEOUT. In
        // the last two cases resultCode keeps its previous value. openService and closeService
        // both depend on this result.
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return null;
        }

        if (isTransaction()) {
            resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
            return null;
        }

        String modelName = null;

        byte[] command = null;

        // Printer command
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        // Information selector 0 is the model name, 2 is the firmware version
        // (getFirmwareVersion), and 4 with a kind is used by getPrinterInformation.
        slcsEmul.AddGetInformation(0);
        command = slcsEmul.PopAll();

        // Bgate command
        if (isBgateMode()) {
            BgateEmul bgateEmul = BgateEmul.getInstance();
            bgateEmul.BufferClear();
            bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
            command = bgateEmul.PopAll();
        }

        printerControl.setDirectRead(true);

        if (0L == printerControl.write(command)) {
            byte[] buffer = null;

            BXLQueue bxlQueue = new BXLQueue();

            long sTime = System.currentTimeMillis();
            long eTime;

            do {
                buffer = printerControl.getReadData(1000);
                if (buffer != null && buffer.length > 0) {
                    bxlQueue.pushBack(buffer);
                }

                // The check inspects the accumulated bytes without removing them. popAll then
                // takes the whole reply, so the returned string keeps its trailing CR LF. That is
                // why getPrinterDPI, getMaxWidth and getSupportedSpeeds trim it before lookup.
                if (isValidResponse(bxlQueue.getBuffer())) {
                    buffer = bxlQueue.popAll();
                    // new String(byte[]) decodes with the platform default charset.
                    modelName = new String(buffer);
                    LogService.LogD(2, TAG, "Device name : " + modelName);
                    break;
                } else {
                    eTime = System.currentTimeMillis();
                }
            } while ((eTime - sTime) < READ_TIMEOUT);
        }

        printerControl.setDirectRead(false);

        return modelName;
    }

    /**
     * Gets the device firmware version
     *
     * @return device firmware version
     */
    public String getFirmwareVersion() {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return null;
        }

        if (isTransaction()) {
            resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
            return null;
        }

        String firmwareVer = null;

        byte[] command = null;

        // Printer command
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddGetInformation(2);
        command = slcsEmul.PopAll();

        // Bgate command
        if (isBgateMode()) {
            BgateEmul bgateEmul = BgateEmul.getInstance();
            bgateEmul.BufferClear();
            bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
            command = bgateEmul.PopAll();
        }

        printerControl.setDirectRead(true);

        if (0L == printerControl.write(command)) {
            byte[] buffer = null;

            BXLQueue bxlQueue = new BXLQueue();

            long sTime = System.currentTimeMillis();
            long eTime;

            do {
                buffer = printerControl.getReadData(1000);
                if (buffer != null && buffer.length > 0) {
                    bxlQueue.pushBack(buffer);
                }

                if (isValidResponse(bxlQueue.getBuffer())) {
                    buffer = bxlQueue.popAll();
                    firmwareVer = new String(buffer);
                    LogService.LogD(2, TAG, "Firmware version : " + firmwareVer);
                    break;
                } else {
                    eTime = System.currentTimeMillis();
                }
            } while ((eTime - sTime) < READ_TIMEOUT);
        }

        printerControl.setDirectRead(false);

        return firmwareVer;
    }

    /**
     * Gets the device information.
     *
     * @param kind information item
     * @return device information
     */
    public String getPrinterInformation(int kind) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return null;
        }

        if (isTransaction()) {
            resultCode = BixolonConst.MPOS_TRANSACTION_ALREADY_IN;
            return null;
        }

        String info = null;

        byte[] command = null;

        // Printer command
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        // kind is narrowed to a char, so only its low 16 bits reach AddGetInformation.
        slcsEmul.AddGetInformation(4, (char) kind);
        command = slcsEmul.PopAll();

        // Bgate command
        if (isBgateMode()) {
            BgateEmul bgateEmul = BgateEmul.getInstance();
            bgateEmul.BufferClear();
            bgateEmul.AddWaitForResponse(deviceId, 0, command, command.length);
            command = bgateEmul.PopAll();
        }

        printerControl.setDirectRead(true);

        if (0L == printerControl.write(command)) {
            byte[] buffer = null;

            BXLQueue bxlQueue = new BXLQueue();

            long sTime = System.currentTimeMillis();
            long eTime;

            do {
                buffer = printerControl.getReadData(1000);
                if (buffer != null && buffer.length > 0) {
                    bxlQueue.pushBack(buffer);
                }

                if (isValidResponse(bxlQueue.getBuffer())) {
                    buffer = bxlQueue.popAll();
                    info = new String(buffer);
                    LogService.LogD(2, TAG, "Firmware version : " + info);
                    break;
                } else {
                    eTime = System.currentTimeMillis();
                }
            } while ((eTime - sTime) < READ_TIMEOUT);
        }

        printerControl.setDirectRead(false);

        return info;
    }

    /**
     * The statistics data depending on information type
     *
     * @param Info information type (0 ~ 5)
     * @return statistics data
     */
    public String getStatisticsData(int Info) {
        String ret = "";
        String cmd = null;

        // Out-of-range Info returns an empty string, the same value as a missing reply. This
        // method never returns null.
        if ((Info < 0) || (Info > 5)) {
            return ret;
        }

        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return ret;
        }

        // Info maps to the two command fields as p2 = Info / 2 and p3 = Info % 2. For example,
        // Info 3 builds "^PI3,1,1\r\n" and Info 4 builds "^PI3,2,0\r\n".
        String p2 = "0";
        String p3 = "0";
        switch (Info) {
            case 0:
                p2 = "0";
                p3 = "0";
                break;
            case 1:
                p2 = "0";
                p3 = "1";
                break;
            case 2:
                p2 = "1";
                p3 = "0";
                break;
            case 3:
                p2 = "1";
                p3 = "1";
                break;
            case 4:
                p2 = "2";
                p3 = "0";
                break;
            case 5:
                p2 = "2";
                p3 = "1";
                break;
        }

        cmd = "^PI3," + p2 + "," + p3 + "\r\n";

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddDirectCommand(cmd, false);
        byte[] command = slcsEmul.PopAll();
        printerControl.setDirectRead(true);
        if (0L == printerControl.write(command)) {
            byte[] buffer = null;
            BXLQueue bxlQueue = new BXLQueue();
            long sTime = System.currentTimeMillis();
            long eTime;
            do {
                buffer = printerControl.getReadData(1000);
                if (buffer != null && buffer.length > 0) {
                    bxlQueue.pushBack(buffer);
                }

                if (isValidResponse(bxlQueue.getBuffer())) {
                    buffer = bxlQueue.popAll();
                    ret = new String(buffer);
                    LogService.LogD(2, TAG, "StatisticsData : " + ret);
                    break;
                } else {
                    eTime = System.currentTimeMillis();
                }
            } while ((eTime - sTime) < READ_TIMEOUT);
        }

        printerControl.setDirectRead(false);

        return ret;
    }

    /**
     * Gets the device Default DPI
     *
     * @return The device default DPI
     */
    public int getPrinterDPI() {

        // This needs a model-name reply, which getModelName only gives when the port is open, no
        // transaction is active and the printer answers. trim removes the trailing CR LF before
        // the lookup. No reply or an unknown model gives 0.
        String devName = Objects.toString(getModelName(), "").trim();

        XDeviceInfo xDeviceInfo = new XDeviceInfo();
        if (xDeviceInfo.GetDeviceInfo(devName, 0)) {
            return xDeviceInfo.GetDPI();
        }

        return 0;
    }

    /**
     * Gets the device Print Width
     *
     * @return The device print width
     */
    public int getMaxWidth() {
        // Same lookup as getPrinterDPI; no reply or an unknown model gives 0.
        String devName = Objects.toString(getModelName(), "").trim();

        XDeviceInfo xDeviceInfo = new XDeviceInfo();
        if (xDeviceInfo.GetDeviceInfo(devName, 0)) {
            return xDeviceInfo.GetMaxWidth();
        }

        return 0;
    }

    /**
     * Gets the device supported speeds
     *
     * @return List of support speeds
     */
    public List getSupportedSpeeds() {

        int maxSpeed = 0;
        int minSpeed = 0;
        String devName = Objects.toString(getModelName(), "").trim();

        XDeviceInfo xDeviceInfo = new XDeviceInfo();
        if (xDeviceInfo.GetDeviceInfo(devName, 0)) {

            maxSpeed = xDeviceInfo.GetMaxSpeed();
            minSpeed = xDeviceInfo.GetMinSpeed();
            List list = new ArrayList();

            // A maxSpeed of 0 gives null. Otherwise the list runs from minSpeed up to maxSpeed -
            // 1, so min 2 and max 5 give [2, 3, 4].
            if (maxSpeed == 0) return null;

            for (int i = minSpeed; i < maxSpeed; i++) {
                list.add(i);
            }
            return list;
        }
        return null;
    }

    /**
     * Attempts to setup RFID
     *
     * @param characterMode RFID type (0 ~ 5)
     * @param maxRetries Maximum number of attempts to read or write (1 ~ 10)
     * @param labelsToSkip Number of labels to skip to check for tag (1 ~ 5)
     * @param radioPower Antenna power level (0 ~ 30)
     * @return One of ResultCode values
     */
    public long setupRFID(int characterMode, int maxRetries, int labelsToSkip, int radioPower) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Each RFID parameter is range-checked before anything is sent: mode 0..5, retries 1..10,
        // labels to skip 1..5, and power 0..30.
        if ((characterMode < 0) || (characterMode > 5)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((maxRetries < 1) || (maxRetries > 10)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((labelsToSkip < 1) || (labelsToSkip > 5)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((radioPower < 0) || (radioPower > 30)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetupRFID(characterMode, maxRetries, labelsToSkip, radioPower);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Calibrates RFID
     *
     * @return One of ResultCode values
     */
    public long calibrateRFID() {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddCalibrateRFID();

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets RFID transponder position
     *
     * @param verticalOffset Transponder position (0 or more)
     * @return One of ResultCode values
     */
    public long setRFIDPosition(int verticalOffset) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // Negative offsets return 1004; zero is accepted.
        if (verticalOffset < 0) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetRFIDPosition(verticalOffset);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets the EPC data structure
     *
     * @param bitsPerCharacter Total bit size
     * @param dataFormat Comma-separated field sizes, which must add up to the total bit size
     * @return One of ResultCode values
     */
    public long setEPCDataStructure(int bitsPerCharacter, String dataFormat) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        if (bitsPerCharacter <= 0) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((dataFormat == null) || (dataFormat.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        // The field sizes are summed and must equal bitsPerCharacter. "8,16,40" sums to 64, so
        // only 64 is accepted.
        int checkBitSize = 0;
        String[] temp = dataFormat.split(",");
        for (String bitLen : temp) {
            checkBitSize += BXLHelper.ToInt(bitLen);
        }
        if (bitsPerCharacter != checkBitSize) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetEPCDataStructure(bitsPerCharacter, dataFormat);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Attempts to write data on a RFID transponder
     *
     * @param bank Data type to write ('A', 'H', 'E' or 'U')
     * @param startingPoint Starting block number to write data (4 ~ 10, except for 'E')
     * @param bitsPerCharacter Data length (even, except for 'E')
     * @param writeData Data to write
     * @return One of ResultCode values
     */
    public long writeRFID(int bank, int startingPoint, int bitsPerCharacter, String writeData) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        if ((writeData == null) || (writeData.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        // 65, 72, 69 and 85 are the character codes of 'A', 'H', 'E' and 'U'. Bank 'E' skips the
        // starting-block and parity checks below. Other banks need startingPoint 4..10 and an even
        // bitsPerCharacter; for example, 'A' with 7 returns 1004.
        if ((bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_A) && (bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_H) && (bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_E) && (bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_U)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_E) && ((startingPoint < 4) || (startingPoint > 10))) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((bank != BixolonConst.MPOS_LABEL_RFID_DATA_TYPE_E) && ((bitsPerCharacter % 2) != 0)) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddWriteRFID(bank, startingPoint, bitsPerCharacter, writeData);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Sets RFID password
     *
     * @param oldAccessPwd Old access password
     * @param oldKillPwd Old kill password
     * @param newAccessPwd New Access password
     * @param newKillPwd New Kill password
     * @return One of ResultCode values
     */
    public long setRFIDPassword(String oldAccessPwd, String oldKillPwd, String newAccessPwd, String newKillPwd) {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        // All four passwords are required; any null or empty one returns 1004 before anything is
        // sent.
        if ((oldAccessPwd == null) || (oldAccessPwd.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((oldKillPwd == null) || (oldKillPwd.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((newAccessPwd == null) || (newAccessPwd.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        if ((newKillPwd == null) || (newKillPwd.isEmpty())) {
            resultCode = BixolonConst.MPOS_FAIL_INVALID_PARAMETER;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddSetRFIDPassword(oldAccessPwd, oldKillPwd, newAccessPwd, newKillPwd);

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Locks RFID
     *
     * @return One of ResultCode values
     */
    public long lockRFID() {
        if (!isOpen()) {
            resultCode = BixolonConst.MPOS_FAIL_NOT_CONNECT;
            return resultCode;
        }

        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        slcsEmul.AddLockRFID();

        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    /**
     * Set the rewinder enable status
     *
     * @param enable Specify Rewinder status, Enable = true, Disable = false
     * @return One of ResultCode values
     */
    public long setRewinder(boolean enable) {
        SLCSEmul slcsEmul = SLCSEmul.getInstance();
        slcsEmul.BufferClear();
        String printCommand;
        // The command is sent as raw text through AddDirectCommand: "RWDy" enables the rewinder
        // and "RWDn" disables it.
        if (enable) {
            printCommand = "RWDy\r\n";
        } else {
            printCommand = "RWDn\r\n";
        }
        slcsEmul.AddDirectCommand(printCommand, false);
        resultCode = inputData(slcsEmul.PopAll());

        return resultCode;
    }

    // Private methods
    private long statusProcess(byte[] data) {
        // checks standard status
        isIdle = (data[0] & 0xff) == 0x00 && (data[1] & 0xff) == 0x00;

        // Byte 0, Bit6 : 1 (Cover Open)
        isCoverOpen = (data[0] & 0x40) > 0;

        // Byte 0, Bit7 : 1 (Paper Empty)
        isPaperEmpty = (data[0] & 0x80) > 0;

        // Bit5, Bit4, Bit3, Bit2
        // Byte 0, Bit5 : 0 (Cutter Normal), 1 (Cutter Jammed)
        isCutterJammed = (data[0] & 0x20) > 0;
        // Byte 0, Bit4 : 0 (TPH Normal), 1 (TPH Overheat)
        isTphOverheat = (data[0] & 0x10) > 0;
        // Byte 0, Bit3 : 0 (No Problem), 1 (Gap error)
        isGapError = (data[0] & 0x08) > 0;
        // Byte 0, Bit2 : 0 (Ribbon Installed), 1 (Ribbon End)
        isRibbonEnd = (data[0] & 0x04) > 0;

        // Byte 1, Bit7 : 0 (No Problem), 1 (Building Label)
        isBuildingLabel = (data[1] & 0x80) > 0;
        // Byte 1, Bit6 : 0 (No Problem), 1 (Printing Label)
        isPrintingLabel = (data[1] & 0x40) > 0;
        // Byte 1, Bit5 : 0 (No Problem), 1 (Paused)
        isPaused = (data[1] & 0x20) > 0;
        // Byte 1, Bit3 : 0 (RFID Normal), 1 (RFID Error)
        isRFIDError = (data[1] & 0x08) > 0;

        // statusProcess decodes the first two status bytes into the flag fields and always returns
        // 0. Callers read the flags, not the return value. data must hold at least two bytes. Byte
        // 0 carries the cover, paper, cutter, head temperature, gap and ribbon bits; byte 1
        // carries the building, printing, paused and RFID bits. For example, data[0] = 0xC0 (0x80
        // | 0x40) sets both isPaperEmpty and isCoverOpen. isIdle is true only when both bytes are
        // zero.
        return 0L;
    }

    /**
     * return whether the response data was valid (ends with CR LF).
     */
    private boolean isValidResponse(byte[] response) {
        // A null response counts as length 0. A reply is accepted only when it is longer than two
        // bytes and ends with CR (0x0D) then LF (0x0A). "XD5\r\n" passes, while a bare "\r\n" or a
        // reply still missing its LF does not, so the read loops keep waiting.
        int len = (response != null) ? response.length : 0;

        boolean result = len > 2;
        if (result) {
            result = (response[len - 2] == 0x0D) && (response[response.length - 1] == 0x0A);
        }

        return result;
    }
}
