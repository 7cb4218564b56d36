/*
 * Displays its drawable scaled so that it covers the view's padded area, cropping whatever
 * overflows instead of letterboxing. updateCropMatrix picks one scale, works out the visible
 * window in image pixels, and slides that window by the two offset fractions before mapping it
 * onto the view. It only runs when the size changes, so after changing an offset field the caller
 * must call updateCropMatrix again.
 */
package com.syralio.homeEasy.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.LayoutUtils;

/**
 * 用法类似ImageView，只是用于加载矩形图片，只能裁切
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Fraction of the overflowing width skipped on the left, from 0 (keep the left edge) through
     * 0.5 (centred) to 1 (keep the right edge); mVerticalOffsetPercent does the same for height.
     */
    public float mHorizontalOffsetPercent = 0.5f;
    public float mVerticalOffsetPercent = 0.5f;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public final void updateCropMatrix() {
        float dstWidth;
        float dstHeight;
        float newTopLeftX;
        float newTopLeftY;

        Matrix matrix = getImageMatrix();

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int sourceWidth;
        int sourceHeight;
        if (getDrawable() != null) {
            sourceWidth = getDrawable().getIntrinsicWidth();
            sourceHeight = getDrawable().getIntrinsicHeight();
        } else {
            sourceWidth = 0;
            sourceHeight = 0;
        }

        float scale;
        // Comparing cross-products avoids dividing when testing aspect ratios: the wider side is
        // fitted by the other dimension so the image covers the view. For example, a 200x100 image
        // in a 100x100 view gives 20000 > 10000, so scale = 1, the window is 100x100, newTopLeftX
        // = (200 - 100) * 0.5 = 50, and the source rect is (50, 0, 150, 100).
        if (sourceWidth * viewHeight > viewWidth * sourceHeight) {
            scale = (float) viewHeight / sourceHeight;
        } else {
            scale = (float) viewWidth / sourceWidth;
        }

        Log.i("CropImageView", "scale: " + scale);

        dstWidth = viewWidth / scale;
        dstHeight = viewHeight / scale;

        newTopLeftX = (sourceWidth - dstWidth) * mHorizontalOffsetPercent;
        newTopLeftY = (sourceHeight - dstHeight) * mVerticalOffsetPercent;

        Log.i("CropImageView", LayoutUtils.newBuilder("mHorizontalOffsetPercent: ").append(mHorizontalOffsetPercent).toString());
        Log.i("CropImageView", "mVerticalOffsetPercent: " + mVerticalOffsetPercent);


        RectF src = new RectF(newTopLeftX, newTopLeftY, newTopLeftX + dstWidth, newTopLeftY + dstHeight);
        RectF dst = new RectF(0f, 0f, viewWidth, viewHeight);

        // The source window has the view's aspect ratio, so FILL scales both axes equally and
        // nothing is stretched.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropMatrix();
    }
}
