/*
 * Turns the image BaseImage loaded into one customer display store command, using makeRaster's
 * result and the size it leaves in rasterWidth and rasterHeight.
 */
package com.bixolon.commonlib.emul.image;

import java.io.ByteArrayOutputStream;

/**
 * Builds the customer display's image store command from the loaded image, scaled to width by
 * height dots (a width of 0 keeps the aspect ratio at that height): ESC I 'S' n xL xH yL yH and
 * the raster (x in bytes, y in dots, rows most significant bit first, 1 a black dot), stored in
 * slot n. The form is chosen for this library, as no public standard fixes it.
 */
public class BCDImage extends BaseImage {
	private static final BCDImage instance = new BCDImage();

	public static BCDImage getInstance() {
		return instance;
	}

	public void MakeESCI(int imageNumber, int width, int height, int dither, int threshold, int brightness) {
		// Nothing is queued when no image is loaded. Example: a 128 by 64 image with width 0 and
		// height 32 becomes 64 by 32 dots, and the size goes out as 08 00 20 00.
		byte[] raster = makeRaster(width, height, brightness, threshold, dither);
		if (raster != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0x1B);
			out.write('I');
			out.write('S');
			out.write(imageNumber);
			little(out, rasterWidth, 2);
			little(out, rasterHeight, 2);
			out.write(raster, 0, raster.length);
			queue.pushBack(out.toByteArray());
		}
	}
}
