/*
 * Turns a ZXing BitMatrix into an RGB BufferedImage, one pixel per matrix cell, with no scaling.
 */
package com.solvovex.framework.util.barCode;

import com.google.zxing.common.BitMatrix;
import com.solvovex.framework.exception.AppException;

import java.awt.image.BufferedImage;

public class ZXingUtil {

	/**
	 * Packed ARGB values; TYPE_INT_RGB ignores the alpha byte, leaving opaque black and white.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	/** The matrix as an RGB image: set bits black, others white. */
	public static BufferedImage toBufferedImage(BitMatrix matrix) throws AppException {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}
}
