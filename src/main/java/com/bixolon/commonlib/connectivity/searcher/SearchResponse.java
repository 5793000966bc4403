package com.bixolon.commonlib.connectivity.searcher;

/** Skeleton until the issue "Find printers" lands. */
public class SearchResponse {
	public boolean parser(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getIpAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public short getPort(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public int getInactivityTime(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getMacAddress(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public String getSystemName(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public boolean available(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public java.nio.ByteBuffer getEthernetInfoToByteBuffer(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
	public java.nio.ByteBuffer getWirelessInfoToByteBuffer(Object... args) { throw new UnsupportedOperationException("issue: Find printers"); }
}
