package com.tencent.grobot.ui.dialog.photoview;

import android.widget.ImageView;

/**
 * Called when a tap lands on the view but outside the photo shown in it.
 */
public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
