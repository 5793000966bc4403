package com.bixolon.pdflib;

/**
 * STAND-IN for the separate PDF library, not this project's code: its licence holder. The
 * project sets the key itself, and the stand-in checks no licence.
 */
public class License {
	private static final License instance = new License();

	public static License getInstance() {
		return instance;
	}

	public void setIsLicenseKey(boolean key) {
	}
}
