package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.tools.IT;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import msdkaccount.MSDKAccountServer;

/** The game's part in the tests: an activity that initializes the SDK and an observer that keeps each result. */
public class MSDKTestGame {
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = controller.get();
    public final List<Integer> observers = new ArrayList<>();
    public final List<MSDKRet> results = new ArrayList<>();
    public MSDKAccountServer server;

    public MSDKTestGame() {
        // Install-time permission, granted by the device on install.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        MSDKPlatform.initialize(activity);
        MSDKPlatform.setObserver((observerID, ret, seqID) -> {
            observers.add(observerID);
            results.add(ret);
        });
    }

    /** Starts the account service stand-in on a free loopback port and points MSDK_URL at it. */
    public MSDKTestGame withAccountService() throws Exception {
        server = new MSDKAccountServer(0);
        IT.CONFIG.setProperty("MSDK_URL", "http://127.0.0.1:" + server.port());
        return this;
    }

    /** Runs the main looper (background work included) until done, at most 15 s. */
    public void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) Thread.sleep(20);
        }
        if (!done.getAsBoolean()) throw new AssertionError("not done; results " + results);
    }

    /** The observer's result number `count`, once it came. */
    public MSDKRet awaitResult(int count) throws InterruptedException {
        await(() -> results.size() >= count);
        return results.get(count - 1);
    }

    public void stop() {
        if (server != null) server.stop();
    }
}
