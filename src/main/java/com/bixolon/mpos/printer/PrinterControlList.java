/*
 * A process-wide registry, created eagerly, that maps an address to its PrinterControl so that
 * controllers for that address share one connection. Every method locks it. add replaces any
 * earlier entry, and getAt returns null for an unknown address.
 */
package com.bixolon.mpos.printer;

import java.util.HashMap;
import java.util.Map;

/**
 * The open connections of the process, one PrinterControl per address.
 */
public class PrinterControlList {
	private static final PrinterControlList instance = new PrinterControlList();
	private final Map<String, PrinterControl> controls = new HashMap<String, PrinterControl>();

	public static PrinterControlList getInstance() {
		return instance;
	}

	public synchronized PrinterControl getAt(String address) {
		return controls.get(address);
	}

	public synchronized void add(String address, PrinterControl control) {
		controls.put(address, control);
	}

	public synchronized void remove(String address) {
		controls.remove(address);
	}
}
