package com.fenvitix.api;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The game's entry to the plug-in framework: the game initializes it with its activity and sets
 * the observer that hears every plug-in result (through IT.onPluginRetCallback).
 */
public class INTLSDK {
    /** Where the game hears a result: the observer id, the result and the sequence id of the call. */
    public interface Observer {
        void onResult(int observerId, INTLResult result, String seqId);
    }

    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    private static Observer sObserver;

    public static void initialize(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static void setObserver(Observer observer) {
        sObserver = observer;
    }

    public static Observer getObserver() {
        return sObserver;
    }
}
