/*
 * Shows short toasts through one shared instance. Each showToast cancels the toast still on screen
 * before showing the new one, so quick messages replace each other instead of queueing. A null
 * context shows nothing.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.widget.Toast;

/** The sign-in screen's messages; a new one replaces the one still showing. */
public class MSDKLoginUIToast {
    private static final MSDKLoginUIToast INSTANCE = new MSDKLoginUIToast();
    private Toast mToast;

    public static MSDKLoginUIToast getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the stored toast from holding on to an activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }
}
