package standin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN PRINTER, not the project's code: PrinterLogic over TCP on 127.0.0.1, one client at a
 * time. Run it with
 * java standin.StandInPrinter [--port 9100] [--kind receipt|label] [--model NAME]
 * [--manufacturer NAME] [--firmware V] [--gateway] [--peripheral] [--out FILE]
 * and it prints (or writes to FILE) each chunk it receives, in hex.
 */
public class StandInPrinter implements AutoCloseable {
	public final PrinterLogic logic;
	private ServerSocket server;
	private volatile Socket client;
	private volatile PrintStream trace;

	public StandInPrinter(PrinterLogic logic) {
		this.logic = logic;
		logic.setSink(this::sendToClient);
	}

	/** Listens on 127.0.0.1 at port (0 for any free one) and serves in the background. */
	public StandInPrinter start(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "stand-in printer " + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Drops the current connection, as a printer that goes away. */
	public void dropClient() {
		Socket c = client;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public void close() {
		dropClient();
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket c = server.accept()) {
				client = c;
				InputStream in = c.getInputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					byte[] chunk = new byte[n];
					System.arraycopy(buf, 0, chunk, 0, n);
					PrintStream p = trace;
					if (p != null) {
						p.println("received " + hex(chunk));
					}
					byte[] answer = logic.input(chunk);
					if (answer.length > 0) {
						sendToClient(answer);
					}
				}
			} catch (IOException e) {
				// the client went away; wait for the next
			} finally {
				client = null;
			}
		}
	}

	private synchronized void sendToClient(byte[] data) {
		Socket c = client;
		if (c == null) {
			return;
		}
		try {
			OutputStream out = c.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	public static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	public static void main(String[] args) throws Exception {
		PrinterLogic logic = new PrinterLogic();
		int port = 9100;
		PrintStream out = System.out;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--kind": logic.kind = args[++i]; break;
				case "--model":
					String model = args[++i];
					logic.modelName = model;
					logic.labelModelName = model;
					break;
				case "--manufacturer": logic.manufacturer = args[++i]; break;
				case "--firmware": logic.firmware = args[++i]; break;
				case "--gateway": logic.gateway = true; break;
				case "--peripheral": logic.peripheral = true; break;
				case "--out": out = new PrintStream(new FileOutputStream(args[++i], true), true); break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		StandInPrinter printer = new StandInPrinter(logic);
		printer.trace = out;
		printer.start(port);
		System.out.println("stand-in " + logic.kind + " printer on 127.0.0.1:" + printer.getPort());
		Thread.currentThread().join();
	}
}
