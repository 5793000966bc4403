package com.bixolon.pdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bixolon.pdflib.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * STAND-IN for the separate PDF library, not this project's code: it hands on to Apache PDFBox
 * to open a document from a file descriptor, count its pages, size a page at the dpi set and
 * render it into a Bitmap. Pages are counted from 0.
 */
public class PdfCore {
	private int dpi = 72;

	public PdfCore(Context context, License license) {
	}

	/** Reads the whole document; an IOException when it is no PDF. */
	public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
		try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
			return new PdfDocument(Loader.loadPDF(in.readAllBytes(), password));
		}
	}

	public int getPageCount(PdfDocument doc) {
		return doc.document.getNumberOfPages();
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/** The page's size in pixels at the dpi set, as PDFBox renders it, turned by its /Rotate. */
	public Size getPageSize(PdfDocument doc, int page) {
		PDPage pdPage = doc.document.getPage(page);
		PDRectangle box = pdPage.getCropBox();
		boolean turned = pdPage.getRotation() % 180 != 0;
		float scale = dpi / 72f;
		float width = turned ? box.getHeight() : box.getWidth();
		float height = turned ? box.getWidth() : box.getHeight();
		return new Size(Math.max((int) Math.floor(width * scale), 1), Math.max((int) Math.floor(height * scale), 1));
	}

	/** PDFBox renders a page without opening it first. */
	public void openPage(PdfDocument doc, int page) {
	}

	/** Renders the page at the dpi set and copies width by height pixels of it to x, y in the bitmap. */
	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int page, int x, int y, int width, int height) {
		try {
			BufferedImage image = new PDFRenderer(doc.document).renderImage(page, dpi / 72f, ImageType.RGB);
			int w = Math.min(width, image.getWidth());
			int h = Math.min(height, image.getHeight());
			int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
			bitmap.setPixels(pixels, 0, w, x, y, w, h);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
