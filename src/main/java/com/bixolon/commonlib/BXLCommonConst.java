package com.bixolon.commonlib;

/**
 * BXLCommonConst.java
 * Interface BXLCommonConst
 *
 */
public interface BXLCommonConst {

	/**
	 * Version string of this common library.
	 */
	public static final String	COMMON_LIB_VERSION						= "V1.4.2";

	/**
	 * Return codes are not contiguous. Success is 0, generic failure is -1, and the port
	 * read/write failures (100, 50) sit below the connection codes in the 1000s.
	 */
	public static final int		_BXL_RC_SUCCESS					= 0;						/** Return code : Success */
	public static final int		_BXL_RC_FAIL					= -1;						/** Return code : Fail */

	public static final int		_BXL_RC_DEVICE_ALREADY_CONNECTED= 1;						/** Return code : Already connected */
	public static final int		_BXL_RC_DEVICE_CONNECTION_LOSS	= 4;						/** Return code : Lost the connection */
	public static final int		_BXL_RC_DEVICE_CONNECTION_FAIL	= 1000;						/** Return code : Connection fail */
	public static final int		_BXL_RC_INVALID_PARAMETER		= 1004;						/** Return code : Invalid parameter */
	public static final int		_BXL_RC_DEVICE_NOT_CONNECTED	= 1006;						/** Return code : Not connected */
	public static final int		_BXL_RC_NOT_SUPPORTED			= 1007;						/** Return code : Not supported */
	public static final int		_BXL_RC_CONNECTION_TIMEOUT		= 1011;						/** Return code : Connection timeout */
	public static final int		_BXL_RC_FAIL_WRITE_PORT			= 50;						/** Return code : Fail to write port*/
	public static final int		_BXL_RC_FAIL_READ_PORT			= 100;						/** Return code : Fail to read port */
	public static final int		_BXL_RC_BT_NOT_AVAILABLE		= 1021;						/** Return code : Bluetooth is not available */
	public static final int		_BXL_RC_BT_NOT_ENABLED			= 1022;						/** Return code : Bluetooth is not enabled */
	public static final int		_BXL_RC_USB_NOT_AVAILABLE		= 202;						/** Return code : USB is not available */
	public static final int     _BXL_RC_SOCKET_ERROR			= 2000;                     /** Return code : socket error */

	/**
	 * Port type values; BluetoothLEService.getConnectionType always returns _PORT_BLUETOOTH_LE.
	 */
	public static final int		_PORT_BLUETOOTH								= 0;		/** Port type : Bluetooth */
	public static final int		_PORT_NETWORK								= 1;		/** Port type : Wi-Fi Ethernet(TCP/IP) */
	public static final int		_PORT_USB									= 2;		/** Port type : USB */
	public static final int		_PORT_BLUETOOTH_LE							= 3;		/** Port type : Bluetooth LE */
	public static final int		_PORT_WIFI_DIRECT							= 4;		/** Port type : Wi-Fi Direct */
	public static final int		_PORT_ETHERNET								= 5;		/** Port type : Ethernet */
    public static final int     _PORT_WIFI			                        = 6;		/** Port type : Wi-Fi */
	
	/**
	 * BluetoothLEService.connect polls these states and treats NONE as an early failure.
	 */
	public static final int		_CONNECTION_STATE_NONE				= 0;				/** Connection state : none */
	public static final int		_CONNECTION_STATE_CONNECTING		= 1;				/** Connection state : connecting */
	public static final int		_CONNECTION_STATE_CONNECTED			= 2;				/** Connection state : connected */

	/**
	 * Level argument passed to LogService on each log call.
	 */
	public static final int		_LOG_LEVEL_LOW						= 1;				/** Log level : low */
	public static final int		_LOG_LEVEL_MIDDLE					= 2;				/** Log level : middle */
	public static final int		_LOG_LEVEL_HIGH						= 3;				/** Log level : high */

}
