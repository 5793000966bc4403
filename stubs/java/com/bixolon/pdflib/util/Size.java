package com.bixolon.pdflib.util;

/** Stand-in for the separate PDF library (skeleton until the issue "Images and PDF" lands). */
public class Size {
	public int getWidth() { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public int getHeight() { throw new UnsupportedOperationException("issue: Images and PDF"); }
}
