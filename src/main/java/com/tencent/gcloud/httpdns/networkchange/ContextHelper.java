/*
 * Finds the application Context by reflection. It calls ActivityThread.currentActivityThread() and
 * then getApplication() on the result, and caches the first non-null Context in a static field.
 * Failures are logged through DnsLog and yield null, and a null result is retried on the next
 * call.
 */
package com.tencent.gcloud.httpdns.networkchange;

import android.content.Context;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.lang.reflect.Method;

public class ContextHelper {
    private static Context sAppContext = null;

    private static Object getActivityThread() {
        Object activityThread = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            // setAccessible is applied before invoke. Any reflection failure is caught and logged,
            // and null is returned.
            method.setAccessible(true);
            activityThread = method.invoke(null);
        } catch (Exception ex) {
            DnsLog.e(ex, "ContextHelper getActivityThread failed");
        }
        return activityThread;
    }

    public static Context getApplicationContext() {
        // Once a Context is cached, reflection is skipped on every later call.
        if (null != sAppContext) {
            return sAppContext;
        }
        try {
            Object activityThread = getActivityThread();
            // If getActivityThread returned null, this line throws NullPointerException. The catch
            // below logs it and the method returns the still-null cache.
            Method method = activityThread.getClass().getMethod("getApplication");
            sAppContext = (Context) method.invoke(activityThread);
            return sAppContext;
        } catch (Exception ex) {
            DnsLog.e(ex, "ContextHelper getContext failed");
        }
        return sAppContext;
    }
}
