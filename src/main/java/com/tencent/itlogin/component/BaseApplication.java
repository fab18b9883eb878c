/*
 * Initialises the manager singleton with the application context at process start, before any
 * activity exists.
 */
package com.tencent.itlogin.component;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ITLoginBaseActivityManager.getInstance().init(this);
    }

}
