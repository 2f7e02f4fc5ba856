/*
 * Replaces its text range with the same text drawn in white over a filled rounded rectangle of
 * mColor, padded by the radius on each side.
 */
package com.dalviria.easyandroid.text.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in white on a rounded background of the given colour.
 */
public class RadiusBackgroundSpan extends ReplacementSpan {

    private final int mRadius;
    private final int mColor;
    private int mSize;

    public RadiusBackgroundSpan(int radius, int color) {
        this.mRadius = radius;
        this.mColor = color;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Text width plus one radius of padding per side, e.g. 40 px of text and radius 6 give 52;
        // draw reuses this stored width, so getSize must run first.
        mSize = (int) (paint.measureText(text, start, end) + 2 * mRadius);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        canvas.drawRoundRect(new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent()), mRadius, mRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
        paint.setColor(color);
    }
}
