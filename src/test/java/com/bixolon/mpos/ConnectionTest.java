package com.bixolon.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bixolon.mpos.event.StatusUpdateEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PrinterLogic;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private StandInPrinter printer;

	private StandInPrinter start(PrinterLogic logic) throws Exception {
		printer = new StandInPrinter(logic).start(0);
		return printer;
	}

	@After
	public void tearDown() {
		if (printer != null) {
			printer.close();
		}
	}

	@Test
	public void opensAndClosesReceiptPrinterInBypassMode() throws Exception {
		start(new PrinterLogic());
		MPosControllerPrinter p = new MPosControllerPrinter();
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		p.addStatusUpdateListener((StatusUpdateEvent e) -> events.add(e.getStatus()));
		assertEquals(0, p.selectInterface(1, "127.0.0.1:" + printer.getPort()));
		p.selectCommandMode(1);
		assertEquals(0, p.openService(RuntimeEnvironment.getApplication()));
		assertTrue(p.isOpen());
		assertTrue(events.contains(2001));
		assertEquals(0, p.closeService(1));
		assertFalse(p.isOpen());
	}
}
