/*
 * Exposes the SDK as static methods over one shared TuringSMIImpl. init creates and initialises it
 * once using double-checked locking. Every other method reads it through a synchronized getter,
 * and when init has not run it logs and returns a default (false, or an empty string for
 * getSDKInfo).
 */
package com.tencent.turingsmi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TuringSMIService {

    /**
     * Assigned only after initTuringSMI returns, so a failed initialisation leaves it null and a
     * later init call can try again.
     */
    private static TuringSMIImpl sInstance;

    public static void clearCache() {
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: clearCache ] TuringSMIImpl is null");
        } else {
            getTuringSMIImpl().clearCache();
        }
    }

    public static String getSDKInfo() {
        String info = "";
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: getSDKInfo ] TuringSMIImpl is null");
        } else {
            info = getTuringSMIImpl().getSDKInfo();
        }
        return info;
    }

    private static synchronized TuringSMIImpl getTuringSMIImpl() {
        return sInstance;
    }

    public static void init(Context context, TuringSMIJob turingSMIJob) throws TuringSMIException {

        // Once an instance exists, later calls do nothing, even if they pass a different context
        // or job.
        if (sInstance == null) {
            synchronized (TuringSMIService.class) {
                if (sInstance == null) {
                    TuringSMIImpl instance = new TuringSMIImpl(context, turingSMIJob);
                    instance.initTuringSMI();
                    sInstance = instance;
                }
            }

        }
    }

    public static boolean start(StartConfig.Builder builder, IDataCallBack callBack) {
        boolean r = false;
        // A session needs a non-empty unique id; without one, start logs and returns false without
        // reaching the implementation.
        if (builder == null || TextUtils.isEmpty(builder.getUniqueId()) || getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: start ] builder、UniqueId or TuringSMIImpl is null");
        } else {
            r = getTuringSMIImpl().start(builder, callBack);
        }
        return r;
    }

    public static boolean stop(StopConfig.Builder builder) {
        boolean r = false;
        // A null builder is not checked here and is passed on unchanged to the implementation.
        if (getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: stop ] TuringSMIImpl is null");
        } else {
            r = getTuringSMIImpl().stop(builder);
        }
        return r;
    }

    public static boolean upload(UploadConfig.Builder builder) {
        boolean r = false;
        if (builder == null || getTuringSMIImpl() == null) {
            Log.i("TuringSMI", "[method: upload ] TuringSMIImpl is null");
        } else {
            r = getTuringSMIImpl().upload(builder);
        }
        return r;

    }
}
