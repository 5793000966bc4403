/*
 * Parses the acknowledgement of a set packet and keeps only the MAC address it carries. It reuses
 * SearchResponse's header test and its MAC formatting.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.nio.charset.StandardCharsets;

/**
 * The printer's acknowledgement of a set packet, naming the printer that applied it:
 * wired "SETT" mac(6); wireless "__[I_F]__[SET_RSP]" then the MAC address as text 00:11:22:33:44:55.
 */
public class SetNetworkPrinterResponse {
	private static final String WIRED_RESPONSE = "SETT";
	private static final String WIRELESS_RESPONSE = "__[I_F]__[SET_RSP]";

	private String macAddress = null;

	public SetNetworkPrinterResponse() {
	}

	/**
	 * Takes the wired form when searchType is NetworkSearcher.SEARCH_ETHERNET and the wireless
	 * form otherwise; false for a packet of another form or a truncated one.
	 */
	public boolean parser(byte[] packet, int searchType) {
		if( searchType == NetworkSearcher.SEARCH_ETHERNET ) {
			// Only the header and six MAC bytes are required; any bytes after them are ignored.
			if( !SearchResponse.startsWith(packet, WIRED_RESPONSE) || packet.length < WIRED_RESPONSE.length() + 6 )
				return false;
			macAddress = SearchResponse.macToString(packet, WIRED_RESPONSE.length());
			return true;
		}

		// A null packet fails startsWith before its length is read. A header alone is rejected,
		// and anything after the header is taken as the MAC text without checking its format.
		if( !SearchResponse.startsWith(packet, WIRELESS_RESPONSE) || packet.length == WIRELESS_RESPONSE.length() )
			return false;
		macAddress = new String(packet, StandardCharsets.US_ASCII).substring(WIRELESS_RESPONSE.length());
		return true;
	}

	/** The MAC address of the printer that acknowledged; null until a packet parses. */
	public String getMacAddress() {
		return macAddress;
	}
}
