/*
 * Passes activity results and onDestroy to every non-null handler stored in a static SparseArray,
 * in ascending key order; TWITTER_LOGIN_CALLBACK is the one key defined here. The array is filled
 * from outside the class, and the other lifecycle callbacks do nothing.
 */
package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class TwitterLifeCycleObserver implements ILifeCycle {

    /**
     * One array shared by all instances; a handler put under an existing key replaces the previous
     * one.
     */
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();
    public static final int TWITTER_LOGIN_CALLBACK = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode + ", mActivityMessageQueue.size() : " + mActivityMessageQueue.size());
        // The request code is not matched, so each handler gets every result and must ignore codes
        // it did not start.
        for (int i = 0; i < TwitterLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler activityEventHandler = TwitterLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            if (null != activityEventHandler) {
                activityEventHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        MSDKLog.d("onDestroy, mActivityMessageQueue.size() : " + mActivityMessageQueue.size());
        // Iterates the same array in the same order as onActivityResult and leaves its entries in
        // place.
        for (int i = 0; i < TwitterLifeCycleObserver.mActivityMessageQueue.size(); i++) {
            IActivityEventHandler activityEventHandler = TwitterLifeCycleObserver.mActivityMessageQueue.valueAt(i);
            if (null != activityEventHandler) {
                activityEventHandler.onDestroy();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
