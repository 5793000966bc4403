/*
 * Collects the numeric, character and string codes the library exchanges with connected
 * point-of-sale devices: interface kinds, device classes, result and status codes, receipt-printer
 * text and barcode settings, code pages, and label-printer options. Every field of an interface is
 * implicitly public, static and final, and these are compile-time constants, so callers copy the
 * values in when they are compiled and a changed value only reaches code that is rebuilt. Several
 * families reuse the same small numbers, so a value only has meaning together with the parameter
 * it is passed as.
 */
package com.bixolon;

public interface BixolonConst {
    String SDK_VERSION = "V3.0.11";
    /**
     * Because this is a constant false, code guarded by if (isDebug) never runs unless the value
     * is changed and the callers are rebuilt.
     */
    boolean isDebug = false;

    /**
     * Each non-zero interface code is a distinct single bit (1, 2, 4, 8, 16), so several can be
     * held in one int by OR-ing, for example WIFI | USB gives 0x0011; NONE is zero, meaning no bit
     * set.
     */
    int MPOS_INTERFACE_NONE = 0x0000;
    int MPOS_INTERFACE_WIFI = 0x0001;
    int MPOS_INTERFACE_ETHERNET = 0x0002;
    int MPOS_INTERFACE_BLUETOOTH = 0x0004;
    int MPOS_INTERFACE_BLUETOOTH_LE = 0x0008;
    int MPOS_INTERFACE_USB = 0x0010;

    /**
     * DEFAULT and BGATE share 0 and BYPASS and DIRECT share 1, so the names are aliases and a
     * receiver cannot tell which name a caller used.
     */
    int MPOS_COMMAND_MODE_DEFAULT = 0;
    int MPOS_COMMAND_MODE_BGATE = 0;
    int MPOS_COMMAND_MODE_BYPASS = 1;
    int MPOS_COMMAND_MODE_DIRECT = 1;

    /**
     * The printer-specific transaction codes hold the same 0 and 1 as the generic pair.
     */
    int MPOS_TRANSACTION_OUT = 0;
    int MPOS_TRANSACTION_IN = 1;
    int MPOS_PRINTER_TRANSACTION_OUT = 0;
    int MPOS_PRINTER_TRANSACTION_IN = 1;

    /**
     * ONCE, ALWAYS and NONE are ordinal codes 0 to 2, not bits, so they are mutually exclusive
     * values rather than combinable flags.
     */
    int MPOS_READMODE_ONCE = 0;
    int MPOS_READMODE_ALWAYS = 1;
    int MPOS_READMODE_NONE = 2;

    /**
     * Device classes are spaced in steps of ten in decimal, for example PRINTER 0x0A is 10, HID
     * 0x14 is 20 and SCANNER 0x28 is 40, while CONFIG is 0 and PNP 0xFF is 255, the largest value
     * that fits in one unsigned byte.
     */
    int MPOS_DEVICE_CONFIG = 0x00;
    int MPOS_DEVICE_LABEL_PRINTER = 0x01;
    int MPOS_DEVICE_PRINTER = 0x0A;
    int MPOS_DEVICE_HID = 0x14;
    int MPOS_DEVICE_MSR = 0x1E;
    int MPOS_DEVICE_SCANNER = 0x28;
    int MPOS_DEVICE_RFID = 0x3C;
    int MPOS_DEVICE_DALLASKEY = 0x46;
    int MPOS_DEVICE_NFC = 0x50;
    int MPOS_DEVICE_UN_USB_DEV = 0x64;
    int MPOS_DEVICE_DISPLAY = 0x6E;
    int MPOS_DEVICE_USB_TO_SERIAL = 0x78;
    int MPOS_DEVICE_SCALE = 0x82;
    int MPOS_DEVICE_PNP = 0xFF;

    /**
     * Result codes are long; SUCCESS is 0 and ALREADY_OPEN is 1, and every other code here sits at
     * 1000 or above, including the two ALREADY_IN codes at 1014 and 1015, so a check against
     * SUCCESS alone treats an already open device as not successful.
     */
    long MPOS_SUCCESS = 0;
    long MPOS_ALREADY_OPEN = 1;
    long MPOS_FAIL = 1000;
    long MPOS_FAIL_INVALID_INTERFACE = 1001;
    long MPOS_FAIL_NO_OPEN = 1002;
    long MPOS_FAIL_NOT_SUPPORT = 1003;
    long MPOS_FAIL_INVALID_PARAMETER = 1004;
    long MPOS_FAIL_NO_RESPONSE = 1005;
    long MPOS_FAIL_NOT_CONNECT = 1006;
    long MPOS_FAIL_NO_DEVICE = 1007;
    long MPOS_FAIL_NO_FILE = 1008;
    long MPOS_FAIL_BUSY = 1009;
    long MPOS_FAIL_OPENED = 1010;
    long MPOS_FAIL_TIMEOUT = 1011;
    long MPOS_FAIL_NOT_SUPPORT_CODEPAGE = 1012;
    long MPOS_FAIL_NOT_SUPPORT_ICS = 1013;
    long MPOS_PAGEMODE_ALREADY_IN = 1014;
    long MPOS_TRANSACTION_ALREADY_IN = 1015;
    long MPOS_FAIL_2D_BARCODE = 1016;
    long MPOS_FAIL_CREATE_BARCODE = 1017;
    long MPOS_FAIL_LOAD_IMAGE = 1018;

    /**
     * These two are int and start at 2000, above every result code in the block before, so they
     * cannot be mistaken for a result value.
     */
    int MPOS_PRINTER_OFFLINE = 2000;
    int MPOS_PRINTER_ONLINE = 2001;

    /**
     * Printer conditions use the low four bits, battery levels 0x10 to 0x40 and the drawer 0x80
     * and 0x100, so one status word can report several at once; a cover open with paper empty
     * reads 0x01 | 0x02 = 0x03. NORMAL and BATT_FULL are both 0, so a full battery shows as no
     * battery bit set, found by masking with 0x70 and getting zero.
     */
    long MPOS_STATUS_NORMAL = 0;
    long MPOS_STATUS_PRINTER_COVEROPEN = 0x01;
    long MPOS_STATUS_PRINTER_PAPEREMPTY = 0x02;
    long MPOS_STATUS_PRINTER_PAPER_NEAREND = 0x04;
    long MPOS_STATUS_PRINTER_ERROR = 0x08;
    long MPOS_STATUS_BATT_FULL = 0;
    long MPOS_STATUS_BATT_HIGH = 0x10;
    long MPOS_STATUS_BATT_MID = 0x20;
    long MPOS_STATUS_BATT_LOW = 0x40;
    long MPOS_STATUS_DRAWER_LOW = 0x80;
    long MPOS_STATUS_DRAWER_HIGH = 0x100;
    /**
     * The four BGT codes are consecutive values 0x4B0 to 0x4B3, that is 1200 to 1203, not single
     * bits; 0x4B0 already contains the bits 0x10, 0x20, 0x80 and 0x400, so it overlaps the battery
     * and drawer flags above.
     */
    long POS_STATUS_BGT_BUSY = 0x4B0;
    long POS_STATUS_BGT_PROGRESS = 0x4B1;
    long POS_STATUS_BGT_COMPLETED = 0x4B2;
    long POS_STATUS_BGT_REQUIRE_RESET = 0x4B3;


    // Label printer status
    int MPOS_LABEL_STATUS_IDLE = 0;
    /**
     * Label status codes run 1 to 10 after an idle value of 0 and are ordinal states, not bit
     * flags: 3 is its own state, not 1 and 2 together.
     */
    int MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY = 1;
    int MPOS_LABEL_STATUS_PRINTER_COVEROPEN = 2;
    int MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED = 3;
    int MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT = 4;
    int MPOS_LABEL_STATUS_PRINTER_GAP_ERROR = 5;
    int MPOS_LABEL_STATUS_PRINTER_RIBBON_END = 6;
    int MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED = 7;
    int MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL = 8;
    int MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED = 9;
    int MPOS_LABEL_STATUS_PRINTER_RFID_ERROR = 10;


    /**
     * Page mode is a two-state flag, and the print directions 0 to 3 step through quarter turns in
     * the order their names give: none, left 90, 180, right 90.
     */
    int MPOS_PRINTER_PAGEMODE_OUT = 0;
    int MPOS_PRINTER_PAGEMODE_IN = 1;
    int MPOS_PRINTER_PD_0 = 0;
    int MPOS_PRINTER_PD_LEFT90 = 1;
    int MPOS_PRINTER_PD_180 = 2;
    int MPOS_PRINTER_PD_RIGHT90 = 3;
    int MPOS_FONT_TYPE_A = 0;
    int MPOS_FONT_TYPE_B = 1;
    int MPOS_FONT_TYPE_C = 2;
    int MPOS_FONT_UNDERLINE_NONE = 0;
    int MPOS_FONT_UNDERLINE_1 = 1;
    int MPOS_FONT_UNDERLINE_2 = 2;
    /**
     * Width values are multiples of 16 and so fill bits 4 to 6, while heights 0 to 7 fill bits 0
     * to 2; the two never overlap and OR together into one size value, for example WIDTH_2 |
     * HEIGHT_1 = 32 + 1 = 33, or 0x21.
     */
    int MPOS_FONT_SIZE_WIDTH_0 = 0;
    int MPOS_FONT_SIZE_WIDTH_1 = 16;
    int MPOS_FONT_SIZE_WIDTH_2 = 32;
    int MPOS_FONT_SIZE_WIDTH_3 = 48;
    int MPOS_FONT_SIZE_WIDTH_4 = 64;
    int MPOS_FONT_SIZE_WIDTH_5 = 80;
    int MPOS_FONT_SIZE_WIDTH_6 = 96;
    int MPOS_FONT_SIZE_WIDTH_7 = 112;
    int MPOS_FONT_SIZE_HEIGHT_0 = 0;
    int MPOS_FONT_SIZE_HEIGHT_1 = 1;
    int MPOS_FONT_SIZE_HEIGHT_2 = 2;
    int MPOS_FONT_SIZE_HEIGHT_3 = 3;
    int MPOS_FONT_SIZE_HEIGHT_4 = 4;
    int MPOS_FONT_SIZE_HEIGHT_5 = 5;
    int MPOS_FONT_SIZE_HEIGHT_6 = 6;
    int MPOS_FONT_SIZE_HEIGHT_7 = 7;
    /**
     * DEFAULT is -1, outside the 0 to 2 range of the real alignments, so it can mark that no
     * alignment was chosen.
     */
    int MPOS_ALIGNMENT_DEFAULT = -1;
    int MPOS_ALIGNMENT_LEFT = 0;
    int MPOS_ALIGNMENT_CENTER = 1;
    int MPOS_ALIGNMENT_RIGHT = 2;
    int MPOS_PRINTER_CUTPAPER = 1;
    int MPOS_PRINTER_FEEDCUT = 65;
    /**
     * The values are not the pin numbers: pin 2 is 0 and pin 5 is 1.
     */
    int MPOS_CASHDRAWER_PIN2 = 0;
    int MPOS_CASHDRAWER_PIN5 = 1;
    /**
     * Symbologies are numbered from 101, with EAN8 and JAN8 sharing 103 and EAN13 and JAN13
     * sharing 104 as aliases; GS1 types use 131 to 142 and two-dimensional types start at 201.
     */
    int MPOS_BARCODE_KNOWN = 100;
    int MPOS_BARCODE_UPCA = 101;
    int MPOS_BARCODE_UPCE = 102;
    int MPOS_BARCODE_EAN8 = 103;
    int MPOS_BARCODE_JAN8 = 103;
    int MPOS_BARCODE_EAN13 = 104;
    int MPOS_BARCODE_JAN13 = 104;
    int MPOS_BARCODE_ITF = 106;
    int MPOS_BARCODE_CODABAR = 107;
    int MPOS_BARCODE_CODE39 = 108;
    int MPOS_BARCODE_CODE93 = 109;
    int MPOS_BARCODE_CODE128 = 110;
    int MPOS_BARCODE_GS1_RSS14 = 131;
    int MPOS_BARCODE_GS1_RSSEXPANDED = 132;
    int MPOS_BARCODE_GS1_RSS14STACKEDOMNIDIRECTIONAL = 133;
    int MPOS_BARCODE_GS1_RSS14STACKED = 134;
    int MPOS_BARCODE_GS1_RSS14TRUNCATED = 135;
    int MPOS_BARCODE_GS1_RSSLIMITED = 136;
    int MPOS_BARCODE_GS1_UPCA = 137;
    int MPOS_BARCODE_GS1_UPCE = 138;
    int MPOS_BARCODE_GS1_EAN13 = 139;
    int MPOS_BARCODE_GS1_EAN8 = 140;
    int MPOS_BARCODE_GS1_EAN128CC_AB = 141;
    int MPOS_BARCODE_GS1_EAN128CC_C = 142;
    int MPOS_BARCODE_PDF417 = 201;
    int MPOS_BARCODE_PDF417_SIMPLIFIED = 202;
    int MPOS_BARCODE_MAXICODE = 202;
    int MPOS_BARCODE_DATAMATRIX = 203;
    int MPOS_BARCODE_QRCODE_MODEL1 = 204;
    int MPOS_BARCODE_QRCODE_MODEL2 = 205;
    /**
     * The levels equal the characters '0' to '3', so L to H map to 0x30 to 0x33 in order; the
     * Aztec levels below use the same four values.
     */
    int MPOS_QRCODE_ECC_LEVEL_L = 0x30;// 48
    int MPOS_QRCODE_ECC_LEVEL_M = 0x31;// 49
    int MPOS_QRCODE_ECC_LEVEL_Q = 0x32;// 50
    int MPOS_QRCODE_ECC_LEVEL_H = 0x33;// 51
    int MPOS_BARCODE_MAXICODE_MODE2 = 206;
    int MPOS_BARCODE_MAXICODE_MODE3 = 207;
    int MPOS_BARCODE_MAXICODE_MODE4 = 208;
    int MPOS_PDF417_COLUMN_AUTO = 0;
    int MPOS_PDF417_ROW_AUTO = 0;
    /**
     * These text positions are a separate family from the label TextMode codes further down, where
     * 3 means text above at font size 2 rather than above and below.
     */
    int MPOS_BARCODE_TEXT_NONE = 0;
    int MPOS_BARCODE_TEXT_ABOVE = 1;
    int MPOS_BARCODE_TEXT_BELOW = 2;
    int MPOS_BARCODE_TEXT_ABOVE_BELOW = 3;

    /**
     * The POS_ DataBar and composite codes form their own numbering, distinct from the
     * MPOS_BARCODE_GS1 codes 131 to 142, so the same symbology has a different number in each
     * family.
     */
    int POS_GS1_DATABAR_OMNI = 50;
    int POS_GS1_DATABAR_TRUNCATED = 51;
    int POS_GS1_DATABAR_STACKED = 52;
    int POS_GS1_DATABAR_STACKED_OMNI = 53;
    int POS_GS1_DATABAR_UPC_A = 56;
    int POS_GS1_DATABAR_UPC_E = 57;
    int POS_GS1_DATABAR_EAN13 = 58;
    int POS_GS1_DATABAR_EAN8 = 59;
    int POS_GS1_DATABAR_EAN128_CC_A_B = 60;
    int POS_GS1_DATABAR_EAN128_CC_C = 61;

    int POS_COMPOSITE_EAN8 = 65;
    int POS_COMPOSITE1_EAN13 = 66;
    int POS_COMPOSITE_UPC_A = 67;
    int POS_COMPOSITE_UPC_E = 69;
    int POS_COMPOSITE_GS1_DATABAR_OMNI = 70;
    int POS_COMPOSITE_GS1_DATABAR_TRUNCATED = 71;
    int POS_COMPOSITE_GS1_DATABAR_STACKED = 72;
    int POS_COMPOSITE_GS1_DATABAR_STACKED_OMNI = 73;
    int POS_COMPOSITE_GS1_DATABAR_LIMITED = 74;
    int POS_COMPOSITE_GS1_DATABAR_EXPANDED = 75;
    int POS_COMPOSITE_GS1_128 = 77;

    /**
     * These composite component selectors reuse 65 and 66, the same numbers as POS_COMPOSITE_EAN8
     * and POS_COMPOSITE1_EAN13, so only the parameter they are given to tells them apart.
     */
    int POS_COMPOSITE_CC_AUTOMATIC = 65;
    int POS_COMPOSITE_CC_C = 66;

    int POS_AZTEC_ECC_L = 0x30;//48
    int POS_AZTEC_ECC_M = 0x31;// 49
    int POS_AZTEC_ECC_Q = 0x32;// 50
    int POS_AZTEC_ECC_H = 0x33;// 51
    int POS_AZTEC_MODE_DATA = 0;
    int POS_AZTEC_MODE_GS1 = 1;
    int POS_AZTEC_MODE_UNICODE = 2;

    /**
     * MaxiCode modes appear under three numberings: 50 to 52 here, 206 to 208 in the MPOS_BARCODE
     * family and 1 to 3 in the label family.
     */
    int POS_MAXICODE_MODE_2 = 50;
    int POS_MAXICODE_MODE_3 = 51;
    int POS_MAXICODE_MODE_4 = 52;

    /**
     * Most values are the familiar code page numbers themselves, such as 437, 850 or 1252, and the
     * double-byte Asian sets use 949, 932, 950 and 936; the rest are small codes such as 1, 23 or
     * 27 that follow no such number.
     */
    int MPOS_CODEPAGE_KSC5601 = 949;
    int MPOS_CODEPAGE_SHIFTJIS = 932;
    int MPOS_CODEPAGE_BIG5 = 950;
    int MPOS_CODEPAGE_GB2312 = 936;
    int MPOS_CODEPAGE_CP437 = 437;
    int MPOS_CODEPAGE_KATAKANA = 1;
    int MPOS_CODEPAGE_CP850 = 850;
    int MPOS_CODEPAGE_CP860 = 860;
    int MPOS_CODEPAGE_CP863 = 863;
    int MPOS_CODEPAGE_CP865 = 865;
    /**
     * The value is the digits of 865 and 1252 written side by side, giving 8651252.
     */
    int MPOS_CODEPAGE_CP865_1252 = 8651252;
    int MPOS_CODEPAGE_WPC1252 = 1252;
    int MPOS_CODEPAGE_CP866 = 866;
    int MPOS_CODEPAGE_CP852 = 852;
    int MPOS_CODEPAGE_CP858 = 858;
    int MPOS_CODEPAGE_CP862 = 862;
    int MPOS_CODEPAGE_CP864 = 864;
    int MPOS_CODEPAGE_THAI42 = 23;
    int MPOS_CODEPAGE_WPC1253 = 1253;
    int MPOS_CODEPAGE_WPC1254 = 1254;
    int MPOS_CODEPAGE_WPC1257 = 1257;
    int MPOS_CODEPAGE_FARSI = 27;

    int MPOS_CODEPAGE_WPC1251 = 1251;
    int MPOS_CODEPAGE_CP737 = 737;
    int MPOS_CODEPAGE_CP775 = 775;
    int MPOS_CODEPAGE_THAI14 = 31;
    int MPOS_CODEPAGE_HEBREW_OLD = 32;
    int MPOS_CODEPAGE_WPC1255 = 1255;
    int MPOS_CODEPAGE_THAI11 = 34;
    int MPOS_CODEPAGE_CP874 = 874;
    int MPOS_CODEPAGE_THAI18 = 35;
    int MPOS_CODEPAGE_CP855 = 855;
    int MPOS_CODEPAGE_CP857 = 857;
    int MPOS_CODEPAGE_CP928 = 928;
    int MPOS_CODEPAGE_THAI16 = 39;
    int MPOS_CODEPAGE_WPC1256 = 1256;
    int MPOS_CODEPAGE_WPC1258 = 1258;
    int MPOS_CODEPAGE_KHMER = 42;
    int MPOS_CODEPAGE_WPC1250 = 1250;
    int MPOS_CODEPAGE_LATIN9 = 48;
    int MPOS_CODEPAGE_TCVN = 49;
    int MPOS_CODEPAGE_TCVN_CAPTIAL = 50;
    int MPOS_CODEPAGE_VISCII = 51;
    int MPOS_CODEPAGE_UNICODE = 997;

    /**
     * International character sets are consecutive ordinals 0 to 15 and form their own family,
     * separate from code pages, even where a number like 1 also appears there as KATAKANA.
     */
    int  MPOS_ICS_USA             =  0;
    int  MPOS_ICS_FRANCE          =  1;
    int  MPOS_ICS_GERMANY         =  2;
    int  MPOS_ICS_UK              =  3;
    int  MPOS_ICS_DENMARK_I       =  4;
    int  MPOS_ICS_SWEDEN          =  5;
    int  MPOS_ICS_ITALY           =  6;
    int  MPOS_ICS_SPAIN_I         =  7;
    int  MPOS_ICS_NORWAY          =  8;
    int  MPOS_ICS_DENMARK_II      =  9;
    int  MPOS_ICS_JAPAN           = 10;
    int  MPOS_ICS_SPAIN_II        = 11;
    int  MPOS_ICS_LATIN_AMERICA   = 12;
    int  MPOS_ICS_KOREA           = 13;
    int  MPOS_ICS_SLOVENIA_CROATIA= 14;
    int  MPOS_ICS_CHINA           = 15;

    /**
     * Statistic selectors are the even numbers 0, 2 and 4.
     */
    int POS_STATS_MOTOR1 = 0;
    int POS_STATS_TPH1 = 2;
    int POS_STATS_CUT1 = 4;


    // Label Printer
    int MPOS_LABEL_ALIGNMENT_LEFT = 0;
    /**
     * Label alignment puts RIGHT before CENTER, the reverse of the receipt alignment above where
     * CENTER is 1 and RIGHT is 2, so the value 1 reads as right in this family.
     */
    int MPOS_LABEL_ALIGNMENT_RIGHT = 1;
    int MPOS_LABEL_ALIGNMENT_CENTER = 2;

    // fontStyle
    char MPOS_LABEL_DEVICE_FONT_6PT          = '0';
    /**
     * Device fonts are single characters, digits '0' to '9' and then letters; the digit order does
     * not follow point size, since '6' is 30 point while '7' is 14 point.
     */
    char MPOS_LABEL_DEVICE_FONT_8PT          = '1';
    char MPOS_LABEL_DEVICE_FONT_10PT         = '2';
    char MPOS_LABEL_DEVICE_FONT_12PT         = '3';
    char MPOS_LABEL_DEVICE_FONT_15PT         = '4';
    char MPOS_LABEL_DEVICE_FONT_20PT         = '5';
    char MPOS_LABEL_DEVICE_FONT_30PT         = '6';
    char MPOS_LABEL_DEVICE_FONT_14PT         = '7';
    char MPOS_LABEL_DEVICE_FONT_18PT         = '8';
    char MPOS_LABEL_DEVICE_FONT_24PT         = '9';
    char MPOS_LABEL_DEVICE_FONT_KOREAN1      = 'a';
    char MPOS_LABEL_DEVICE_FONT_KOREAN2      = 'b';
    char MPOS_LABEL_DEVICE_FONT_KOREAN3      = 'c';
    char MPOS_LABEL_DEVICE_FONT_KOREAN4      = 'd';
    char MPOS_LABEL_DEVICE_FONT_KOREAN5      = 'e';
    char MPOS_LABEL_DEVICE_FONT_KOREAN6      = 'f';
    char MPOS_LABEL_DEVICE_FONT_GB2312       = 'm';
    char MPOS_LABEL_DEVICE_FONT_BIG5         = 'n';
    char MPOS_LABEL_DEVICE_FONT_SHIFT_JIS    = 'j';

    // rotation
    int MPOS_LABEL_ROTATION_DEGREES_0 = 0;
    // rotation
    int MPOS_LABEL_ROTATION_DEGREES_90 = 1;
    // rotation
    int MPOS_LABEL_ROTATION_DEGREES_180 = 2;
    // rotation
    int MPOS_LABEL_ROTATION_DEGREES_270 = 3;

    // FontStyle
    char MPOS_LABEL_VECTOR_FONT_ASCII = 'U';
    /**
     * Vector font selectors are letters, and 'a' and 'b' also appear among the device font codes
     * as Korean fonts, so the font kind must be known before the character is read.
     */
    char MPOS_LABEL_VECTOR_FONT_KS5601 = 'K';
    char MPOS_LABEL_VECTOR_FONT_BIG5 = 'B';
    char MPOS_LABEL_VECTOR_FONT_GB2312 = 'G';
    char MPOS_LABEL_VECTOR_FONT_SHIFT_JIS = 'J';
    char MPOS_LABEL_VECTOR_FONT_OCR_A = 'a';
    char MPOS_LABEL_VECTOR_FONT_OCR_B = 'b';

    // TextMode
    int MPOS_BARCODE_TEXTNONE = 0;
    /**
     * Beyond plain above and below, font size n from 2 to 4 is encoded as 2n - 1 for text above
     * and 2n for text below, so size 3 below is 6; size 1 follows the same rule with 1 and 2.
     */
    int MPOS_BARCODE_TEXTABOVE = 1;
    int MPOS_BARCODE_TEXTBELOW = 2;
    int MPOS_BARCODE_TEXTABOVE_FONTSIZE2 = 3;
    int MPOS_BARCODE_TEXTBELOW_FONTSIZE2 = 4;
    int MPOS_BARCODE_TEXTABOVE_FONTSIZE3 = 5;
    int MPOS_BARCODE_TEXTBELOW_FONTSIZE3 = 6;
    int MPOS_BARCODE_TEXTABOVE_FONTSIZE4 = 7;
    int MPOS_BARCODE_TEXTBELOW_FONTSIZE4 = 8;

    /**
     * The label MaxiCode value is the mode number minus one for modes 2 to 4, while mode 0 stays
     * 0.
     */
    int MPOS_LABEL_MAXICODE_MODE_0 = 0;
    int MPOS_LABEL_MAXICODE_MODE_2 = 1;
    int MPOS_LABEL_MAXICODE_MODE_3 = 2;
    int MPOS_LABEL_MAXICODE_MODE_4 = 3;

    /**
     * Each level value equals its level number, 0 to 8.
     */
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL0 = 0;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL1 = 1;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL2 = 2;
    int MPOS_LABEL_ERROR_CORRECT1ION_LEVEL3 = 3;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL4 = 4;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL5 = 5;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL6 = 6;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL7 = 7;
    int MPOS_LABEL_ERROR_CORRECTION_LEVEL8 = 8;

    int MPOS_LABEL_PDF417_DATA_COMPRESSION_TEXT = 0;
    int MPOS_LABEL_PDF417_DATA_COMPRESSION_NUMERIC = 1;
    int MPOS_LABEL_PDF417_DATA_COMPRESSION_BINARY = 2;

    int MPOS_LABEL_BARCODE_ORIGIN_POINT_CENTER = 0;
    int MPOS_LABEL_BARCODE_ORIGIN_POINT_UPPER = 1;

    /**
     * Label QR models are numbered 1 and 2, matching their names, unlike the receipt QR codes 204
     * and 205.
     */
    int MPOS_LABEL_QRCODE_MODEL_1 = 1;
    int MPOS_LABEL_QRCODE_MODEL_2 = 2;
    int MPOS_LABEL_QRCODE_ECCLEVEL_L = 76; // L
    int MPOS_LABEL_QRCODE_ECCLEVEL_M = 77; // M
    int MPOS_LABEL_QRCODE_ECCLEVEL_Q = 81; // Q
    int MPOS_LABEL_QRCODE_ECCLEVEL_H = 72; // H

    int MPOS_LABEL_STARTINGMODE_REGULAR_ALPHANUMERIC = 0;
    int MPOS_LABEL_STARTINGMODE_MULTIPLE_READ_ALPHANUMERIC = 1;
    int MPOS_LABEL_STARTINGMODE_REGULAR_NUMERIC = 2;
    int MPOS_LABEL_STARTINGMODE_GROUP_ALPHANUMERIC = 3;
    int MPOS_LABEL_STARTINGMODE_REGULAR_ALPHANUMRIC_SHIFT1 = 4;
    int MPOS_LABEL_STARTINGMODE_REGULAR_ALPHANUMRIC_SHIFT2 = 5;
    int MPOS_LABEL_STARTINGMODE_AUTOMATIC = 7;

    /**
     * These are the character codes of 'A', 'E' and 'F', the letter ending each name.
     */
    char MPOS_LABEL_CODABLOCK_MODE_A = 65;
    char MPOS_LABEL_CODABLOCK_MODE_E = 69;
    char MPOS_LABEL_CODABLOCK_MODE_F = 70;

    int MPOS_LABEL_CHECKDIGIT_NONE = 0;
    int MPOS_LABEL_CHECKDIGIT_1MOD10 = 1;
    int MPOS_LABEL_CHECKDIGIT_2MOD10 = 2;
    int MPOS_LABEL_CHECKDIGIT_1MOD11_AND_1MOD_10 = 3;

    /**
     * RSS types are ordinals 0 to 11, a third numbering of the same symbologies besides 131 to 142
     * and the POS_ DataBar codes.
     */
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14 = 0;
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_TRUNCATED = 1;
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED = 2;
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED_OMNIDIRECTIONAL = 3;
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_LIMITED = 4;
    int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_EXPANDED = 5;
    int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_A = 6;
    int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_E = 7;
    int MPOS_LABEL_RSS_BARCODE_TYPE_EAN13 = 8;
    int MPOS_LABEL_RSS_BARCODE_TYPE_EAN8 = 9;
    int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_A_B = 10;
    int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_C = 11;

    /**
     * Block options are one-letter strings, each the initial of its option word, and are typed
     * String rather than char like the font selectors.
     */
    String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_OVERWRITING = "O";
    String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_EXCLUSIVE_OR = "E";
    String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_DELETE = "D";
    String MPOS_LABEL_DRAW_BLOCK_OPTION_SLOPE = "S";
    String MPOS_LABEL_DRAW_BLOCK_OPTION_BOX = "B";

    /**
     * Circle sizes are ordinals 1 to 6; the sizes in the names grow by 16 from 40 to 104, then
     * jump to 168 for size 6.
     */
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_40X40 = 1;
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_56X56 = 2;
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_72X72 = 3;
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_88X88 = 4;
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_104X104 = 5;
    int MPOS_LABEL_DRAW_CIRCLE_SIZE_168X168 = 6;

    // MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL - Printing Type
    char MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL = 'd';
    // MPOS_LABEL_PRINTING_TYPE_THERMAL_TRANSFER - Printing Type
    char MPOS_LABEL_PRINTING_TYPE_THERMAL_TRANSFER = 't';
    // MPOS_LABEL_MEDIA_TYPE_GAP - Media Type
    char MPOS_LABEL_MEDIA_TYPE_GAP = 71;
    // MPOS_LABEL_MEDIA_TYPE_CONTINUOUS - Media Type
    char MPOS_LABEL_MEDIA_TYPE_CONTINUOUS = 67;
    // MPOS_LABEL_MEDIA_TYPE_BLACK_MARK - Media Type
    char MPOS_LABEL_MEDIA_TYPE_BLACK_MARK = 66;
    // MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM - Printing direction
    char MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM = 84;
    // MPOS_LABEL_PRINTING_DIRECTION_BOTTOM_TO_TOP - Printing direction
    char MPOS_LABEL_PRINTING_DIRECTION_BOTTOM_TO_TOP = 66;


    // RFID
    int MPOS_LABEL_RFID_DATA_TYPE_A = 65;
    /**
     * Each RFID data type is the character code of the letter in its name, 65 'A', 72 'H', 69 'E'
     * and 85 'U', but typed int rather than char like the Codablock modes.
     */
    int MPOS_LABEL_RFID_DATA_TYPE_H = 72;
    int MPOS_LABEL_RFID_DATA_TYPE_E = 69;
    int MPOS_LABEL_RFID_DATA_TYPE_U = 85;

}
