package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The full-screen dialog that holds the sign-in screen over the game's surface. */
public class MSDKLoginUIDialog extends Dialog {
    public MSDKLoginUIDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /** Showing and not hidden (hide keeps the dialog showing but its window invisible). */
    public boolean isVisible() {
        return isShowing() && getWindow() != null && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }
}
