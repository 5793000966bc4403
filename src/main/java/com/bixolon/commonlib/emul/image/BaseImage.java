/*
 * Holds one loaded image as ARGB pixels and turns it into commands in steps. A Load method decodes
 * and keeps the pixels. makeRaster scales and thresholds them and records the size in rasterWidth
 * and rasterHeight. The subclass then writes that size and the data into its queue with little and
 * rle. A failed Load clears the pixels, so a later build queues nothing instead of reusing the
 * previous image.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * What the image builders share: loading an image, turning it into a raster, run-length encoding
 * and the buffer of built commands.
 * A raster is rows of whole bytes, most significant bit first, 1 a black dot, each row padded
 * with white dots. The image is scaled to the size asked by the nearest pixel, grey is
 * (299 R + 587 G + 114 B) / 1000, the brightness 0..100 adds (brightness - 50) * 2 to it (50
 * leaves it), a dot is black when its grey is below the threshold, and with dithering the
 * difference between a dot's grey and the black (0) or white (255) it became is spread to its
 * neighbours (Floyd-Steinberg: 7/16 right, 3/16 below left, 5/16 below, 1/16 below right).
 */
abstract class BaseImage {
	private static final String TAG = "BaseImage";

	protected final BXLQueue queue = new BXLQueue();
	private int[] pixels = null;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/** The last raster's width in bytes and height in dots. */
	protected int rasterWidth = 0;
	protected int rasterHeight = 0;

	public void BufferClear() {
		queue.clearQueue();
	}

	public int BufferSize() {
		return queue.size();
	}

	public byte[] PopAll() {
		return queue.popAll();
	}

	/** Loads an image file; false when it can't be read or decoded. */
	public boolean Load(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return load(BitmapFactory.decodeStream(in), false);
		} catch (Exception e) {
			LogService.LogE(2, TAG, "Load : " + e.toString());
		}
		// Reached only after an exception. A null decode already returns false through load, which
		// clears the pixels too.
		pixels = null;
		return false;
	}

	public boolean Load(Bitmap bitmap) {
		return load(bitmap, false);
	}

	/** Loads a Base64 encoded image; when transparent, its transparent pixels become white. */
	public boolean Load(String base64, boolean transparent) {
		try {
			byte[] data = Base64.decode(base64, Base64.DEFAULT);
			return load(BitmapFactory.decodeByteArray(data, 0, data.length), transparent);
		} catch (Exception e) {
			LogService.LogE(2, TAG, "Load : " + e.toString());
		}
		pixels = null;
		return false;
	}

	private boolean load(Bitmap bitmap, boolean transparent) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			pixels = null;
			return false;
		}
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		pixels = new int[imageWidth * imageHeight];
		bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		if (transparent) {
			for (int i = 0; i < pixels.length; i++) {
				// Composites each pixel over white as (c * a + 255 * (255 - a)) / 255. Alpha 0
				// gives 255, alpha 255 keeps c, and c 0 at alpha 128 gives 127. The result is
				// opaque.
				int a = pixels[i] >>> 24;
				int c = 0xFF000000;
				for (int shift = 0; shift < 24; shift += 8) {
					c |= (((pixels[i] >> shift & 0xFF) * a + 255 * (255 - a)) / 255) << shift;
				}
				pixels[i] = c;
			}
		}
		return true;
	}

	/**
	 * The loaded image as a raster of width by height dots: a width of 0 or less keeps the
	 * image's, a height of 0 or less keeps the aspect ratio (given only a height, the width keeps
	 * it). Null when no image is loaded.
	 */
	protected byte[] makeRaster(int width, int height, int brightness, int threshold, int dither) {
		if (pixels == null) {
			return null;
		}
		// Example: a 200 by 100 image stays 200 by 100 with width 0 and height 0. Width 100 gives
		// height 100 * 100 / 200 = 50, and height 25 alone gives width 200 * 25 / 100 = 50.
		int w = width > 0 ? width : (height > 0 ? imageWidth * height / imageHeight : imageWidth);
		w = Math.max(w, 1);
		int h = Math.max(height > 0 ? height : imageHeight * w / imageWidth, 1);
		int[] grey = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Integer division scales each coordinate down, so the nearest source pixel always
				// lies inside the image.
				int p = pixels[(y * imageHeight / h) * imageWidth + x * imageWidth / w];
				// Not clamped: white at brightness 100 gives 355, which only matters through the
				// threshold and the dither error.
				grey[y * w + x] = ((p >> 16 & 0xFF) * 299 + (p >> 8 & 0xFF) * 587 + (p & 0xFF) * 114) / 1000 + (brightness - 50) * 2;
			}
		}
		// Rows round up to whole bytes. 100 dots need 13 bytes, and the last 4 bits stay 0, which
		// is white.
		int bytes = (w + 7) / 8;
		byte[] raster = new byte[bytes * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int g = grey[y * w + x];
				boolean black = g < threshold;
				if (black) {
					raster[y * bytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
				if (dither != 0) {
					// Example: grey 100 under threshold 128 turns black with error 100, giving 43,
					// 18, 31 and 6 to the neighbours, and integer division drops the other 2.
					// Error only goes to dots not yet visited, so the scan must run left to right,
					// top to bottom.
					int error = g - (black ? 0 : 255);
					spread(grey, w, h, x + 1, y, error * 7 / 16);
					spread(grey, w, h, x - 1, y + 1, error * 3 / 16);
					spread(grey, w, h, x, y + 1, error * 5 / 16);
					spread(grey, w, h, x + 1, y + 1, error / 16);
				}
			}
		}
		rasterWidth = bytes;
		rasterHeight = h;
		return raster;
	}

	private static void spread(int[] grey, int w, int h, int x, int y, int error) {
		if (x >= 0 && x < w && y < h) {
			grey[y * w + x] += error;
		}
	}

	/** Run-length encodes length bytes from offset into out: pairs of a count (1..255) and the byte. */
	protected static void rle(byte[] data, int offset, int length, ByteArrayOutputStream out) {
		int end = offset + length;
		for (int i = offset; i < end; ) {
			int run = 1;
			// Example: 00 00 00 FF encodes as 03 00 01 FF. A count fits one byte, so 300 equal
			// bytes become FF 00 2D 00.
			while (i + run < end && run < 255 && data[i + run] == data[i]) {
				run++;
			}
			out.write(run);
			out.write(data[i]);
			i += run;
		}
	}

	/** Writes value into out in count bytes, low byte first. */
	protected static void little(ByteArrayOutputStream out, int value, int count) {
		for (int i = 0; i < count; i++) {
			// write keeps the low 8 bits of each shifted value, so 300 in 2 bytes gives 2C 01.
			out.write(value >> (8 * i));
		}
	}
}
