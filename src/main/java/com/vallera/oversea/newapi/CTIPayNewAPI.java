package com.vallera.oversea.newapi;

import android.content.Context;

/** The pay framework's entry; the game initializes it with its context. */
public class CTIPayNewAPI {
    private static final CTIPayNewAPI INSTANCE = new CTIPayNewAPI();
    private Context applicationContext;

    public static CTIPayNewAPI singleton() {
        return INSTANCE;
    }

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
