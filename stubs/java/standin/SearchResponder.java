package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * STAND-IN PRINTER, not the project's code: the printer's answers to the network search and set
 * packets over UDP, on 127.0.0.1 port 48781 (wired) and 3337 (wireless) and on [::1]:48783
 * (IPv6), each answer going back to the sender, computed from the public settings below. Forms,
 * written from the project's statements of them (numbers big-endian, MAC as 00:11:22:33:44:55):
 * wired "FIND" -> "IMIN" mac(6) ip(4) port(2) inactivityTime(2) systemName;
 * wireless "__[I_F]__[PRT_REG]" -> "__[I_F]__[REG_RSP]" + "mac,ip,port,inactivityTime,systemName";
 * IPv6 "FIND6" -> "HERE6" + "mac,ipv6Address,port,inactivityTime,systemName";
 * set "SETT" + wired body -> "SETT" mac(6), "__[I_F]__[PRT_SET]" + wireless text body ->
 * "__[I_F]__[SET_RSP]" + mac; a set packet is applied and answered only when its MAC is this one's.
 */
public class SearchResponder implements AutoCloseable {
	public volatile String macAddress = "00:11:22:33:44:55";
	public volatile String ipAddress = "127.0.0.1";
	public volatile String ipv6Address = "::1";
	public volatile int port = 9100;
	public volatile String systemName = "StandIn";
	public volatile int inactivityTime = 2;

	private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();

	public SearchResponder start() throws IOException {
		listen(new InetSocketAddress("127.0.0.1", 48781), this::wired);
		listen(new InetSocketAddress("127.0.0.1", 3337), this::wireless);
		listen(new InetSocketAddress("::1", 48783), this::ipv6);
		return this;
	}

	@Override
	public void close() {
		for (DatagramSocket s : sockets) {
			s.close();
		}
	}

	private void listen(InetSocketAddress address, Function<byte[], byte[]> answer) throws IOException {
		DatagramSocket socket = new DatagramSocket(address);
		sockets.add(socket);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (!socket.isClosed()) {
				try {
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					socket.receive(in);
					byte[] reply = answer.apply(Arrays.copyOf(in.getData(), in.getLength()));
					if (reply != null) {
						socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "stand-in search " + address);
		t.setDaemon(true);
		t.start();
	}

	private byte[] wired(byte[] p) {
		String text = new String(p, StandardCharsets.ISO_8859_1);
		if (text.equals("FIND")) {
			byte[] name = systemName.getBytes(StandardCharsets.ISO_8859_1);
			ByteBuffer b = ByteBuffer.allocate(18 + name.length).put("IMIN".getBytes(StandardCharsets.ISO_8859_1));
			for (String part : macAddress.split(":")) {
				b.put((byte) Integer.parseInt(part, 16));
			}
			for (String part : ipAddress.split("\\.")) {
				b.put((byte) Integer.parseInt(part));
			}
			return b.putShort((short) port).putShort((short) inactivityTime).put(name).array();
		}
		if (text.startsWith("SETT") && p.length >= 18 && hex(p, 4).equals(macAddress)) {
			ByteBuffer b = ByteBuffer.wrap(p, 10, 8);
			ipAddress = (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF) + "." + (b.get() & 0xFF);
			port = b.getShort() & 0xFFFF;
			inactivityTime = b.getShort() & 0xFFFF;
			systemName = text.substring(18);
			return ByteBuffer.allocate(10).put(p, 0, 10).array();
		}
		return null;
	}

	private byte[] wireless(byte[] p) {
		String text = new String(p, StandardCharsets.ISO_8859_1);
		if (text.equals("__[I_F]__[PRT_REG]")) {
			return ("__[I_F]__[REG_RSP]" + body(ipAddress)).getBytes(StandardCharsets.ISO_8859_1);
		}
		String[] f = text.startsWith("__[I_F]__[PRT_SET]") ? text.substring(18).split(",", 5) : new String[0];
		if (f.length == 5 && f[0].equals(macAddress)) {
			ipAddress = f[1];
			port = Integer.parseInt(f[2]);
			inactivityTime = Integer.parseInt(f[3]);
			systemName = f[4];
			return ("__[I_F]__[SET_RSP]" + macAddress).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private byte[] ipv6(byte[] p) {
		if (new String(p, StandardCharsets.ISO_8859_1).equals("FIND6")) {
			return ("HERE6" + body(ipv6Address)).getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private String body(String address) {
		return macAddress + "," + address + "," + port + "," + inactivityTime + "," + systemName;
	}

	private static String hex(byte[] p, int offset) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(i > 0 ? ":" : "").append(String.format("%02X", p[offset + i]));
		}
		return sb.toString();
	}
}
