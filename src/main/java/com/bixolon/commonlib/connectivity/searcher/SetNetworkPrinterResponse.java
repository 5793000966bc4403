package com.bixolon.commonlib.connectivity.searcher;

/** Skeleton until the issue "Find printers" lands. */
public class SetNetworkPrinterResponse {
	public boolean parser(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getMacAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
}
