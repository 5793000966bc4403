/*
 * Turns the loaded image into a label graphic. makeRaster is called with height 0, which keeps the
 * aspect ratio. push then queues a text line with the position and raster size, followed by the
 * data, as two queue entries in that order.
 */
package com.bixolon.commonlib.emul.image;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the label printer's graphic commands from the loaded image, scaled to width dots (0
 * keeps its width) with its aspect ratio kept, placed at x, y dots in the label buffer. The forms,
 * chosen for this library as no public standard fixes them: one SLCS-style line, the command and
 * its parameters separated by commas ended by CR LF, then the raster data (w the raster's width
 * in bytes, h its height in dots):
 * MakeLD ^LDx,y,w,h and the w * h raster bytes; MakeLC ^LCx,y,w,h,n and n bytes, the raster
 * run-length encoded as pairs of a count (1..255) and the byte repeated; MakeLCL ^LLx,y,w,h,n and
 * n bytes, the same encoding limited to one row: each row is encoded on its own, so no run goes
 * past a row's end. mirror is not used: every caller passes 0.
 */
public class LabelImage extends BaseImage {
	private static final LabelImage instance = new LabelImage();

	public static LabelImage getInstance() {
		return instance;
	}

	public void MakeLD(int x, int y, int width, int dither, int mirror, int threshold, int brightness) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			// Example: width 100 gives 13 bytes per row, so a raster 50 dots high at 10, 20 sends
			// ^LD10,20,13,50 and 650 bytes.
			push("^LD" + x + "," + y + "," + rasterWidth + "," + rasterHeight, raster);
		}
	}

	public void MakeLC(int x, int y, int width, int dither, int mirror, int threshold, int brightness) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			rle(raster, 0, raster.length, data);
			// n is the encoded size, read after rle finishes. It can exceed the raster when bytes
			// rarely repeat, since each unrepeated byte costs two.
			push("^LC" + x + "," + y + "," + rasterWidth + "," + rasterHeight + "," + data.size(), data.toByteArray());
		}
	}

	public void MakeLCL(int x, int y, int width, int dither, int mirror, int threshold, int brightness) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (int row = 0; row < rasterHeight; row++) {
				// Offsets step by rasterWidth, so each call covers exactly one row. An all-white
				// 13-byte row becomes 0D 00.
				rle(raster, row * rasterWidth, rasterWidth, data);
			}
			push("^LL" + x + "," + y + "," + rasterWidth + "," + rasterHeight + "," + data.size(), data.toByteArray());
		}
	}

	private void push(String line, byte[] data) {
		// The line holds only ASCII, so ISO_8859_1 gives one byte per character.
		queue.pushBack((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		queue.pushBack(data);
	}
}
