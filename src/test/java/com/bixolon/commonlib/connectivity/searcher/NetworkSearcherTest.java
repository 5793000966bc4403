/*
 * Runs NetworkSearcher, BXLNetwork and the response parsers against a SearchResponder on loopback.
 * The tests cover the wireless, wired and IPv6 searches, the combined address set and JSON
 * summary, and the inactivity times kept after a search. They also cover the set command that
 * changes a printer's settings and the packets each parser must refuse. Before each test the
 * static broadcast and multicast addresses are pointed at loopback, and any responder started is
 * closed afterwards.
 */
package com.bixolon.commonlib.connectivity.searcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.SearchResponder;

@RunWith(RobolectricTestRunner.class)
public class NetworkSearcherTest {
	private static final byte ALL = NetworkSearcher.SEARCH_WIFI | NetworkSearcher.SEARCH_ETHERNET | NetworkSearcher.SEARCH_IPV6;
	private final NetworkSearcher searcher = new NetworkSearcher();
	private SearchResponder responder;

	@Before
	public void pointAtLoopback() {
		NetworkSearcher.BROADCAST_ADDRESS = "127.0.0.1";
		NetworkSearcher.IPV6_MULTICAST_ADDRESS = "::1";
	}

	@After
	public void tearDown() {
		if (responder != null) {
			responder.close();
		}
	}

	@Test
	public void searchesFindThePrinterOnEachWire() throws Exception {
		// With no responder running, a search finds nothing and the summary string is empty.
		assertTrue(searcher.search(300, ALL).isEmpty());
		assertEquals("", searcher.searchNetworkPrinter(300, ALL));

		responder = new SearchResponder().start();
		// Port and name are changed before searching, so the replies carry them.
		responder.port = 9101;
		responder.systemName = "Kitchen";
		// The wired and the wireless answers (repeated on every request) name 127.0.0.1: counted once.
		assertEquals(new HashSet<CharSequence>(Arrays.asList("127.0.0.1", "::1")), searcher.search(300, ALL));
		// One inactivity time is kept per found address, matching the two addresses in the set
		// above.
		assertArrayEquals(new int[] { 2, 2 }, BXLNetwork.getSearchedInactivityTime());

		List<SearchResponse> wireless = searcher.searchWirelessPrinter(300);
		List<SearchResponse> wired = searcher.searchEthernetPrinter(300);
		List<IPv6SearchResponse> ipv6 = searcher.searchIPv6Printer(300);
		assertEquals(1, wireless.size());
		assertEquals("Kitchen", wireless.get(0).getSystemName());
		assertEquals(1, wired.size());
		assertEquals(9101, wired.get(0).getPort());
		assertEquals("00:11:22:33:44:55", wired.get(0).getMacAddress());
		assertEquals(1, ipv6.size());
		assertEquals(Collections.singletonList("::1"), ipv6.get(0).getIpAddresses());

		// One object per address, joined by a comma with no enclosing brackets, IPv4 entry first;
		// the port appears as a string.
		String json = "{\"macAddress\":\"00:11:22:33:44:55\",\"address\":\"%s\",\"portNumber\":\"9101\",\"systemName\":\"Kitchen\"}";
		assertEquals(String.format(json, "127.0.0.1") + "," + String.format(json, "::1"), searcher.searchNetworkPrinter(300, ALL));
	}

	@Test
	public void setPacketChangesThePrintersSettings() throws Exception {
		responder = new SearchResponder().start();
		SearchResponse wifi = searcher.searchWirelessPrinter(300).get(0);
		// The changed response is sent back as the set command, and the responder's fields show
		// what the printer applied.
		wifi.setSystemName("Bar");
		wifi.setInactivityTime(30);
		assertEquals(0, searcher.sendSetNetWorkPrintersCmd(1000, NetworkSearcher.SEARCH_WIFI, wifi));
		assertEquals("Bar", responder.systemName);
		assertEquals(30, responder.inactivityTime);

		SearchResponse wired = searcher.searchEthernetPrinter(300).get(0);
		wired.setIpAddress("127.0.0.2");
		wired.setPort((short) 9101);
		// The name set earlier over WiFi survives the wired change of address and port.
		assertEquals(0, searcher.sendSetNetWorkPrintersCmd(1000, NetworkSearcher.SEARCH_ETHERNET, wired));
		assertEquals("127.0.0.2", responder.ipAddress);
		assertEquals(9101, responder.port);
		assertEquals("Bar", responder.systemName);

		// Another printer's MAC address: nothing applies it, nothing acknowledges.
		responder.macAddress = "00:11:22:33:44:66";
		// The result is -1 once the 300 ms wait ends, and the responder's address stays as it was.
		assertEquals(-1, searcher.sendSetNetWorkPrintersCmd(300, NetworkSearcher.SEARCH_ETHERNET, wired));
		assertEquals("127.0.0.2", responder.ipAddress);
		// With no timeout given, the wait ends after the default 5 s.
		Future<Integer> noTimeout = Executors.newSingleThreadExecutor().submit(() -> searcher.sendSetNetWorkPrintersCmd(0, NetworkSearcher.SEARCH_ETHERNET, wired));
		// Run on another thread so that a wait that never ends fails here after 15 s instead of
		// hanging the test.
		assertEquals(-1, (int) noTimeout.get(15, TimeUnit.SECONDS));
		wired.setIpAddress("no address");
		// An IP address that can't be parsed is refused with 1004.
		assertEquals(1004, searcher.sendSetNetWorkPrintersCmd(300, NetworkSearcher.SEARCH_ETHERNET, wired));
	}

	@Test
	public void ipv6ReplyListingTwoAddressesGivesEachItsInactivityTime() throws Exception {
		responder = new SearchResponder().start();
		// One reply listing two addresses separated by a space yields both addresses, and the
		// inactivity time is repeated for each.
		responder.ipv6Address = "::1 fe80::1";
		assertEquals(new HashSet<CharSequence>(Arrays.asList("::1", "fe80::1")), searcher.search(300, NetworkSearcher.SEARCH_IPV6));
		assertArrayEquals(new int[] { 2, 2 }, BXLNetwork.getSearchedInactivityTime());
	}

	@Test
	public void bxlNetworkSearchesWithItsOptionsAndPings() throws Exception {
		responder = new SearchResponder().start();
		responder.inactivityTime = 5;
		// Limits BXLNetwork's searches to IPv6, so only ::1 is found.
		BXLNetwork.setWifiSearchOption(2, 0.1f, NetworkSearcher.SEARCH_IPV6);
		BXLNetwork.getNetworkPrinters(1);
		assertEquals(Collections.singleton("::1"), BXLNetwork.getSearchedAddress());
		// The time comes from the responder's inactivityTime set above.
		assertArrayEquals(new int[] { 5 }, BXLNetwork.getSearchedInactivityTime());

		assertEquals(0, BXLNetwork.testPing("127.0.0.1", 1));
		// A name under .invalid cannot resolve, so the ping gives a non-zero result.
		assertNotEquals(0, BXLNetwork.testPing("no-such-host.invalid", 1));
	}

	@Test
	public void parsersRejectOtherFormsAndTruncatedPackets() {
		// The wired form is 19 bytes long; cut to 17 below, it must fail.
		byte[] wired = { 'I', 'M', 'I', 'N', 0, 0x11, 0x22, 0x33, 0x44, 0x55, 127, 0, 0, 1, 0x23, (byte) 0x8C, 0, 2, 'P' };
		// The wireless form; cut to 45 bytes below, it must fail.
		byte[] wireless = "__[I_F]__[REG_RSP]00:11:22:33:44:55,127.0.0.1,9100,2,P".getBytes();
		SearchResponse response = new SearchResponse();
		assertTrue(response.parser(wired, NetworkSearcher.SEARCH_ETHERNET));
		assertTrue(response.parser(wireless, NetworkSearcher.SEARCH_WIFI));
		// Each form is accepted only by the parser for its own search type.
		assertFalse(response.parser(wired, NetworkSearcher.SEARCH_WIFI));
		assertFalse(response.parser(wireless, NetworkSearcher.SEARCH_ETHERNET));
		assertFalse(response.parser(Arrays.copyOf(wired, 17), NetworkSearcher.SEARCH_ETHERNET));
		assertFalse(response.parser(Arrays.copyOf(wireless, 45), NetworkSearcher.SEARCH_WIFI));

		assertFalse(new IPv6SearchResponse().parser(wireless));
		// A packet that starts with HERE6 and carries one address is still refused by the IPv6
		// parser.
		assertFalse(new IPv6SearchResponse().parser("HERE600:11:22:33:44:55,::1,9100".getBytes()));
		assertFalse(new SetNetworkPrinterResponse().parser(wireless, NetworkSearcher.SEARCH_ETHERNET));
		// A 9-byte packet, "SETT" followed by five zero bytes, is refused.
		assertFalse(new SetNetworkPrinterResponse().parser(Arrays.copyOf("SETT".getBytes(), 9), NetworkSearcher.SEARCH_ETHERNET));
	}
}
