/*
 * Drives the splash screen under Robolectric through its start-up gates: the runtime request for
 * phone-state and storage permissions, the sign-in dialog that follows when both are granted, the
 * GPU probe surface that launches the game activity, and the device hash. setUp resets the statics
 * the activity keeps between runs, so each test starts as a fresh launch would. answer replays a
 * permission result in the order Android delivers it.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.ViewGroup;

import com.tencent.itlogin.activity.LoginDialog;
import com.tencent.itlogin.sdk.ITLoginSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Robolectric's application for this test: permissions are granted on it, and the connectivity
     * shadow is set through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The splash sees mounted storage and a connected Wi-Fi network, so the permission answers
        // are what each test varies.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // bInit and bHaveReported are statics and outlive the activity. Cleared here, the denial
        // test's check that bInit stays false can't be passed or failed by an earlier test's
        // grant.
        SplashActivity.bInit = false;
        // Clears the login SDK's static reference to its dialog, as a fresh process would have it.
        ReflectionHelpers.setStaticField(ITLoginSDK.class, "reference", new WeakReference<LoginDialog>(null));
        SplashActivity.bHaveReported = false;
        // The remembered permission answers are private statics, so reflection resets them; left
        // true, they would carry the first test's grants into the denial test.
        ReflectionHelpers.setStaticField(SplashActivity.class, "hasReadPhoneStatePermission", false);
        ReflectionHelpers.setStaticField(SplashActivity.class, "hasWriteExternalPermission", false);
    }

    /** Answers the permission prompt as Android does: pause, result, resume. */
    private void answer(ActivityController<SplashActivity> splash, int... results) {
        // Gives the permissions asked and the request code, so results[i] pairs with
        // requestedPermissions[i] by position.
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            // Only granted answers are applied to the application, so its permission state agrees
            // with the result array passed to the callback.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // Android pauses the activity while the prompt is up and resumes it after delivering the
        // result; keeping that order means any work in onResume sees what the callback stored.
        splash.pause();
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        splash.resume();
    }

    @Test
    public void startAsksForPhoneAndStorageThenShowsTheEmployeeSignIn() {
        // setup() runs create, start and resume, so the permission prompt has already been
        // requested when it returns.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions);

        answer(splash, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertTrue(SplashActivity.bInit);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The theme is compared by name lookup because its resource id is generated.
        assertEquals("AXPlugin", ITLoginSDK.getTitle());
        assertEquals(app.getResources().getIdentifier("UE4SplashTheme", "style", app.getPackageName()), ITLoginSDK.getTheme());
    }

    @Test
    public void aDeniedPermissionKeepsTheSignInFromStarting() {
        // Clears dialogs left by earlier tests, so a null latest dialog means this run showed
        // none.
        ShadowDialog.reset();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Phone state granted but storage denied: one denial is enough to keep init false and no
        // dialog shown.
        answer(splash, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        assertFalse(SplashActivity.bInit);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pastTheCheckTheGpuProbeStartsTheGame() {
        // Only create(), then OriginalOnCreate called directly, reaches the code past the
        // permission check without answering a prompt.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.OriginalOnCreate();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The probe surface is the last child of the content view. Its renderer is a private
        // field, so onSurfaceCreated is called through reflection with null GL arguments, and the
        // game launch does not depend on them.
        GLSurfaceView surface = (GLSurfaceView) content.getChildAt(content.getChildCount() - 1);
        ((GLSurfaceView.Renderer) ReflectionHelpers.getField(surface, "mRenderer")).onSurfaceCreated(null, null);

        // Both extras are the string "true", not booleans, and the splash finishes after starting
        // the game.
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("true", game.getStringExtra("UseSplashScreen"));
        assertEquals("true", game.getStringExtra("ShouldHideUI"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceFingerprintHashIsZeroPaddedHex() {
        // get() with no lifecycle calls: CalcHash is called on an activity that was never created.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Forty lowercase hex digits, two per byte. The byte 06 in the middle keeps its leading
        // zero; without padding it would shrink to 6 and the string to 39 digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", splash.CalcHash("abc"));
    }
}
