/*
 * Loads images into ImageView widgets through an ImageService fetched from GRobotManager, with
 * optional placeholder and error drawables; loadAvatarImage chooses between the configured header
 * URL and a local icon resource.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.imageloader.ImageService;

public class ImageBridge {

    /**
     * A null view is ignored; with a non-empty header URL the icon serves as placeholder while the
     * URL loads, otherwise the icon is set directly.
     */
    public static void loadAvatarImage(final ImageView iv,final int id_head_icon){
        if(iv != null){
            String headerUrl = GRobotApplication.getInstance().getHeaderUrlStr();

            if (!TextUtils.isEmpty(headerUrl)) {
                loadImage(GRobotApplication.self(), headerUrl, id_head_icon, -1, -1,iv);
            } else {
                iv.setImageResource(id_head_icon);
            }
        }
    }

    public static void loadImage(Context context, String url, int placeHolderId, int errorDrawableId, int size, ImageView imageView) {
        if (url != null && !url.contains("http") && !url.contains("https")) {
            url = "http:" + url;
        }
        Drawable placeHolderDrawable = null;
        // Ids of zero or below, such as the -1 callers pass, mean no drawable.
        if (placeHolderId > 0) {
            placeHolderDrawable = ContextCompat.getDrawable(context, placeHolderId);
        }
        Drawable errorDrawable = null;
        if (errorDrawableId > 0) {
            errorDrawable = ContextCompat.getDrawable(context, errorDrawableId);
        }
        // The service is looked up by its simple class name; if none is registered nothing loads
        // and the view keeps its current image.
        ImageService imageService = (ImageService) GRobotManager.getInstance().getServices(ImageService.class.getSimpleName());
        if (imageService != null) {
            imageService.load(context, url, placeHolderDrawable, errorDrawable, size, imageView,null);
        }
    }
}
