/*
 * Draws one image with FIT_CENTER and sends every touch to a GestureDetector, which sorts single
 * taps by whether they land on the drawn image. A tap beside the image goes to the outside
 * listener when one is set. Every other confirmed tap, including one on a view with no image,
 * calls performClick.
 */
package com.tencent.grobot.ui.dialog.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one photo fitted to the view. A tap on the photo clicks the view; a tap beside it goes to the
 * OnOutsidePhotoTapListener.
 */
public class PhotoView extends ImageView {

    private OnOutsidePhotoTapListener outsidePhotoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the gesture's later events coming to this view;
                // without it no tap would be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF photo = getPhotoRect();
                if (photo != null && !photo.contains(e.getX(), e.getY()) && outsidePhotoTapListener != null) {
                    outsidePhotoTapListener.onOutsidePhotoTap(PhotoView.this);
                } else {
                    performClick();
                }
                return true;
            }
        });
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    /**
     * Where the photo is drawn in the view; null without a photo.
     */
    private RectF getPhotoRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix maps the intrinsic bounds to where they are drawn inside the padding: a
        // 100x50 image in a 200x200 content area becomes 0,50 to 200,150.
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
