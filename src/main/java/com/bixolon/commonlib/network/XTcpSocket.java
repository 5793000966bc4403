/*
 * Wraps one client Socket: connect opens it with a timeout, send writes and flushes, recv reads
 * with a timeout per call, and isBroken checks whether the peer is still there. isBroken and recv
 * share a one-byte read-ahead, pending. recv hands that byte out first, and getAvailable counts
 * it. The volatile flag broken is set on end of stream or on an IOException, and only a successful
 * connect clears it.
 */
package com.bixolon.commonlib.network;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP client socket. isBroken turns true once a read sees the peer's end of stream or a send or
 * read fails.
 */
public class XTcpSocket {
	private static final String TAG = "XTcpSocket";
	private Socket socket;
	private volatile boolean broken = false;

	public boolean connect(String address, int port, boolean noDelay, int timeoutMs) {
		try {
			socket = new Socket();
			// Set before connect; with no-delay on, small writes go out at once instead of being
			// batched.
			socket.setTcpNoDelay(noDelay);
			socket.connect(new InetSocketAddress(address, port), timeoutMs);
			broken = false;
			return true;
		} catch (IOException e) {
			LogService.LogE(2, TAG, "connect : " + e);
			deleteTcpSocket();
			return false;
		}
	}

	public void disconnect(boolean graceful) {
		if (socket == null) {
			return;
		}
		try {
			// shutdownOutput lets the peer read end of stream after the data already written; a
			// socket that is already closed skips this step.
			if (graceful && !socket.isClosed()) {
				socket.shutdownOutput();
			}
			socket.close();
		} catch (IOException e) {
			LogService.LogE(2, TAG, "disconnect : " + e);
		}
	}

	/**
	 * Afterwards isBroken returns true and getAvailable returns 0 until the next connect.
	 */
	public void deleteTcpSocket() {
		disconnect(false);
		socket = null;
	}

	public synchronized boolean isBroken() {
		if (socket == null || socket.isClosed() || broken) {
			return true;
		}
		try {
			// available() is 0 both when nothing waits and when the peer has closed: a one-byte
			// peek with a short timeout tells them apart without losing data, unless one is pending.
			if (pending < 0 && socket.getInputStream().available() == 0) {
				int oldTimeout = socket.getSoTimeout();
				// 1 ms is the shortest finite wait; 0 would mean waiting without limit.
				socket.setSoTimeout(1);
				try {
					if (peek() < 0) {
						broken = true;
					}
				} catch (SocketTimeoutException e) {
					// nothing waiting: still connected
				} finally {
					socket.setSoTimeout(oldTimeout);
				}
			}
		} catch (IOException e) {
			broken = true;
		}
		return broken;
	}

	/**
	 * -1 when no byte is held; otherwise it is a byte that isBroken read ahead.
	 */
	private int pending = -1;

	/** Reads one byte into pending; -1 at the end of the stream. */
	private int peek() throws IOException {
		int b = socket.getInputStream().read();
		if (b >= 0) {
			pending = b;
		}
		return b;
	}

	public synchronized int getAvailable() {
		try {
			return (pending >= 0 ? 1 : 0) + socket.getInputStream().available();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Up to length bytes, waiting at most timeoutMs for the first; null when none came. */
	public synchronized byte[] recv(int length, int timeoutMs) {
		try {
			byte[] buf = new byte[length];
			int n = 0;
			if (pending >= 0) {
				buf[n++] = (byte) pending;
				pending = -1;
			}
			if (n < length) {
				socket.setSoTimeout(timeoutMs);
				try {
					// When a pending byte is already in hand, the stream is read only if more
					// bytes are available now, so recv does not wait timeoutMs just to add to it.
					// Example: with pending 9 and nothing waiting, recv(8, 100) returns {9} at
					// once.
					int r = (n > 0 && socket.getInputStream().available() == 0) ? 0
							: socket.getInputStream().read(buf, n, length - n);
					if (r < 0) {
						broken = true;
					} else {
						n += r;
					}
				} catch (SocketTimeoutException e) {
					// nothing more within the timeout
				}
			}
			// Null both for a timeout and for an end of stream with nothing read; isBroken tells
			// the two apart.
			if (n == 0) {
				return null;
			}
			byte[] out = new byte[n];
			System.arraycopy(buf, 0, out, 0, n);
			return out;
		} catch (IOException e) {
			broken = true;
			return null;
		}
	}

	/** The count of bytes sent, or -1 when the send fails. */
	public int send(byte[] data) {
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
			return data.length;
		} catch (Exception e) {
			broken = true;
			return -1;
		}
	}
}
