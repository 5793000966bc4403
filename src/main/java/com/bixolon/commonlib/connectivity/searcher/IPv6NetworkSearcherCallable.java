package com.bixolon.commonlib.connectivity.searcher;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;

/** Skeleton until the issue "Find printers" lands. */
public class IPv6NetworkSearcherCallable implements Callable<Void> {
	public IPv6NetworkSearcherCallable(int localPort, int remotePort, int timeout, InetAddress group, List<IPv6SearchResponse> results) { }

	public Void call() { throw new UnsupportedOperationException("issue: Find printers"); }
}
