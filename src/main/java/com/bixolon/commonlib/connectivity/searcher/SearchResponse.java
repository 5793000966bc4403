/*
 * Parses the IPv4 search answer, in its wired binary form or its wireless text form, into fields.
 * It lets the caller change the IP address, port, inactivity time and name, then encodes them back
 * as the body of a set packet. available guards the two encoders, which assume a MAC address from
 * a search, a dotted IPv4 address and a name. startsWith and macToString are package-visible and
 * shared with the other response classes.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One printer's answer to the IPv4 search, and the settings a set packet sends to it.
 * Packet forms (numbers big-endian, text ASCII, the MAC address as text 00:11:22:33:44:55):
 * wired answer "IMIN" mac(6) ip(4) port(2) inactivityTime(2, seconds) systemName(the rest);
 * wireless answer "__[I_F]__[REG_RSP]" then the text "mac,ip,port,inactivityTime,systemName".
 * The set packets carry the same bodies after NetworkSearcher's "SETT" or "__[I_F]__[PRT_SET]".
 */
public class SearchResponse {
	private static final String WIRED_RESPONSE = "IMIN";
	private static final String WIRELESS_RESPONSE = "__[I_F]__[REG_RSP]";
	private static final int WIRED_FIXED_LENGTH = 14;

	private String macAddress = null;
	private String ipAddress = null;
	private short port = 0;
	private int inactivityTime = 0;
	private String systemName = null;

	public SearchResponse() {
	}

	/**
	 * Takes the wired form when searchType is NetworkSearcher.SEARCH_ETHERNET and the wireless
	 * form otherwise. Returns false, keeping the old fields, for a packet of another form or a
	 * truncated one.
	 */
	public boolean parser(byte[] packet, int searchType) {
		if( searchType == NetworkSearcher.SEARCH_ETHERNET ) {
			// The length check covers the fixed part only: 4 header bytes plus 14 bytes of MAC,
			// IP, port and time. A packet of exactly 18 bytes therefore parses with an empty name.
			if( !startsWith(packet, WIRED_RESPONSE) || packet.length < WIRED_RESPONSE.length() + WIRED_FIXED_LENGTH )
				return false;

			macAddress = macToString(packet, WIRED_RESPONSE.length());
			// The window starts after the MAC at offset 10 and spans 8 bytes: the IP, then the
			// port, then the time, read big-endian because that is ByteBuffer's default order.
			ByteBuffer buffer = ByteBuffer.wrap(packet, WIRED_RESPONSE.length() + 6, WIRED_FIXED_LENGTH - 6);
			ipAddress = (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF) + "." + (buffer.get() & 0xFF);
			// The port is kept as a signed short, so a value above 32767 reads as negative. The
			// inactivity time is masked to 0..65535.
			port = buffer.getShort();
			inactivityTime = buffer.getShort() & 0xFFFF;
			int nameOffset = WIRED_RESPONSE.length() + WIRED_FIXED_LENGTH;
			systemName = new String(packet, nameOffset, packet.length - nameOffset, StandardCharsets.US_ASCII);
			return true;
		}

		if( !startsWith(packet, WIRELESS_RESPONSE) )
			return false;

		// The limit of 5 keeps commas of the system name inside the last field.
		String[] fields = new String(packet, StandardCharsets.US_ASCII).substring(WIRELESS_RESPONSE.length()).split(",", 5);
		if( fields.length < 5 )
			return false;

		// Nothing is assigned until both numbers parse; this is what keeps the old fields on a bad
		// number.
		try {
			port = Short.parseShort(fields[2]);
			inactivityTime = Integer.parseInt(fields[3]);
		} catch (NumberFormatException e) {
			return false;
		}
		macAddress = fields[0];
		ipAddress = fields[1];
		systemName = fields[4];
		return true;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public short getPort() {
		return port;
	}

	public void setPort(short port) {
		this.port = port;
	}

	public int getInactivityTime() {
		return inactivityTime;
	}

	public void setInactivityTime(int inactivityTime) {
		this.inactivityTime = inactivityTime;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * True when the settings can be sent: the MAC address came from a search, the IP address is a
	 * dotted IPv4 address and the system name is set.
	 */
	public boolean available() {
		// ipToBytes is called here only to check that it does not return null.
		return macAddress != null && systemName != null && ipToBytes(ipAddress) != null;
	}

	/**
	 * Writes the wired body: six MAC bytes, four IP bytes, the port and time as big-endian shorts,
	 * then the ASCII name, for 14 bytes plus the name. A null field or an IP that ipToBytes
	 * rejects throws here, so check available first. The returned buffer's position is left at its
	 * end after the puts.
	 */
	public ByteBuffer getEthernetInfoToByteBuffer() {
		byte[] name = systemName.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer buffer = ByteBuffer.allocate(WIRED_FIXED_LENGTH + name.length);
		// Each colon-separated pair is parsed as hex, so "00:11:22:33:44:55" yields six bytes.
		for( String part : macAddress.split(":") )
			buffer.put((byte) Integer.parseInt(part, 16));
		buffer.put(ipToBytes(ipAddress));
		buffer.putShort(port);
		// The cast keeps the low 16 bits, so 70000 seconds would be sent as 4464.
		buffer.putShort((short) inactivityTime);
		buffer.put(name);
		return buffer;
	}

	public ByteBuffer getWirelessInfoToByteBuffer() {
		// The field order and commas match what parser's wireless branch reads.
		String body = macAddress + "," + ipAddress + "," + port + "," + inactivityTime + "," + systemName;
		return ByteBuffer.wrap(body.getBytes(StandardCharsets.US_ASCII));
	}

	static boolean startsWith(byte[] packet, String header) {
		// The whole packet is decoded to test the prefix. A null packet gives false rather than an
		// exception.
		return packet != null && new String(packet, StandardCharsets.US_ASCII).startsWith(header);
	}

	static String macToString(byte[] packet, int offset) {
		StringBuilder mac = new StringBuilder();
		for( int i = 0; i < 6; i++ ) {
			if( i > 0 )
				mac.append(':');
			// Formatter treats a negative Byte as unsigned for X, so byte -1 prints as FF.
			mac.append(String.format("%02X", packet[offset + i]));
		}
		return mac.toString();
	}

	/** Returns the four bytes of a dotted IPv4 address, or null for anything else. */
	private static byte[] ipToBytes(String address) {
		if( address == null )
			return null;

		// The -1 limit keeps trailing empty parts: "1.2.3.4." splits into five parts and is
		// rejected, where a plain split would give four and pass.
		String[] parts = address.split("\\.", -1);
		if( parts.length != 4 )
			return null;

		byte[] bytes = new byte[4];
		for( int i = 0; i < 4; i++ ) {
			try {
				// parseInt accepts a sign, so "+1" passes as 1, while "-1" fails the range check.
				int value = Integer.parseInt(parts[i]);
				if( value < 0 || value > 255 )
					return null;
				bytes[i] = (byte) value;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return bytes;
	}
}
