// Stand-in for the TBS/X5 browser core's QbSdk (not served). No X5 core can be had here, so setting
// it up reports the core done and the X5 view as not loaded, the case in which web views use the
// system's own kernel.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
