/*
 * Produces a circular copy of a bitmap with transparent corners. A centred square is cut out
 * first, then drawn as a filled circle through a BitmapShader onto a new ARGB bitmap.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a bitmap to the largest centred circle, outside of which it is transparent.
 */
public class CustomProfileImage {

    public CustomProfileImage(Context context) {
    }

    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // These are the centring offsets: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // createBitmap may return the source itself when the crop covers all of it, and recycling
        // it then would destroy the caller's bitmap.
        if (squared != source) {
            squared.recycle();
        }
        return result;
    }
}
