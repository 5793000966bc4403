/*
 * Prints a titled, underlined receipt line, feeds and cuts on a local StandInPrinter, and prints
 * the return codes instead of asserting them. The test fails only if an exception is thrown.
 * Try-with-resources closes the printer after closeService.
 */
package example;

import com.bixolon.mpos.MPosControllerPrinter;
import com.bixolon.mpos.print.FontAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PrinterLogic;
import standin.StandInPrinter;

/** The README's example: prints a short receipt on the stand-in printer and shows what it got. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {
	@Test
	public void run() throws Exception {
		try (StandInPrinter printer = new StandInPrinter(new PrinterLogic()).start(0)) {
			MPosControllerPrinter p = new MPosControllerPrinter();
			p.selectInterface(1, "127.0.0.1:" + printer.getPort());
			p.selectCommandMode(1);
			System.out.println("open: " + p.openService(RuntimeEnvironment.getApplication()));
			FontAttribute title = new FontAttribute();
			title.setBold(true);
			title.setFontSize(0x11);
			title.setAlignment(1);
			p.printText("RECEIPT\n", title);
			FontAttribute line = new FontAttribute();
			line.setUnderline(1);
			p.printText("Coffee    3.50\n", line);
			p.lineFeed(3);
			p.cutPaper(1);
			System.out.println("status: " + p.checkPrinterStatus());
			System.out.println("close: " + p.closeService(1));
			StringBuilder hex = new StringBuilder();
			// received() is never cleared here, so the dump also holds the bytes sent by opening,
			// by the status queries and by closing.
			for (byte b : printer.logic.received()) {
				hex.append(String.format("%02X ", b));
			}
			System.out.println("the printer received: " + hex);
		}
	}
}
