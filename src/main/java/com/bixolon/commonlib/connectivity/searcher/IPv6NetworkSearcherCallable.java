/*
 * Runs one IPv6 multicast search as a task that an executor can call. It binds a UDP socket to the
 * local port and sends the request to the group. It then gathers parsed answers into a list that
 * the caller owns, until the time runs out. Answers that fail to parse are skipped, and a printer
 * that answers twice is kept once, by MAC address. The list is appended to with no locking, so it
 * is shared with the caller unguarded while the task runs.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sends the IPv6 search request once from localPort to the group at remotePort, then adds each
 * printer that answers within the timeout (in ms) to the list, once per MAC address.
 */
public class IPv6NetworkSearcherCallable implements Callable<Void> {
	private static final String TAG = "IPv6NetworkSearcher";

	private final int localPort;
	private final int remotePort;
	private final int timeout;
	private final InetAddress group;
	private final List<IPv6SearchResponse> searchResponseList;

	public IPv6NetworkSearcherCallable(int localPort, int remotePort, int timeout, InetAddress group, List<IPv6SearchResponse> searchResponseList) {
		this.localPort = localPort;
		this.remotePort = remotePort;
		this.timeout = timeout;
		this.group = group;
		this.searchResponseList = searchResponseList;
	}

	@Override
	public Void call() throws Exception {
		// Binding to a fixed localPort throws if the port is in use, and call then fails before
		// anything is sent.
		DatagramSocket datagramSocket = new DatagramSocket(localPort);
		try {
			byte[] request = IPv6SearchResponse.REQUEST.getBytes();
			datagramSocket.send(new DatagramPacket(request, request.length, group, remotePort));

			// One 1024-byte buffer serves every receive. A longer datagram is cut to 1024 bytes,
			// and each answer is copied out before the next receive overwrites it.
			byte[] buffer = new byte[1024];
			// The deadline is timeout milliseconds counted from after the request was sent.
			long endTime = System.currentTimeMillis() + timeout;
			long remaining;
			// The receive timeout is what is left of the search, so the call ends on time.
			while( (remaining = endTime - System.currentTimeMillis()) > 0 ) {
				datagramSocket.setSoTimeout((int) remaining);
				DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
				try {
					datagramSocket.receive(recvPacket);
				} catch (SocketTimeoutException e) {
					// A timeout means no answer came before the deadline, so the loop ends.
					break;
				}

				IPv6SearchResponse response = new IPv6SearchResponse();
				// Only the received bytes are parsed, from the packet's offset for its length, not
				// the whole buffer.
				if( !response.parser(Arrays.copyOfRange(recvPacket.getData(), recvPacket.getOffset(), recvPacket.getOffset() + recvPacket.getLength())) )
					continue;

				boolean isDuplication = false;
				// This is a linear scan over the whole list, so entries already in the list on
				// entry also count as duplicates.
				for( IPv6SearchResponse searchResponse : searchResponseList ) {
					if( searchResponse.getMacAddress().equals(response.getMacAddress()) ) {
						isDuplication = true;
						break;
					}
				}
				if( !isDuplication ) {
					searchResponseList.add(response);
					LogService.LogD(2, TAG, "IPv6SearchResponse: " + response.getIpAddresses() + ":" + response.getPrinterPort());
				}
			}
		} finally {
			// Closing in finally frees the port even when send or receive throws.
			datagramSocket.close();
		}
		return null;
	}
}
