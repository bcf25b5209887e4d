/*
 * Stand-in for PhotoView 2 (com.github.chrisbanes.photoview), which no registry here serves:
 * an ImageView that reports taps, without zooming.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Any touch release reports a view-relative tap; real PhotoView measures taps against the image
 * and zooms.
 */
public class PhotoView extends ImageView {
    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && photoTapListener != null) {
            float x = getWidth() > 0 ? event.getX() / getWidth() : 0;
            float y = getHeight() > 0 ? event.getY() / getHeight() : 0;
            photoTapListener.onPhotoTap(this, x, y);
        }
        return true;
    }
}
