/*
 * A thin facade registered in GRobotManager that passes every argument unchanged to
 * ImageLoader.load, so results arrive through the given IServiceCallback.
 */
package com.tencent.grobot.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.grobot.core.IServiceCallback;

/**
 * Loads images through ImageLoader; a radius above 0 rounds the corners.
 */
public class ImageService {

    public void load(Context context, String url, Drawable placeholder, Drawable error, int radius, ImageView imageView,
            IServiceCallback callback) {
        ImageLoader.load(context, url, placeholder, error, radius, imageView, callback);
    }
}
