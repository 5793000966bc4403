package com.bixolon.pdflib;

/** Stand-in for the separate PDF library (skeleton until the issue "Images and PDF" lands). */
public class License {
	public static License getInstance() { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public void setIsLicenseKey(boolean key) { throw new UnsupportedOperationException("issue: Images and PDF"); }
}
