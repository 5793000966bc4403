/*
 * Runs NetworkService and MPosControllerPrinter against a StandInPrinter on a loopback TCP port,
 * adding a SearchResponder where a search is needed. The tests cover the ping thread's start and
 * stop, the power state events around them, the result of a write the peer resets, and the timing
 * of the keep-alive zero byte. setUp points NetworkSearcher's static broadcast and multicast
 * addresses at loopback and starts a fresh printer for each test. tearDown closes it and any
 * responder.
 */
package com.bixolon.commonlib.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.connectivity.searcher.NetworkSearcher;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.mpos.MPosControllerPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PrinterLogic;
import standin.SearchResponder;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
	private StandInPrinter printer;
	private SearchResponder responder;

	@Before
	public void setUp() throws Exception {
		// These are static fields, so they are set again before every test.
		NetworkSearcher.BROADCAST_ADDRESS = "127.0.0.1";
		NetworkSearcher.IPV6_MULTICAST_ADDRESS = "::1";
		// Started with 0; the port actually in use is read back through getPort().
		printer = new StandInPrinter(new PrinterLogic()).start(0);
	}

	@After
	public void tearDown() {
		printer.close();
		if (responder != null) {
			responder.close();
		}
	}

	@Test
	public void pingThreadKeepsTheConnectionUntilStopped() throws Exception {
		// maxPingCount 1: a single failed ping would disconnect.
		NetworkService service = new NetworkService(RuntimeEnvironment.getApplication(), true, 50, 1);
		assertEquals(0, service.connect("127.0.0.1", printer.getPort(), 1000, false));
		// A copy-on-write list, because the listener may be called from a service thread while the
		// test reads the list.
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		service.addPowerStateListener((PowerStateEvent e) -> events.add(e.getCode()));
		Thread ping = service.getPingThread();
		// Waits 300 ms with the printer answering, then checks the thread and the connection
		// state.
		Thread.sleep(300);
		assertTrue(ping.isAlive());
		assertEquals(2, service.getConnectionState());

		// Stopping the ping thread must leave the connection up and fire no event. Only disconnect
		// fires an event, 1001, exactly once.
		service.stopPing();
		ping.join(2000);
		assertFalse(ping.isAlive());
		assertEquals(2, service.getConnectionState());
		assertTrue(events.isEmpty());
		assertEquals(0, service.disconnect());
		assertEquals(Arrays.asList(1001), events);
	}

	@Test
	public void startPingStartsOnePingThreadWhenAsked() throws Exception {
		NetworkService service = new NetworkService(RuntimeEnvironment.getApplication(), false, 1000, 3);
		// Called once before connect and twice after. The assertSame shows that a repeat call
		// while the thread runs keeps the same thread instead of starting another.
		service.startPing();
		assertEquals(0, service.connect("127.0.0.1", printer.getPort(), 1000, false));
		service.startPing();
		Thread ping = service.getPingThread();
		service.startPing();
		assertSame(ping, service.getPingThread());
		assertTrue(ping.isAlive());
		assertEquals(0, service.disconnect());
	}

	@Test
	public void writeWhoseOnlyChunkFailsIsNotReportedSent() throws Exception {
		// Backlog of 1 on the loopback address; the accept below takes the service's only
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetworkService service = new NetworkService(RuntimeEnvironment.getApplication());
			assertEquals(0, service.connect("127.0.0.1", server.getLocalPort(), 1000, false));
			Socket peer = server.accept();
			// The peer resets the link once the chunk, far larger than the socket buffers, is under way.
			new Thread(() -> {
				try {
					peer.getInputStream().read();
					// Linger on with a timeout of 0 makes close reset the connection instead of
					// ending it cleanly, so the service's pending write fails.
					peer.setSoLinger(true, 0);
					peer.close();
				} catch (IOException e) {
					// the write's result tells
				}
			}).start();
			// With the packet limit at 1 << 25 bytes, the whole 32 MiB buffer is a single chunk,
			// so its failure becomes the write's result, 50.
			service.setMaxPacketSize(1 << 25);
			assertEquals(50, service.write(new byte[1 << 25]));
		}
	}

	@Test
	public void keepNetworkConnectionSendsAZeroByteEachInterval() throws Exception {
		responder = new SearchResponder().start();
		// Nothing found yet: the keep-alive searches, finds inactivity time 2 s, and writes every 1 s.
		BXLNetwork.setSearchedAddress(null);
		MPosControllerPrinter p = new MPosControllerPrinter();
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(1);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
		// Its answer comes after the printer has taken the open's last, unanswered command.
		assertEquals(printer.logic.modelName, p.getModelName());
		printer.logic.clear();

		// first records when the first zero byte was seen. The loop ends once a second byte
		// arrives or after 8 s.
		p.setKeepNetworkConnection(5);
		long first = 0;
		long deadline = System.currentTimeMillis() + 8000;
		while (printer.logic.received().length < 2 && System.currentTimeMillis() < deadline) {
			if (first == 0 && printer.logic.received().length == 1) {
				first = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		// With 20 ms polling, an interval near 1 s lands between 700 and 1500. If both bytes
		// arrive within one poll, first stays 0, the interval comes out far too large and the
		// assertion fails.
		long interval = System.currentTimeMillis() - first;
		p.setKeepNetworkConnection(0);
		assertTrue("interval " + interval, interval > 700 && interval < 1500);
		// Waiting past one more interval after the keep-alive is turned off shows that no third
		// byte went out: exactly two zero bytes arrived.
		Thread.sleep(1200);
		assertArrayEquals(new byte[2], printer.logic.received());
		assertEquals(0, p.closeService(1));
	}
}
