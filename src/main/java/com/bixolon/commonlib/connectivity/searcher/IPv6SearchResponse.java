/*
 * Parses one IPv6 search answer into its fields, using SearchResponse's shared header test, and
 * exposes them through getters. IPv6NetworkSearcherCallable reads the package-visible REQUEST to
 * build the packet it sends.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * One printer's answer to the IPv6 search. Packet forms (ASCII): the request is "FIND6"; the
 * answer is "HERE6" then the text "mac,addresses,port,inactivityTime,systemName", with the MAC
 * address as 00:11:22:33:44:55 and the printer's IPv6 addresses separated by spaces.
 */
public class IPv6SearchResponse {
	static final String REQUEST = "FIND6";
	private static final String RESPONSE = "HERE6";

	private String macAddress = null;
	private List<String> ipAddresses = null;
	private short printerPort = 0;
	private int inactivityTime = 0;
	private String systemName = null;

	/** Returns false, keeping the old fields, for a packet of another form or a truncated one. */
	public boolean parser(byte[] packet) {
		if( !SearchResponse.startsWith(packet, RESPONSE) )
			return false;

		// The limit of 5 keeps any commas of the system name in the last field: "HERE6aa,b
		// c,9100,30,X,Y" gives the name "X,Y".
		String[] fields = new String(packet, StandardCharsets.US_ASCII).substring(RESPONSE.length()).split(",", 5);
		if( fields.length < 5 )
			return false;

		try {
			// Both numbers are parsed before any field is set, so a bad number changes nothing. A
			// port above 32767 fails Short.parseShort and rejects the packet.
			printerPort = Short.parseShort(fields[2]);
			inactivityTime = Integer.parseInt(fields[3]);
		} catch (NumberFormatException e) {
			return false;
		}
		macAddress = fields[0];
		// Addresses are split on single spaces, so two spaces in a row give an empty entry in the
		// list.
		ipAddresses = Arrays.asList(fields[1].split(" "));
		systemName = fields[4];
		return true;
	}

	public List<String> getIpAddresses() {
		return ipAddresses;
	}

	public short getPrinterPort() {
		return printerPort;
	}

	public int getInactivityTime() {
		return inactivityTime;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getSystemName() {
		return systemName;
	}
}
