/*
 * Holds the results of the last network search in static fields that callers set and read, and
 * drives repeated IPv4 searches and a reachability test. getNetworkPrinters runs NetworkSearcher's
 * search with the options from setWifiSearchOption, retrying until some printer answers or the
 * count runs out. The port and inactivity arrays are matched to the address set only by position,
 * so they must be set together. All state is static and shared by every caller, with no locking.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Set;

/**
 * The last search's results, the port and inactivity time of each address at that address's
 * position in the set's order, and the options getNetworkPrinters searches with.
 */
public class BXLNetwork {
	private static final String TAG = "BXLNetwork";

	/**
	 * These stay null until a setter runs, so the getters return null before any result is stored.
	 */
	private static Set<CharSequence> searchedAddress = null;
	private static int[] searchedPort = null;
	private static int[] searchedInactivityTime = null;

	/**
	 * The defaults are one try, no wait and both WiFi and Ethernet, so a search works even when
	 * setWifiSearchOption was never called.
	 */
	private static int searchCount = 1;
	private static float searchInterval = 0;
	private static byte searchWire = NetworkSearcher.SEARCH_WIFI | NetworkSearcher.SEARCH_ETHERNET;

	public static Set<CharSequence> getSearchedAddress() {
		return searchedAddress;
	}

	public static void setSearchedAddress(Set<CharSequence> address) {
		searchedAddress = address;
	}

	public static void setSearchedPort(int[] port) {
		searchedPort = port;
	}

	public static int[] getSearchedInactivityTime() {
		return searchedInactivityTime;
	}

	public static void setSearchedInactivityTime(int[] inactivityTime) {
		searchedInactivityTime = inactivityTime;
	}

	/**
	 * getNetworkPrinters searches up to count times, interval seconds apart, while nothing answers,
	 * over the wires set in wire (NetworkSearcher.SEARCH_WIFI, SEARCH_ETHERNET, SEARCH_IPV6).
	 */
	public static void setWifiSearchOption(int count, float interval, byte wire) {
		searchCount = count;
		searchInterval = interval;
		searchWire = wire;
	}

	/** Each search lasts timeout seconds and stores its results here (NetworkSearcher.search). */
	public static void getNetworkPrinters(int timeout) {
		try {
			// With searchCount 0 or below, the loop body never runs and no search happens.
			for( int i = 0; i < searchCount; i++ ) {
				// The wait falls only between tries: count 3 with interval 1.5 sleeps 1500 ms
				// before the second try and again before the third.
				if( i > 0 )
					Thread.sleep((long) (searchInterval * 1000));
				// timeout is in seconds and search takes milliseconds, so timeout 3 becomes 3000.
				// A non-empty result ends the retries at once.
				if( !new NetworkSearcher().search(timeout * 1000, searchWire).isEmpty() )
					return;
			}
		} catch (SocketException | InterruptedException e) {
			// An interruption or socket failure ends all remaining tries and is only logged; the
			// method returns normally either way.
			LogService.LogE(2, TAG, "getNetworkPrinters : " + e);
		}
	}

	/** Returns 0 as soon as one of count tries (1000 ms each) reaches the address, 1 otherwise. */
	public static int testPing(String address, int count) {
		try {
			InetAddress target = InetAddress.getByName(address);
			// Each isReachable call waits up to 1000 ms, so an unreachable address with count 3
			// takes about three seconds before 1 is returned; count 0 returns 1 at once.
			for( int i = 0; i < count; i++ ) {
				if( target.isReachable(1000) )
					return 0;
			}
		} catch (IOException e) {
			// An unresolvable name or a network error is logged and counts as not reached.
			LogService.LogE(2, TAG, "testPing : " + e);
		}
		return 1;
	}
}
