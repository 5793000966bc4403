package com.bixolon.pdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bixolon.pdflib.util.Size;

import java.io.IOException;

/** Stand-in for the separate PDF library (skeleton until the issue "Images and PDF" lands). */
public class PdfCore {
	public PdfCore(Context context, License license) { }

	public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public int getPageCount(PdfDocument doc) { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public void setDpi(int dpi) { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public Size getPageSize(PdfDocument doc, int page) { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public void openPage(PdfDocument doc, int page) { throw new UnsupportedOperationException("issue: Images and PDF"); }

	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int page, int x, int y, int width, int height) { throw new UnsupportedOperationException("issue: Images and PDF"); }
}
