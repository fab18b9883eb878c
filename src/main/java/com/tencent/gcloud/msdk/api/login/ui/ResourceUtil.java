package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;

/** Resources looked up by name in the app's package. */
public class ResourceUtil {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
