/*
 * Encodes a bitmap as PNG bytes in memory. PNG is lossless, so the quality argument of 100 has no
 * effect.
 */
package com.t2p.developer.citymart.controller.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapToByte {

    public static byte[] getByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
