package com.bixolon.commonlib.connectivity.searcher;

/** Skeleton until the issue "Find printers" lands. */
public class IPv6SearchResponse {
	public java.util.List<String> getIpAddresses(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public short getPrinterPort(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public int getInactivityTime(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getMacAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getSystemName(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
}
