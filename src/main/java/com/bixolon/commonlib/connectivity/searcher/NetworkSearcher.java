/*
 * Discovers printers on the local network and sends them new network settings, all over UDP. Each
 * search runs one or more callables on a thread pool: broadcast tasks send a wired or wireless
 * request to BROADCAST_ADDRESS and parse replies into a shared SearchResponse list, and an IPv6
 * callable queries IPV6_MULTICAST_ADDRESS into its own list. After the tasks end, the caller
 * merges the lists, dropping repeated addresses, into a set, arrays, a JSON-like string or a plain
 * list. search() also hands its merged results to BXLNetwork's static setters. Sending settings is
 * a single broadcast, followed by waiting for an acknowledgement from the targeted device.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.BXLCommonConst;
import com.bixolon.commonlib.log.LogService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkSearcher {
	private static final String TAG = "NetworkSearcher";

	/**
	 * Bit flags for the wire argument, so they can be combined: for example 0x03 runs the Ethernet
	 * and Wi-Fi searches together, and 0x07 adds IPv6.
	 */
	public static final byte SEARCH_WIFI = 0x01;
	public static final byte SEARCH_ETHERNET = 0x02;
	public static final byte SEARCH_IPV6 = 0x04;

	// wired constants
	private static final String WIRED_SET_REQUEST = "SETT";
	private static final String WIRED_SEARCH_REQUEST = "FIND";
	private static final String WIRED_SEARCH_RESPONSE = "IMIN";
	/**
	 * Each mode binds a fixed local port and sends to a fixed remote port. If the local port is
	 * already taken, the broadcast task's socket constructor throws, the task logs the error and
	 * returns with no responses.
	 */
	private static final int WIRED_LOCAL_PORT = 48780;
	private static final int WIRED_REMOTE_PORT = 48781;

	// wireless constants
	private static final String WIRELESS_SET_REQUEST = "__[I_F]__[PRT_SET]";
	private static final String WIRELESS_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
	private static final String WIRELESS_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
	private static final int WIRELESS_LOCAL_PORT = 9000;
	private static final int WIRELESS_REMOTE_PORT = 3337;

	private static final int IPV6_LOCAL_PORT = 48782;
	private static final int IPV6_REMOTE_PORT = 48783;

	// Where the search and set requests go: an app can set these, or the system properties
	// bxl.broadcastAddress and bxl.ipv6MulticastAddress (tests point them at 127.0.0.1 and ::1).
	public static String BROADCAST_ADDRESS = System.getProperty("bxl.broadcastAddress", "255.255.255.255");
	public static String IPV6_MULTICAST_ADDRESS = System.getProperty("bxl.ipv6MulticastAddress", "ff02::1");

	private static final int SLEEP_TIME = 500;
	private static final int SET_BROADCAST_REPEAT_TIME = 5;

	/**
	 * Each task starts on its own thread and runs until the shared timeout, so a call lasts
	 * roughly timeout milliseconds even when printers answer at once.
	 */
	public Set<CharSequence> search( int timeout, byte wire) throws SocketException, InterruptedException {
		List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
		List<SearchResponse> searchResponseList = new CopyOnWriteArrayList<SearchResponse>();
		List<IPv6SearchResponse> ipv6SearchResponseList = new CopyOnWriteArrayList<IPv6SearchResponse>();

		// These locals start with the wired values. The Wi-Fi block overwrites them only after the
		// Ethernet task has been built, so the two blocks must stay in this order.
		String localIp = "0.0.0.0";
		int localPort = WIRED_LOCAL_PORT;
		String remoteIp = BROADCAST_ADDRESS;
		int remotePort = WIRED_REMOTE_PORT;
		int networkType = SEARCH_ETHERNET;
		byte[] searchResponse = WIRED_SEARCH_RESPONSE.getBytes();

		// Any timeout of zero or less becomes 5000 ms, and that value bounds both the tasks and
		// invokeAll.
		if(timeout <= 0)
			timeout = 5000;

		if( (wire & SEARCH_ETHERNET) == SEARCH_ETHERNET ){
			BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
			tasks.add(broadcastThread);
		}

		if( (wire & SEARCH_WIFI) == SEARCH_WIFI ){
			localPort = WIRELESS_LOCAL_PORT;
			remotePort = WIRELESS_REMOTE_PORT;
			networkType = SEARCH_WIFI;
			searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();
			BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
			tasks.add(broadcastThread);
		}

		try {
			// If the multicast address fails to resolve, only the IPv6 task is skipped; the IPv4
			// tasks still run.
			if( (wire & SEARCH_IPV6) == SEARCH_IPV6 ) {
				localPort = IPV6_LOCAL_PORT;
				remotePort = IPV6_REMOTE_PORT;
				IPv6NetworkSearcherCallable searcherCallable = new IPv6NetworkSearcherCallable(localPort, remotePort, timeout, InetAddress.getByName(IPV6_MULTICAST_ADDRESS), ipv6SearchResponseList);
				tasks.add(searcherCallable);
			}
		} catch (UnknownHostException e) {
			LogService.LogW( 2, TAG, e.toString() );
		}

		// A cached pool starts a thread for each task, so the selected searches run at the same
		// time and not one after another.
		ExecutorService executorService = Executors.newCachedThreadPool();
		try {
			// invokeAll returns once every task has finished or the timeout has passed, cancelling
			// any task still running. Responses a task has already added stay in the shared lists.
			List<Future<Void>> futureList = executorService.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);
			Set<CharSequence> addressSet = new LinkedHashSet<CharSequence>();
			int portSet[] = null;
			int inactivityTimeSet[] = null;

			for( Future<Void> future : futureList ) {
				try {
					// get rethrows a task's failure or cancellation; it is only logged, so results
					// gathered by the other tasks are still returned.
					future.get();
				} catch ( ExecutionException | CancellationException e ) {
					LogService.LogW( 2, TAG, e.toString() );
				}
			}

			// Both arrays are sized for all addresses in the responses, including duplicates. Slots
			// past the last unique address stay 0. For example, three responses with two distinct
			// addresses give length 3 with index 2 left at 0.
			int addressCount = searchResponseList.size();
			for( IPv6SearchResponse response : ipv6SearchResponseList )
				addressCount += response.getIpAddresses().size();
			portSet = new int[addressCount];
			inactivityTimeSet = new int[addressCount];

			//parse v4 search response
			int i = 0;
			for( SearchResponse response : searchResponseList ){
				// The set keeps the first occurrence of an address, so IPv4 replies are handled
				// before IPv6 ones, and the port and inactivity time of that first reply are the
				// ones recorded at the same index.
				if( addressSet.add(response.getIpAddress()) ) {
					portSet[i] = response.getPort();
					inactivityTimeSet[i++] = response.getInactivityTime();
				}
			}

			//parse v6 search response
			for( IPv6SearchResponse response : ipv6SearchResponseList ){
				List<String> ipAddressList = response.getIpAddresses();
				for( String ipAddress : ipAddressList ) {
					if( addressSet.add(ipAddress) ) {
						portSet[i] = response.getPrinterPort();
						inactivityTimeSet[i++] = response.getInactivityTime();
					}
				}
			}

			// The three published values are index-aligned: the n-th address in the set's
			// iteration order matches portSet[n] and inactivityTimeSet[n].
			BXLNetwork.setSearchedAddress(addressSet);
			BXLNetwork.setSearchedPort(portSet);
			BXLNetwork.setSearchedInactivityTime(inactivityTimeSet);

			return Collections.unmodifiableSet(addressSet);

		} finally {
			// The return value is already computed here. Shutdown and the awaitTermination loop
			// make sure no search thread is still writing to the lists, or holding its port, when
			// the call returns or throws.
			executorService.shutdown();

			boolean isTerminated = false;
			try {
				while(isTerminated == false){
					isTerminated = executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				LogService.LogW( 2, TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns 0 when the target printer acknowledges, 1004 when the settings are not available,
	 * and -1 on no reply or any failure. The get call has no limit of its own; the callable's
	 * receive timeout ends it. A timeout of zero or less becomes 5000 ms.
	 */
	public int sendSetNetWorkPrintersCmd( int timeout, byte searchType, SearchResponse networkPrinterSettingInfo ) throws SocketException, InterruptedException {
		if(timeout <= 0)
			timeout = 5000;

		ExecutorService sendRequestExecutorService = Executors.newCachedThreadPool();
		// Any searchType other than SEARCH_ETHERNET makes the callable use the wireless ports and
		// set command.
		Future<Integer> future = sendRequestExecutorService.submit(new SendSetNetworkPrinterCallable(searchType, networkPrinterSettingInfo, timeout, TAG));

		int setNetworkPrinterResultCode = -1;
		try {
			// If no matching reply arrives, receive throws a SocketTimeoutException inside the
			// callable. It reaches here as an ExecutionException, is logged, and the result stays
			// -1.
			setNetworkPrinterResultCode = future.get();
			if( setNetworkPrinterResultCode == 0 )
				sendRequestExecutorService.shutdown();
		} catch ( ExecutionException | CancellationException e ) {
			LogService.LogE( 2, TAG, e.toString() );
		} finally {
			sendRequestExecutorService.shutdown();
		}
		return setNetworkPrinterResultCode;
	}

	/**
	 * Runs only the wireless broadcast task and returns its parsed responses, already deduplicated
	 * by IP address inside the task.
	 */
	public List<SearchResponse> searchWirelessPrinter( int timeout ) throws SocketException, InterruptedException {
		List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
		// A plain LinkedList is enough here, because only one task writes to it and it does so
		// under the list's own lock.
		List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();

		String localIp = "0.0.0.0";
		int localPort = WIRELESS_LOCAL_PORT;
		String remoteIp = BROADCAST_ADDRESS;
		int remotePort = WIRELESS_REMOTE_PORT;
		int networkType = SEARCH_WIFI;
		byte[] searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();

		if(timeout <= 0)
			timeout = 5000;

		BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
		tasks.add(broadcastThread);

		ExecutorService executorService = Executors.newCachedThreadPool();
		List<Future<Void>> futureList = executorService.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);

		for( Future<Void> future : futureList ){
			try {
				future.get();
			} catch (ExecutionException | CancellationException e) {
				LogService.LogE(2, TAG, e.toString());
			}
		}

		// The pool is terminated before the list is returned, so no thread still adds to it
		// afterwards.
		executorService.shutdown();
		boolean isTerminated = false;
		try {
			while(isTerminated == false){
				isTerminated = executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			LogService.LogE(2, TAG, e.getMessage());
		}

		return searchResponseList;
	}

	/**
	 * Same flow as searchWirelessPrinter, but it sends the wired request between the wired ports
	 * and parses replies as Ethernet.
	 */
	public List<SearchResponse> searchEthernetPrinter( int timeout ) throws SocketException, InterruptedException {
		List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
		List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();

		String localIp = "0.0.0.0";
		int localPort = WIRED_LOCAL_PORT;
		String remoteIp = BROADCAST_ADDRESS;
		int remotePort = WIRED_REMOTE_PORT;
		int networkType = SEARCH_ETHERNET;
		byte[] searchResponse = WIRED_SEARCH_RESPONSE.getBytes();

		if(timeout <= 0)
			timeout = 5000;

		BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
		tasks.add(broadcastThread);

		ExecutorService executorService = Executors.newCachedThreadPool();
		List<Future<Void>> futureList = executorService.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);

		for( Future<Void> future : futureList ){
			try {
				future.get();
			} catch (ExecutionException | CancellationException e) {
				LogService.LogE(2, TAG, e.toString());
			}
		}

		executorService.shutdown();
		boolean isTerminated = false;
		try {
			while(isTerminated == false){
				isTerminated = executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			LogService.LogE(2, TAG, e.getMessage());
		}

		return searchResponseList;
	}

	/**
	 * Runs the same tasks as search(), but returns comma-separated JSON objects with no enclosing
	 * brackets, for example two printers give {...},{...}. It returns an empty string when nothing
	 * answers.
	 */
	public String searchNetworkPrinter( int timeout, byte wire ) throws SocketException, InterruptedException {
		List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
		List<SearchResponse> searchResponseList = new CopyOnWriteArrayList<SearchResponse>();
		List<IPv6SearchResponse> ipv6SearchResponseList = new CopyOnWriteArrayList<IPv6SearchResponse>();

		String localIp = "0.0.0.0";
		int localPort = WIRED_LOCAL_PORT;
		String remoteIp = BROADCAST_ADDRESS;
		int remotePort = WIRED_REMOTE_PORT;
		int networkType = SEARCH_ETHERNET;
		byte[] searchResponse = WIRED_SEARCH_RESPONSE.getBytes();

		if(timeout <= 0)
			timeout = 5000;

		if( (wire & SEARCH_ETHERNET) == SEARCH_ETHERNET ){
			BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
			tasks.add(broadcastThread);
		}

		if( (wire & SEARCH_WIFI) == SEARCH_WIFI ){
			localPort = WIRELESS_LOCAL_PORT;
			remotePort = WIRELESS_REMOTE_PORT;
			networkType = SEARCH_WIFI;
			searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();
			BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, networkType, searchResponse, searchResponseList);
			tasks.add(broadcastThread);
		}

		try {
			if( (wire & SEARCH_IPV6) == SEARCH_IPV6 ) {
				localPort = IPV6_LOCAL_PORT;
				remotePort = IPV6_REMOTE_PORT;
				IPv6NetworkSearcherCallable searcherCallable = new IPv6NetworkSearcherCallable(localPort, remotePort, timeout, InetAddress.getByName(IPV6_MULTICAST_ADDRESS), ipv6SearchResponseList);
				tasks.add(searcherCallable);
			}
		} catch (UnknownHostException e) {
			LogService.LogW( 2, TAG, e.toString() );
		}

		ExecutorService executorService = Executors.newCachedThreadPool();
		try {
			List<Future<Void>> futureList = executorService.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);
			JSONObject jobj = new JSONObject();

			for( Future<Void> future : futureList ){
				try {
					future.get();
				} catch (ExecutionException | CancellationException e) {
					LogService.LogE(2, TAG, e.toString());
				}
			}

			StringBuilder json = new StringBuilder();

			for( int i = 0; i < searchResponseList.size(); i++ ){
				try {
					jobj = new JSONObject();
					SearchResponse response = searchResponseList.get(i);
					jobj.put("macAddress", response.getMacAddress());
					jobj.put("address", response.getIpAddress());
					// The port is stored as a string, not a number, in each object.
					jobj.put("portNumber", Short.toString(response.getPort()));
					jobj.put("systemName", response.getSystemName());
					String networkInfo = jobj.toString();
					// An entry is skipped when the exact serialized object already appears in the
					// text, so only fully identical entries are dropped; the same address with a
					// different MAC or name is kept.
					if( json.indexOf(networkInfo) == -1 ) {
						if( json.length() > 0 )
							json.append(",");
						json.append(networkInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			for( IPv6SearchResponse iPv6SearchResponse : ipv6SearchResponseList ){
				try {
					List<String> ipAddressList = iPv6SearchResponse.getIpAddresses();
					// An IPv6 reply can carry several addresses; each one becomes its own object
					// that shares the reply's MAC, port and system name.
					for( String ipAddress : ipAddressList ) {
						jobj = new JSONObject();
						jobj.put("macAddress", iPv6SearchResponse.getMacAddress());
						jobj.put("address", ipAddress);
						jobj.put("portNumber", Short.toString(iPv6SearchResponse.getPrinterPort()));
						jobj.put("systemName", iPv6SearchResponse.getSystemName());
						String networkInfo = jobj.toString();
						if( !json.toString().contains(networkInfo) ) {
							if( json.length() > 0 )
								json.append(",");
							json.append(networkInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return json.toString();

		} finally {
			executorService.shutdown();

			boolean isTerminated = false;
			try {
				while(isTerminated == false){
					isTerminated = executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				LogService.LogE(2, TAG, e.getMessage());
			}
		}
	}

	/**
	 * Runs only the IPv6 callable on a single thread. get blocks until the callable returns, and
	 * the list is read only after that.
	 */
	public List<IPv6SearchResponse> searchIPv6Printer( int timeout ) throws InterruptedException {
		List<IPv6SearchResponse> ipv6SearchResponseList = new LinkedList<IPv6SearchResponse>();
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		if(timeout <= 0)
			timeout = 5000;
		try {
			Callable<Void> searcher = new IPv6NetworkSearcherCallable(IPV6_LOCAL_PORT, IPV6_REMOTE_PORT, timeout, InetAddress.getByName(IPV6_MULTICAST_ADDRESS), ipv6SearchResponseList);
			Future<Void> result = executorService.submit(searcher);
			result.get();
		} catch (UnknownHostException | ExecutionException e) {
			LogService.LogE( 2, TAG, e.toString() );
		} finally {
			executorService.shutdown();
		}
		return ipv6SearchResponseList;
	}

	/**
	 * Broadcast search task for one network type. searchType chooses the request text and how
	 * replies are parsed, and searchResponse is stored but not read in call().
	 */
	public class BroadcastThread implements Callable<Void> {

		private final String localIp;
		private final int localPort;
		private final String remoteIp;
		private final int remotePort;
		private final int timeout;
		private final int searchType;
		byte[] searchResponse;
		List<SearchResponse> searchResponseList;

		public BroadcastThread(String localIp, int localPort, String remoteIp, int remotePort, int timeout, int searchType, byte[] searchResponse, List<SearchResponse> searchResponseList) {
			this.localIp = localIp;
			this.localPort = localPort;
			this.remoteIp = remoteIp;
			this.remotePort = remotePort;
			this.timeout = timeout;
			this.searchType = searchType;
			this.searchResponse = searchResponse;
			this.searchResponseList = searchResponseList;
		}

		@Override
		public Void call() throws Exception {
			long sTime = 0;
			long eTime = 0;
			DatagramSocket datagramSocket = null;
			try {
				// The socket constructor binds the port, so the reuse setting below is applied
				// only after binding.
				datagramSocket = new DatagramSocket(localPort);
				datagramSocket.setBroadcast(true);

				if( !datagramSocket.getReuseAddress() )
					datagramSocket.setReuseAddress(true);

				datagramSocket.setSoTimeout(1000);

				String command = WIRELESS_SEARCH_REQUEST;
				if (searchType == SEARCH_ETHERNET)
					command = WIRED_SEARCH_REQUEST;

				byte[] receiveBuffer = new byte[1024];
				// The length is command.length(), the character count, which matches the byte
				// count for these ASCII requests.
				DatagramPacket sendPacket = new DatagramPacket(command.getBytes(), command.length(), InetAddress.getByName(remoteIp), remotePort);
				sTime = System.currentTimeMillis();

				do {
					datagramSocket.send(sendPacket);

					try {
						DatagramPacket recvPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
						datagramSocket.receive(recvPacket);
						int recvLen = recvPacket.getLength();
						if (recvLen > 0) {
							LogService.LogD(2, TAG, "RecvPacket : " + (searchType == SEARCH_WIFI ? "WI-FI" : "ETHERNET"));
							byte[] buffer = new byte[recvLen];
							// Copies only the received bytes, starting at the packet offset, so
							// parser never sees leftover data from earlier, longer packets in the
							// reused buffer.
							System.arraycopy(recvPacket.getData(), recvPacket.getOffset(), buffer, 0, recvLen);
							boolean isDuplication = false;
							SearchResponse response = new SearchResponse();
							if (response.parser(buffer, searchType)) {
								// Responses are deduplicated by IP address in one step across the threads
								// sharing the list. search() deduplicates again across all lists.
								synchronized (searchResponseList) {
									for (SearchResponse searchResponse : searchResponseList) {
										if(searchResponse.getIpAddress().equals(response.getIpAddress())){
											isDuplication = true;
											break;
										}
									}
									if(!isDuplication) {
										searchResponseList.add(response);
										LogService.LogD(2, TAG, "SearchResponse: " + response.getIpAddress() + ":" + response.getPort());
									}
								}
							}
						}
					} catch (SocketTimeoutException ex) {
						// continue
					}

					eTime = System.currentTimeMillis();

				} while ( (eTime - sTime) < timeout);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the socket frees the fixed local port, so the next search can bind it
				// again.
				if (datagramSocket != null) {
					datagramSocket.disconnect();
					datagramSocket.close();
					datagramSocket = null;
				}
			}

			LogService.LogD(2, TAG, "BroadcastThread END(" + searchType + ") : " + (eTime - sTime));
			return null;
		}
	}
	
	/**
	 * Sends one set-settings broadcast and waits for a reply from the intended printer. Ethernet
	 * uses the wired ports and any other type uses the wireless ones.
	 */
	private static class SendSetNetworkPrinterCallable implements Callable<Integer> {
		final int searchType;
		final SearchResponse newNetworkInfo;
		final int remotePort;
		final int localPort;
		final int timeout;
		final String logTag;
		
		public SendSetNetworkPrinterCallable(int searchType, SearchResponse networkInfo, int timeout, String logTag) {
			this.searchType = searchType;
			this.newNetworkInfo = networkInfo;
			this.timeout = timeout;
			this.logTag = logTag;
			if (searchType == NetworkSearcher.SEARCH_ETHERNET) {
				this.remotePort = NetworkSearcher.WIRED_REMOTE_PORT;
				this.localPort = NetworkSearcher.WIRED_LOCAL_PORT;
			} else {
				this.remotePort = NetworkSearcher.WIRELESS_REMOTE_PORT;
				this.localPort = NetworkSearcher.WIRELESS_LOCAL_PORT;
			}
		}

		@Override
		public Integer call() throws Exception {
			// Settings that report themselves unavailable are rejected before any socket is
			// opened.
			if( !newNetworkInfo.available() ) {
				return BXLCommonConst._BXL_RC_INVALID_PARAMETER;
			}
			
			DatagramSocket socket = null;
			String targetMacAddress = newNetworkInfo.getMacAddress();
			try {
				socket = new DatagramSocket(localPort);
				socket.setBroadcast(true);
				if( !socket.getReuseAddress() )
					socket.setReuseAddress(true);

				// The request is sent only once; the loop below only listens.
				byte[] sendData = mapToSendDataByteArray(newNetworkInfo).array();
				DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(BROADCAST_ADDRESS), remotePort);

				socket.send(sendPacket);

				long startTime = System.currentTimeMillis();
				long endTime = startTime;

				do {
					// The receive wait is whatever time is left: with timeout 5000 and an
					// unrelated reply at 1200 ms, the next receive waits 3800 ms. The loop
					// condition keeps this above zero, which matters because a socket timeout of 0
					// would wait forever.
					int recheckTimeout = timeout - (int) (endTime - startTime);
					socket.setSoTimeout(recheckTimeout);

					byte[] receivedData = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(receivedData, receivedData.length);
					// With no reply before the remaining time runs out, receive throws
					// SocketTimeoutException out of call(), since nothing here catches it.
					socket.receive(receivePacket);

					int receiveDataLength = receivePacket.getLength();
					if (receiveDataLength > 0) {
						LogService.LogD(2, logTag, "RecvPacket : " + (searchType == SEARCH_WIFI ? "WI-FI" : "ETHERNET"));

						byte[] buffer = new byte[receiveDataLength];
						System.arraycopy(receivePacket.getData(), receivePacket.getOffset(), buffer, 0, receiveDataLength);

						SetNetworkPrinterResponse response = new SetNetworkPrinterResponse();
						boolean isResponseFormatMatched = response.parser(buffer, searchType);
						// An Ethernet reply is matched by the MAC address it carries. A Wi-Fi
						// reply is matched by the packet's source IP against the target's IP, so
						// replies from other printers are ignored.
						boolean isTargetDevice = ( searchType == NetworkSearcher.SEARCH_ETHERNET && response.getMacAddress().equals(targetMacAddress) ||
								searchType == NetworkSearcher.SEARCH_WIFI && newNetworkInfo.getIpAddress().equals(receivePacket.getAddress().getHostAddress()) );
						if ( isResponseFormatMatched && isTargetDevice )
							return BXLCommonConst._BXL_RC_SUCCESS;
					}

					endTime = System.currentTimeMillis();
				} while( endTime - startTime < timeout && !Thread.interrupted() );
			} finally {
				if (socket != null) {
					socket.disconnect();
					socket.close();
					socket = null;
				}
			}
			
			return BXLCommonConst._BXL_RC_FAIL;
		}
		
		/**
		 * Builds the header bytes followed by the body's full capacity, so a 4-byte wired header
		 * and a body of capacity N give N+4 bytes. body.array() requires the body buffer to be
		 * backed by an accessible array.
		 */
		private ByteBuffer mapToSendDataByteArray( final SearchResponse networkPrinterSettingInfo ) {
			final String header = (searchType == NetworkSearcher.SEARCH_ETHERNET) ? NetworkSearcher.WIRED_SET_REQUEST : NetworkSearcher.WIRELESS_SET_REQUEST;
			final ByteBuffer body = ( searchType == NetworkSearcher.SEARCH_ETHERNET ) ? networkPrinterSettingInfo.getEthernetInfoToByteBuffer() : networkPrinterSettingInfo.getWirelessInfoToByteBuffer();
			
			final ByteBuffer cmdBuffer = ByteBuffer.allocate(header.length() + body.capacity());
			cmdBuffer.put(header.getBytes(), 0, header.length());
			cmdBuffer.put(body.array(), 0, body.capacity());
			
			return cmdBuffer;
		}
	}
}
