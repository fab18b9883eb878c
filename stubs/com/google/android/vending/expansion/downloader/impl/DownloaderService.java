package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Stand-in for the APK-expansion downloader's service (the library is not served). Each start
 * needs a network: without one it sets an alarm for the app's alarm receiver to start it again
 * later; with one it asks Google Play licensing for the expansion files, whose stand-in refuses,
 * so the service stops with nothing downloaded. Subclasses give the licence key, salt and alarm
 * receiver.
 */
public abstract class DownloaderService extends Service {

    public static final long RETRY_DELAY_MS = 60 * 1000;
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.i(TAG, "no network: retry by alarm");
            Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS,
                    PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT));
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new LicenseChecker(this, getSALT(), getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                Log.i(TAG, "licence refused (" + reason + "): nothing to download");
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
