package com.bixolon.commonlib.connectivity.searcher;

/** Skeleton until the issue "Find printers" lands. */
public class BXLNetwork {
	public static java.util.Set<CharSequence> getSearchedAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static int[] getSearchedInactivityTime(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static void setSearchedAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static void setSearchedPort(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static void setSearchedInactivityTime(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static void setWifiSearchOption(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static void getNetworkPrinters(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public static int testPing(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
}
