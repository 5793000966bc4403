package com.bixolon.pdflib;

import org.apache.pdfbox.pdmodel.PDDocument;

/** STAND-IN for the separate PDF library, not this project's code: an open document (PDFBox). */
public class PdfDocument {
	final PDDocument document;

	PdfDocument(PDDocument document) {
		this.document = document;
	}
}
