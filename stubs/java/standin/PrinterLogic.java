package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN PRINTER, not the project's code: the byte logic of one plain device that plays a
 * receipt printer with a customer display or a label printer, directly or behind a gateway hub.
 * It keeps every byte it receives and answers the queries that the project's code sends, computed
 * from the public settings below. Its transports (StandInPrinter for TCP, the tests' shadows for
 * Bluetooth, BLE and USB) hand it bytes with input() and carry its answers and its unasked sends.
 *
 * Wire forms read here, written from the project's statements of them: the gateway frame
 * STX cmd id lenL lenH payload ETX (host to hub 'D' data, 'W' option+command answered in one 'A'
 * frame, 'R' read option, 'P' PnP; hub to host 'A', 'D' data, 'S' auto status); the USB
 * peripheral frames GS ~ W id lenL lenH data (to the device) and GS ~ D id lenL lenH data (from
 * it), GS ~ R id n; the label queries ^PI0 (model), ^PI2 (firmware), ^PI3,a,b (statistics),
 * ^PI4,kind (information), ^PS1 (status), each ended by CR LF; the Bluetooth LE queries US US g n
 * (answered by the four bytes, then 00 ms for 'i', 00 00 lo hi for 'm') and US US i v (answered
 * '7' 'B' 'v' version NUL).
 */
public class PrinterLogic {
	/** "receipt" or "label" without a gateway; behind one, ids 1..9 are the label printer. */
	public String kind = "receipt";
	public String manufacturer = "BIXOLON";
	public String modelName = "SRP-350III";
	public String labelModelName = "XD5-40d";
	public String firmware = "V01.00";
	public String codePage = "PC437";
	public boolean gateway = false;
	/** GS I 4 reports USB peripheral support (bit 0x10 of the 4th byte). */
	public boolean peripheral = false;
	/** The answers to DLE EOT 1..4. */
	public byte[] status = { 0x12, 0x12, 0x12, 0x12 };
	/** The label printer's two status bytes. */
	public byte[] labelStatus = { 0x00, 0x00 };
	/** Battery level 0..3. */
	public int battery = 3;
	public int remainingBuffer = 65536;
	/** Bluetooth MSO support, as GS ( E 04 50 answers. */
	public boolean bluetoothMso = true;
	/** Receipt statistics: DLE..1E 01 n with n 'f', 'h' or 'c'. */
	public Map<Character, String> statistics = new HashMap<Character, String>();
	/** Label statistics ^PI3,a,b, keyed a*2+b. */
	public Map<Integer, String> labelStatistics = new HashMap<Integer, String>();
	/** Label information ^PI4,kind. */
	public Map<Integer, String> information = new HashMap<Integer, String>();
	/** When false, queries go unanswered. */
	public boolean answering = true;
	/** Bluetooth LE: connection interval (ms), MTU size and Bluetooth version. */
	public int leInterval = 15;
	public int leMtu = 247;
	public String btVersion = "5.0";

	public boolean autoStatusBack = false;
	public int pnp = -1;
	public int readOption = -1;
	public Map<Integer, Boolean> peripheralRead = new HashMap<Integer, Boolean>();

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Map<Integer, ByteArrayOutputStream> deviceData = new HashMap<Integer, ByteArrayOutputStream>();
	private Consumer<byte[]> sink;

	private static final Pattern LABEL_QUERY = Pattern.compile("\\^P([IS])(\\d)(?:,(\\d+))?(?:,(\\d+))?\r\n");

	public PrinterLogic() {
		statistics.put('f', "Printed lines 1200");
		statistics.put('h', "Cuts 45");
		statistics.put('c', "Head 3km");
		for (int i = 0; i < 6; i++) {
			labelStatistics.put(i, "STAT" + i + "=" + (100 + i));
		}
		information.put(0, "INFO0");
	}

	/** Where unasked sends go: set by the transport. */
	public synchronized void setSink(Consumer<byte[]> sink) {
		this.sink = sink;
	}

	/** Every byte received, as it arrived. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** The bytes that reached one device: unwrapped from frames behind a gateway or peripheral. */
	public synchronized byte[] deviceBytes(int deviceId) {
		ByteArrayOutputStream out = deviceData.get(deviceId);
		return out == null ? new byte[0] : out.toByteArray();
	}

	public synchronized void clear() {
		received.reset();
		deviceData.clear();
	}

	/** Takes what the host sent and returns the answer (empty for none). */
	public synchronized byte[] input(byte[] bytes) {
		received.write(bytes, 0, bytes.length);
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (gateway) {
			unwrapGateway(bytes, answer);
		} else {
			byte[] direct = unwrapPeripheral(bytes);
			keep(0, direct);
			byte[] a = answerDevice("label".equals(kind), direct);
			answer.write(a, 0, a.length);
		}
		return answer.toByteArray();
	}

	/** Sends data unasked, from the printer (bypass) or a device id (gateway 'D' frame). */
	public void sendData(int deviceId, byte[] data) {
		send(gateway ? frame('D', deviceId, data) : data);
	}

	/** Sends an auto status back packet built from status[], as ESC/POS lays it out. */
	public void sendAutoStatus(int deviceId) {
		byte[] asb = autoStatusPacket();
		send(gateway ? frame('S', deviceId, asb) : asb);
	}

	/** Sends data from a USB peripheral device id in its frame. */
	public void sendPeripheral(int deviceId, byte[] data) {
		byte[] f = new byte[data.length + 6];
		f[0] = 0x1D;
		f[1] = 0x7E;
		f[2] = 0x44;
		f[3] = (byte) deviceId;
		f[4] = (byte) data.length;
		f[5] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, f, 6, data.length);
		send(f);
	}

	private void send(byte[] data) {
		Consumer<byte[]> s;
		synchronized (this) {
			s = sink;
		}
		if (s != null) {
			s.accept(data);
		}
	}

	private byte[] autoStatusPacket() {
		// byte 0: bit 4 set, bit 2 drawer, bit 3 offline, bit 5 cover; byte 2: paper bits.
		byte b0 = (byte) (0x10 | (status[0] & 0x04) | (status[0] & 0x08) | ((status[1] & 0x04) << 3));
		byte b2 = (byte) (((status[3] & 0x0C) >> 2) | ((status[3] & 0x60) >> 3));
		return new byte[] { b0, 0x00, b2, 0x00 };
	}

	private void keep(int deviceId, byte[] data) {
		deviceData.computeIfAbsent(deviceId, k -> new ByteArrayOutputStream()).write(data, 0, data.length);
	}

	private void unwrapGateway(byte[] bytes, ByteArrayOutputStream answer) {
		int pos = 0;
		while (pos + 6 <= bytes.length) {
			if (bytes[pos] != 0x02) {
				pos++;
				continue;
			}
			char cmd = (char) bytes[pos + 1];
			int id = bytes[pos + 2] & 0xFF;
			int len = (bytes[pos + 3] & 0xFF) | (bytes[pos + 4] & 0xFF) << 8;
			if (pos + 6 + len > bytes.length) {
				break;
			}
			byte[] payload = new byte[len];
			System.arraycopy(bytes, pos + 5, payload, 0, len);
			pos += 6 + len;
			boolean label = id >= 1 && id <= 9;
			if (cmd == 'D') {
				keep(id, payload);
				byte[] a = answerDevice(label, payload);
				if (a.length > 0) {
					byte[] f = frame('D', id, a);
					answer.write(f, 0, f.length);
				}
			} else if (cmd == 'W' && len > 0) {
				byte[] command = new byte[len - 1];
				System.arraycopy(payload, 1, command, 0, command.length);
				keep(id, command);
				byte[] a = answerDevice(label, command);
				if (a.length > 0) {
					byte[] f = frame('A', id, a);
					answer.write(f, 0, f.length);
				}
			} else if (cmd == 'R' && len == 1) {
				readOption = payload[0];
			} else if (cmd == 'P' && len == 1) {
				pnp = payload[0];
			}
		}
	}

	private byte[] unwrapPeripheral(byte[] bytes) {
		ByteArrayOutputStream direct = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < bytes.length) {
			if (pos + 6 <= bytes.length && bytes[pos] == 0x1D && bytes[pos + 1] == 0x7E && bytes[pos + 2] == 0x57) {
				int id = bytes[pos + 3] & 0xFF;
				int len = (bytes[pos + 4] & 0xFF) | (bytes[pos + 5] & 0xFF) << 8;
				int n = Math.min(len, bytes.length - pos - 6);
				byte[] data = new byte[n];
				System.arraycopy(bytes, pos + 6, data, 0, n);
				keep(id, data);
				pos += 6 + n;
			} else {
				direct.write(bytes[pos++]);
			}
		}
		return direct.toByteArray();
	}

	private static byte[] frame(char cmd, int id, byte[] payload) {
		byte[] f = new byte[payload.length + 6];
		f[0] = 0x02;
		f[1] = (byte) cmd;
		f[2] = (byte) id;
		f[3] = (byte) payload.length;
		f[4] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, f, 5, payload.length);
		f[f.length - 1] = 0x03;
		return f;
	}

	private byte[] answerDevice(boolean label, byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (label) {
			Matcher m = LABEL_QUERY.matcher(new String(b, StandardCharsets.ISO_8859_1));
			while (m.find()) {
				int n = Integer.parseInt(m.group(2));
				if (m.group(1).equals("S")) {
					reply(out, labelStatus);
				} else if (n == 0) {
					text(out, labelModelName + "\r\n");
				} else if (n == 2) {
					text(out, firmware + "\r\n");
				} else if (n == 3) {
					int key = Integer.parseInt(m.group(3)) * 2 + Integer.parseInt(m.group(4));
					text(out, labelStatistics.getOrDefault(key, "") + "\r\n");
				} else if (n == 4) {
					text(out, information.getOrDefault(Integer.parseInt(m.group(3)), "NONE") + "\r\n");
				}
			}
			return answering ? out.toByteArray() : new byte[0];
		}
		for (int i = 0; i < b.length; i++) {
			int rest = b.length - i;
			int c0 = b[i] & 0xFF;
			int c1 = rest > 1 ? b[i + 1] & 0xFF : -1;
			int c2 = rest > 2 ? b[i + 2] & 0xFF : -1;
			if (c0 == 0x1D && c1 == 0x49 && rest > 2) { // GS I n
				switch (c2) {
					case 65: info(out, firmware); break;
					case 66: info(out, manufacturer); break;
					case 67: info(out, modelName); break;
					case 69: info(out, codePage); break;
					case 4: reply(out, new byte[] { 0x5F, 0x00, 0x00, (byte) (peripheral ? 0x10 : 0x00), 0x00 }); break;
					case 98: reply(out, new byte[] { 0x5F, 'B', (byte) ('0' + battery), 0x00 }); break;
					default: break;
				}
				i += 2;
			} else if (c0 == 0x10 && c1 == 0x04 && c2 >= 1 && c2 <= 4) { // DLE EOT n
				reply(out, new byte[] { status[c2 - 1] });
				i += 2;
			} else if (c0 == 0x10 && c1 == 0x1D && c2 == 0x7F && rest > 3) { // buffer queries
				if (b[i + 3] == 0x02) {
					reply(out, ("_S" + String.format("%06d", remainingBuffer) + "\0").getBytes(StandardCharsets.US_ASCII));
				} else if (b[i + 3] == 0x01) {
					reply(out, new byte[] { 0x5F, 'C', '1', 0x00 });
				}
				i += 3;
			} else if (c0 == 0x1D && c1 == 0x28 && c2 == 0x45 && rest > 6 && b[i + 5] == 0x04 && b[i + 6] == 0x50) {
				reply(out, new byte[] { 0x5F, 'M', 'S', 'O', 0, 0, 0, (byte) (bluetoothMso ? 0x30 : 0x31), 0, 0, 0x00 });
				i += 6;
			} else if (c0 == 0x08 && c1 == 0x0E && c2 == 0x53 && rest > 6) { // statistics
				text(out, statistics.getOrDefault((char) b[i + 6], ""));
				i += 6;
			} else if (c0 == 0x1D && c1 == 0x61 && rest > 2) { // GS a n
				// This only records the flag, whereas an ESC/POS printer sends a first auto status
				// once it is enabled; here one goes out only when sendAutoStatus is called.
				autoStatusBack = c2 != 0;
				i += 2;
			} else if (c0 == 0x1D && c1 == 0x7E && c2 == 0x52 && rest > 4) { // GS ~ R id n
				peripheralRead.put(b[i + 3] & 0xFF, b[i + 4] != 0);
				i += 4;
			} else if (c0 == 0x1F && c1 == 0x1F && c2 == 0x67 && rest > 3) { // US US g n
				reply(out, new byte[] { 0x1F, 0x1F, 0x67, b[i + 3], 0 });
				reply(out, b[i + 3] == 0x69 ? new byte[] { (byte) leInterval } : new byte[] { 0, (byte) leMtu, (byte) (leMtu >> 8) });
				i += 3;
			} else if (c0 == 0x1F && c1 == 0x1F && c2 == 0x69 && rest > 3 && b[i + 3] == 0x76) { // US US i v
				text(out, "7Bv" + btVersion + "\0");
				i += 3;
			}
		}
		return answering ? out.toByteArray() : new byte[0];
	}

	private static void info(ByteArrayOutputStream out, String text) {
		out.write(0x5F);
		text(out, text);
		out.write(0x00);
	}

	private static void text(ByteArrayOutputStream out, String text) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t, 0, t.length);
	}

	private static void reply(ByteArrayOutputStream out, byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}
}
