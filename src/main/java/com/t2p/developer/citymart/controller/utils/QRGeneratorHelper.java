/*
 * Encodes a string as a 1000 by 1000 QR code with ZXing and turns the resulting BitMatrix into a
 * Bitmap through BarcodeEncoder.
 */
package com.t2p.developer.citymart.controller.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QRGeneratorHelper {
    /**
     * Returns null for null contents or when encoding throws WriterException, so callers must
     * check the result.
     */
    public static Bitmap generateImage(String contents)
    {
        if(contents!=null) {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                // A margin of 1 keeps the quiet zone around the code to one module instead of the
                // wider default.
                hintMap.put(EncodeHintType.MARGIN, 1);
                BitMatrix bitMatrix = multiFormatWriter.encode(contents, BarcodeFormat.QR_CODE, 1000, 1000, hintMap);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.createBitmap(bitMatrix);
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
