package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the APK-expansion downloader library's client entry (the library is not served):
 * starts the app's downloader service, which checks the licence before any download.
 */
public class DownloaderClientMarshaller {

    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Starts serviceClass; throws NameNotFoundException when the app's manifest does not declare
     * it. notificationClient (the screen a download notification would reopen) is not used: this
     * stand-in shows no notification.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass), 0);
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
