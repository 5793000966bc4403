package com.bixolon.pdflib;

/** Stand-in for the separate PDF library (skeleton until the issue "Images and PDF" lands). */
public class PdfDocument {
}
