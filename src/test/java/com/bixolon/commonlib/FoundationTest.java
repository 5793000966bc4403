/*
 * Drives XTcpSocket against a loopback ServerSocket on a free port. It checks that a send reaches
 * the peer, that an empty recv times out without marking the socket broken, that the peer's data
 * comes back whole, and that closing the peer turns isBroken true. Connecting to port 1 exercises
 * the failure path.
 */
package com.bixolon.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bixolon.commonlib.network.XTcpSocket;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FoundationTest {

	@Test
	public void tcpSocketSendsReceivesAndSeesThePeerClose() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			XTcpSocket socket = new XTcpSocket();
			assertTrue(socket.connect("127.0.0.1", server.getLocalPort(), true, 2000));
			Socket peer = server.accept();
			assertEquals(3, socket.send(new byte[] { 1, 2, 3 }));
			InputStream in = peer.getInputStream();
			byte[] got = new byte[3];
			assertEquals(3, in.read(got));
			assertArrayEquals(new byte[] { 1, 2, 3 }, got);

			// Nothing has been sent yet: recv waits 100 ms and returns null, and the probe in
			// isBroken times out without taking a byte.
			assertNull(socket.recv(8, 100));
			assertFalse(socket.isBroken());
			peer.getOutputStream().write(new byte[] { 9, 8 });
			long end = System.currentTimeMillis() + 2000;
			// Polls until both bytes have arrived, since they may reach the socket separately.
			while (socket.getAvailable() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			// The probe is skipped here because data is available, so recv still returns both
			// bytes in order.
			assertFalse(socket.isBroken());
			assertArrayEquals(new byte[] { 9, 8 }, socket.recv(socket.getAvailable(), 100));

			peer.close();
			end = System.currentTimeMillis() + 2000;
			// The close shows only when a later probe reads end of stream, so the loop waits up to
			// 2 s for it.
			while (!socket.isBroken() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertTrue(socket.isBroken());
			socket.deleteTcpSocket();
		}
		assertFalse(new XTcpSocket().connect("127.0.0.1", 1, true, 500));
	}
}
