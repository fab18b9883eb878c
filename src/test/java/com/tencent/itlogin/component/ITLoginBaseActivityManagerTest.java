/*
 * Checks when an activity built on BaseActivity checks the sign-in again: each check in this test
 * ends in onAuthFailure with status 2003, so the number of recorded statuses is the number of
 * checks. The test first sets a connected Wi-Fi network, initializes the manager, turns checking
 * on and resets the SDK's static dialog reference. Only then does it build the activity and drive
 * resumes, move the stored last-check time back and send the heartbeat broadcast.
 */
package com.tencent.itlogin.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.itlogin.activity.LoginDialog;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ITLoginBaseActivityManagerTest {

    public static class Screen extends BaseActivity {
        /**
         * Status ids of every auth failure in arrival order, one entry per sign-in check.
         */
        final List<Integer> checks = new ArrayList<>();

        @Override
        public void onAuthFailure(ITLoginError error) {
            checks.add(error.getStatus_id());
        }
    }

    @Test
    public void resumeChecksTheSignInOnceThenAfterFifteenMinutesAndOnEachHeartbeat() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ITLoginBaseActivityManager.getInstance().init(app);
        // checkAllowed is a public field set directly, and it enables the checks this test counts.
        ITLoginBaseActivityManager.getInstance().checkAllowed = true;
        ITLoginSDK.setReturn(false);
        ReflectionHelpers.setStaticField(ITLoginSDK.class, "reference", new WeakReference<LoginDialog>(null));

        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        // setup() resumes once and each pause/resume pair resumes again, so three resumes yield
        // only two recorded checks; not every resume checks.
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(List.of(2003, 2003), screen.get().checks);

        // Moving lastCheck back 16 × 60 × 1000 = 960000 ms puts it past the 15-minute interval, so
        // the next resume checks again.
        app.getSharedPreferences("KeyCheckDate", Context.MODE_PRIVATE).edit()
                .putLong("lastCheck", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        screen.pause().resume();
        // The heartbeat broadcast causes one more check once the main looper runs, which brings
        // the count to four.
        app.sendBroadcast(new Intent("com.tencent.itlogin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2003, 2003, 2003, 2003), screen.get().checks);
    }
}
