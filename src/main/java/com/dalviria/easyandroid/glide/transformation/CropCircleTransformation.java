/*
 * A Glide transformation that takes the largest centred square of the source. It draws that square
 * through a bitmap shader as a filled, anti-aliased circle on a transparent ARGB_8888 bitmap.
 * outWidth and outHeight are not used: the side of the result equals the source's shorter side.
 */
package com.dalviria.easyandroid.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the centre square of the image to a circle; outside the circle is transparent.
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // These offsets centre the square; for example, a 400x300 source gives size 300, dx 50 and
        // dy 0.
        int dx = (toTransform.getWidth() - size) / 2;
        int dy = (toTransform.getHeight() - size) / 2;

        // Reuses a pooled bitmap of matching size and config when Glide has one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap may still hold old pixels.
        result.eraseColor(Color.TRANSPARENT);

        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by minus the offsets makes canvas point (0,0) sample source pixel
        // (dx,dy).
        matrix.setTranslate(-dx, -dy);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so it must change whenever the output of transform
        // changes.
        return "CropCircleTransformation()";
    }
}
