package com.syralio.homeEasy.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import unnamed.Camera2Proxy;

/**
 * Shows the back camera's preview. The camera opens when the view's surface is ready and is
 * released with it. The view takes the full width and the preview's shape, so the picture is not
 * stretched.
 */
public class Camera2TextureView extends TextureView {

    /**
     * Whether the live preview runs. Applied before each drawing of the window: false stops the
     * preview on its last frame, true starts it again.
     */
    public boolean previewEnabled = true;

    private final Camera2Proxy mCameraProxy;
    /** The size the preview is shown at, from the last measure. */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mCameraProxy.setPreviewSurface(surface);
            mCameraProxy.openCamera();
            // The preview's shape is known now.
            requestLayout();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mCameraProxy.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (previewEnabled != mCameraProxy.mPreviewRunning) {
                if (previewEnabled) {
                    mCameraProxy.startPreview();
                } else {
                    mCameraProxy.stopPreview();
                }
            }
            return true;
        }
    };

    public Camera2TextureView(Context context) {
        this(context, null);
    }

    public Camera2TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraProxy = new Camera2Proxy(context);
        setSurfaceTextureListener(mSurfaceTextureListener);
    }

    public Camera2Proxy getCameraProxy() {
        return mCameraProxy;
    }

    public int getRatioWidth() {
        return mRatioWidth;
    }

    public int getRatioHeight() {
        return mRatioHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Size previewSize = mCameraProxy.getPreviewSize();
        if (previewSize != null && width > 0 && height > 0) {
            // Upright, the sensor's long side runs down the screen.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int shapeWidth = portrait ? previewSize.getHeight() : previewSize.getWidth();
            int shapeHeight = portrait ? previewSize.getWidth() : previewSize.getHeight();
            if (width * shapeHeight / shapeWidth <= height) {
                height = width * shapeHeight / shapeWidth;
            } else {
                width = height * shapeWidth / shapeHeight;
            }
        }
        mRatioWidth = width;
        mRatioHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
        mCameraProxy.release();
    }
}
