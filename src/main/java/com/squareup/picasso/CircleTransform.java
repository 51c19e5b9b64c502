package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The app's Picasso transformation, kept in Picasso's package: the image cropped to the largest
 * circle at its middle (e.g. a driver's photo).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        if (square != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        square.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
