/*
 * Turns a ZXing BitMatrix into an ARGB bitmap of the same size. It fills a pixel array row by row
 * and copies it into the bitmap with a single setPixels call.
 */
package com.t2p.developer.citymart.controller.utils;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * Draws a ZXing bit matrix as a black-on-white bitmap, one pixel per module.
 */
public class BarcodeEncoder {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    public Bitmap createBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The index is row-major: in a 3-wide matrix, module (2,1) lands at 1*3+2 = 5.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
