package com.bixolon.commonlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.network.XTcpSocket;
import com.bixolon.commonlib.queue.BXLQueue;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FoundationTest {

	@Test
	public void queueCountsBytesKeepsThemOnGetBufferAndEmptiesOnPopAll() {
		BXLQueue q = new BXLQueue();
		q.pushBack(new byte[] { 1, 2 });
		q.pushBack(new byte[] { 3 });
		assertEquals(3, q.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, q.getBuffer());
		assertEquals(3, q.size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, q.popAll());
		assertEquals(0, q.size());
		q.pushBack(new byte[] { 4 });
		q.clearQueue();
		assertEquals(0, q.popAll().length);
	}

	@Test
	public void helperCopiesRangesAndParsesNumbers() {
		byte[] src = { 10, 20, 30, 40, 50 };
		assertArrayEquals(new byte[] { 20, 30, 40 }, BXLHelper.Copy(src, src.length, 1, 3));
		assertArrayEquals(new byte[0], BXLHelper.Copy(src, src.length, 5, 0));
		assertNull(BXLHelper.Copy(src, src.length, 3, 3));
		assertNull(BXLHelper.Copy(src, 3, 1, 3));
		assertArrayEquals(new byte[] { 0x15, 0x04, (byte) 0xAB }, BXLHelper.HexStr2Hex("1504ab"));
		assertNull(BXLHelper.HexStr2Hex("150"));
		assertEquals(0xFE, BXLHelper.byteToUint((byte) 0xFE));
		assertEquals(6000, BXLHelper.ToInt("6000"));
		assertEquals(0, BXLHelper.ToInt("port"));
	}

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

			assertNull(socket.recv(8, 100));
			assertFalse(socket.isBroken());
			peer.getOutputStream().write(new byte[] { 9, 8 });
			long end = System.currentTimeMillis() + 2000;
			while (socket.getAvailable() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertFalse(socket.isBroken());
			assertArrayEquals(new byte[] { 9, 8 }, socket.recv(socket.getAvailable(), 100));

			peer.close();
			end = System.currentTimeMillis() + 2000;
			while (!socket.isBroken() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertTrue(socket.isBroken());
			socket.deleteTcpSocket();
		}
		assertFalse(new XTcpSocket().connect("127.0.0.1", 1, true, 500));
	}
}
