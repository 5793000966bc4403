/*
 * Turns the loaded image into one queue entry per image: ESC a, the GS v header with the raster
 * size, then the data. header reads rasterWidth and rasterHeight, so it must run after makeRaster.
 * The compressed forms also carry the 4-byte compressed length that pushCompressed adds.
 */
package com.bixolon.commonlib.emul.image;

import com.bixolon.commonlib.log.LogService;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayOutputStream;

/**
 * Builds the receipt printer's raster image commands from the loaded image, scaled to width dots
 * (0 keeps its width) with its aspect ratio kept. Each starts with ESC a n (the alignment).
 * MakeGSv0 then sends GS v 0 0 xL xH yL yH and the raster (x in bytes, y in dots). The compressed
 * forms, chosen for this library as no public standard fixes them, carry the same raster in
 * GS v c 0 xL xH yL yH n1 n2 n3 n4 and n bytes (n low byte first): c 'R' (MakeRLE) the raster
 * run-length encoded, pairs of a count (1..255) and the byte repeated; c 'L' (MakeLzma) the
 * raster LZMA compressed in the .lzma form, whose header holds the raster's length.
 * rotate and splitCount are not used: every caller passes 0 and -1.
 */
public class PosImage extends BaseImage {
	private static final String TAG = "PosImage";
	private static final PosImage instance = new PosImage();

	public static PosImage getInstance() {
		return instance;
	}

	public void MakeGSv0(int width, int alignment, int brightness, int rotate, int threshold, int dither, int splitCount) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			// c '0' followed by 0 gives GS v 0 with mode 0, the plain form.
			ByteArrayOutputStream out = header(alignment, '0');
			out.write(raster, 0, raster.length);
			queue.pushBack(out.toByteArray());
		}
	}

	public void MakeRLE(int width, int alignment, int brightness, int rotate, int threshold, int dither, int splitCount) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			rle(raster, 0, raster.length, data);
			pushCompressed(alignment, 'R', data);
		}
	}

	public void MakeLzma(int width, int alignment, int brightness, int rotate, int threshold, int dither, int splitCount) {
		byte[] raster = makeRaster(width, 0, brightness, threshold, dither);
		if (raster != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				LZMA2Options options = new LZMA2Options();
				// The dictionary size is the raster length held between DICT_SIZE_MIN and
				// DICT_SIZE_DEFAULT, so a small raster gets DICT_SIZE_MIN.
				options.setDictSize(Math.max(LZMA2Options.DICT_SIZE_MIN, Math.min(raster.length, LZMA2Options.DICT_SIZE_DEFAULT)));
				LZMAOutputStream lzma = new LZMAOutputStream(data, options, raster.length);
				lzma.write(raster);
				// close finishes the compressed stream, and data is complete only after it.
				// Closing the ByteArrayOutputStream underneath has no effect, so data can still be
				// read.
				lzma.close();
			} catch (Exception e) {
				LogService.LogE(2, TAG, "MakeLzma : " + e.toString());
				// A failed compression is logged and nothing is queued.
				return;
			}
			pushCompressed(alignment, 'L', data);
		}
	}

	/** ESC a n, then GS v c 0 and the raster's size. */
	private ByteArrayOutputStream header(int alignment, char c) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1B);
		out.write('a');
		out.write(alignment);
		out.write(0x1D);
		out.write('v');
		out.write(c);
		out.write(0);
		little(out, rasterWidth, 2);
		little(out, rasterHeight, 2);
		return out;
	}

	private void pushCompressed(int alignment, char c, ByteArrayOutputStream data) {
		ByteArrayOutputStream out = header(alignment, c);
		// n1..n4 is the compressed size, so 1000 bytes gives E8 03 00 00.
		little(out, data.size(), 4);
		out.write(data.toByteArray(), 0, data.size());
		queue.pushBack(out.toByteArray());
	}
}
