/*
 * Exercises the sign-in SDK end to end on Robolectric. Results arrive by deep link or through
 * onResult, credentials are validated against a local HTTPS sign-in server, and a repeating alarm
 * keeps the session alive. setUp first sets a connected network and resets the static dialog
 * reference. It then makes AsyncTask bodies run inline, installs the socket factory from
 * SignInServer.ensureStarted and logs out. Only after that does it configure the SDK, initialize
 * the manager, register the recorder and build a plain activity. Each listener call is appended to
 * events as a string, so every test compares the full call sequence.
 */
package com.tencent.itlogin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.itlogin.activity.LoginDialog;
import com.tencent.itlogin.activity.SchemeLaunchActivity;
import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.network.ITLoginError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import itlogin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class ITLoginSDKTest {

    /**
     * The SDK is configured with this request code. A result that carries another code, such as 7
     * below, is reported as a failure.
     */
    private static final int REQUEST_CODE = 100;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /** Records the listeners' calls as "success", "failure status msg", "cancel", "auth ok", "auth status msg". */
    private class Recorder implements ITLoginListener, ITLoginAuthListener {
        public void onLoginSuccess() { events.add("success"); }
        public void onLoginFailure(ITLoginError e) { events.add("failure " + e.getStatus_id() + " " + e.getMsg()); }
        public void onLoginCancel() { events.add("cancel"); }
        public void onFinishLogout(boolean result) { events.add("logout " + result); }
        public void onAuthSuccess() { events.add("auth ok"); }
        public void onAuthFailure(ITLoginError e) { events.add("auth " + e.getStatus_id() + " " + e.getMsg()); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        setNetwork(true);
        ReflectionHelpers.setStaticField(ITLoginSDK.class, "reference", new WeakReference<LoginDialog>(null));
        // AsyncTask bodies run synchronously on the calling thread, so network calls finish before
        // the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // HTTPS connections opened by the SDK do their TLS handshakes through the factory the test
        // sign-in server provides.
        HttpsURLConnection.setDefaultSSLSocketFactory(SignInServer.ensureStarted());
        // Logging out before configuring clears any sign-in state held in static fields from an
        // earlier test in the same process.
        ITLoginSDK.logout(app);
        ITLoginSDK.setReturn(false);
        ITLoginSDK.configITLogin(-1, "Staff", -1, REQUEST_CODE);
        ITLoginSDK.disableOutlookLogin(false);
        ITLoginBaseActivityManager.getInstance().init(app);
        ITLoginSDK.setLoginListener(recorder);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void setNetwork(boolean connected) {
        // A null active network means no connection; the connected case is reported as Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private void deepLink(String query) {
        // The scheme and host must resolve to SchemeLaunchActivity, which the first test checks by
        // querying the package manager.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("itlogin.com.ixtefen.game.lmjx://login?" + query));
        Robolectric.buildActivity(SchemeLaunchActivity.class, link).setup();
        // Lets main-thread work queued by the launch run before events are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThroughTheDeepLinkThenKeepAliveAndHeartbeat() {
        // Exactly one activity resolves the login scheme, so the deep link below reaches
        // SchemeLaunchActivity.
        assertEquals(1, app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("itlogin.com.ixtefen.game.lmjx://login")), 0).size());
        // A successful result with request code 100 reaches the listener once, stores a key and
        // schedules the heartbeat.
        deepLink("requestCode=100&success=true&code=c0de&status_id=0&msg=");

        assertEquals(List.of("success"), events);
        assertNotNull(ITLoginSDK.getLoginInfo(app).getKey());
        ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The heartbeat repeats every 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, heartbeat.interval);

        ITLoginSDK.validateLogin(activity, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 holds the validation result, after the sign-in success at index 0.
        assertEquals("auth ok", events.get(1));

        ITLoginSDK.stopHeartbeat(app);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void resultsThatAreNotASuccessReachTheListenerAsFailures() {
        // Five results each report a failure: a cancel with no intent, an OK with a foreign
        // request code, a failed deep link, an explicit unsuccessful result and an OK with no
        // success extra. Only the deep link carries its own status and message; the others use -1.
        ITLoginSDK.onResult(Activity.RESULT_CANCELED, null, app);
        ITLoginSDK.onResult(Activity.RESULT_OK, new Intent().putExtra("requestCode", 7), app);
        deepLink("requestCode=100&success=false&code=&status_id=2004&msg=denied");
        ITLoginSDK.onResult(Activity.RESULT_CANCELED, new Intent().putExtra("requestCode", REQUEST_CODE).putExtra("success", false), app);
        ITLoginSDK.onResult(Activity.RESULT_OK, new Intent().putExtra("requestCode", REQUEST_CODE), app);

        assertEquals(List.of("failure -1 login cancelled", "failure -1 未知错误", "failure 2004 denied",
                "failure -1 login cancelled", "failure -1 未知错误"), events);
        // setUp set the return flag to false, so at least one of these results sets it.
        assertTrue(ITLoginSDK.getReturn());
    }

    @Test
    public void validateLoginWithoutNetworkKeyOrValidKeyFails() {
        // Four validations give four distinct failures. No network gives -2 and no stored
        // credential gives 2003. A credential the server rejects gives 1003 once the server
        // answers, and a stored value of the other shape gives 2002.
        setNetwork(false);
        ITLoginSDK.validateLogin(activity, recorder);
        setNetwork(true);
        ITLoginSDK.validateLogin(activity, recorder);
        app.getSharedPreferences("itlogin_credential", Context.MODE_PRIVATE).edit().putString("credential", "1.3.2:forged").commit();
        ITLoginSDK.validateLogin(activity, recorder);
        // Idling lets the server's answer for the rejected credential reach the listener before
        // the next validation is made.
        shadowOf(Looper.getMainLooper()).idle();
        app.getSharedPreferences("itlogin_credential", Context.MODE_PRIVATE).edit().putString("credential", "no version").commit();
        ITLoginSDK.validateLogin(activity, recorder);
        // After the malformed credential, getLoginInfo returns null.
        assertNull(ITLoginSDK.getLoginInfo(app));

        assertEquals(List.of("auth -2 网络连接异常", "auth 2003 credentialkey已经过期或不存在，需重新token验证",
                "auth 1003 key expired or not found, please relogin", "auth 2002 sdk appkey错误或者失效"), events);
    }

    @Test
    public void loginDialogOpensTheMoaAppOnlyWhereItIsInstalled() {
        // With outlook login disabled and no app installed, the dialog shows an explanation,
        // disables the app button and hides the outlook option.
        ITLoginSDK.disableOutlookLogin(true);
        ITLoginSDK.showTokenLoginPage(activity, REQUEST_CODE, recorder);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The MOA app is not installed on this device", text(dialog, "itlogin_message"));
        assertFalse(view(dialog, "itlogin_moa_login").isEnabled());
        assertEquals(View.GONE, view(dialog, "itlogin_outlook").getVisibility());
        // Cancelling the dialog records one cancel and closes it.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), events);
        assertFalse(dialog.isShowing());

        // Installing the package makes isMOAInstalled true. isMOARegistered also needs the scheme
        // to resolve to that same package, so a handler from another package is not enough.
        PackageInfo moa = new PackageInfo();
        moa.packageName = "myworkspace.mobile.clients.android";
        shadowOf(app.getPackageManager()).installPackage(moa);
        assertTrue(ITLoginSDK.isMOAInstalled(app));
        Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse("moa-itlogin3:"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scheme, handler("other.app"));
        assertFalse(ITLoginSDK.isMOARegistered(app));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scheme, handler(moa.packageName));
        assertTrue(ITLoginSDK.isMOARegistered(app));

        ITLoginSDK.disableOutlookLogin(false);
        ITLoginSDK.showTokenLoginPage(activity, REQUEST_CODE, recorder);
        dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(dialog, "itlogin_outlook").getVisibility());
        // Clicking starts the app for a result with the request code in the URI, and the button
        // stays disabled afterwards.
        view(dialog, "itlogin_moa_login").performClick();
        assertFalse(view(dialog, "itlogin_moa_login").isEnabled());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("moa-itlogin3://login?requestCode=100", started.getDataString());
    }

    /**
     * Builds a resolve entry whose activity belongs to packageName, with an activity name derived
     * from it.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Login";
        return info;
    }

    /**
     * Resolves the id by resource name in the app's package; an unknown name gives id 0 and so a
     * null view.
     */
    private View view(LoginDialog dialog, String id) {
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private String text(LoginDialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
