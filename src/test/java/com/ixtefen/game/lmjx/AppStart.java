/*
 * Drives the app through its launch under Robolectric, doing at each moment what a host or user
 * would, and prints each distinct screen until nothing new happens for a while. The Host runner
 * switches on content-provider installation before each test, so the application's providers run
 * as they would on a device. start() prepares the device and the servers, launches the launcher
 * activity, then alternates idling the main looper with step(), which performs at most one host
 * action per call. running is a stack of activity controllers whose top is the screen being acted
 * on, and handled remembers each prompt, button and surface already dealt with.
 */
package com.ixtefen.game.lmjx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;
import com.ixtefen.sdk.android.utils.MetaDataProvider;
import itlogin.SignInServer;

/**
 * Starts the app in Robolectric doing only the host's part, and prints each screen as the app moves
 * on: Android creates the application and every content provider of the merged manifest (providers
 * first, by initOrder, then Application.onCreate), starts the launcher activity, starts the activities
 * and services the app asks for, agrees to the privacy policy and grants what a user grants when asked,
 * calls a GL surface's renderer once (no GPU here), and goes on until the app stops moving. The device
 * has external storage and a connected network; the sign-in service's stand-in answers at its fixed
 * host (stubs/hosts), and the SDK's backend stand-in on a free loopback port, where the SDK's host
 * settings point.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppStart.Host.class)
public class AppStart {

    /** Robolectric's runner with Android's provider installation turned on. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // The test environment's type is not named here, so setInstallContentProviders is
            // found by reflection on the object the sandbox returns; it is set before
            // super.beforeTest so the flag is in place when the superclass prepares the test's
            // application.
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * Idle time that ends the run: start() stops once step() has found nothing to do for this many
     * milliseconds.
     */
    private static final long QUIET_MS = 1500;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Prompts, buttons and surfaces already acted on; step() relies on Set.add returning false to
     * skip one it has seen, so each is acted on once.
     */
    private final Set<Object> handled = new HashSet<>();
    /**
     * Controllers of live activities in launch order; step() reads the last entry as the current
     * screen, so it needs launch() to have added one.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Text of the last printed screen; printScreen compares against it so only changes are
     * printed, and start() reports it once the app goes quiet.
     */
    private String lastScreen = "";

    @Test
    public void start() throws Exception {
        // Mounted storage and a connected Wi-Fi network are set before the app starts, so startup
        // code that checks them sees a working device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The socket factory that ensureStarted returns becomes the default for every
        // HttpsURLConnection, so the app's HTTPS calls to the sign-in host are handled through it.
        HttpsURLConnection.setDefaultSSLSocketFactory(SignInServer.ensureStarted());
        // The backend is keyed with the app id and key the SDK reads from its metadata, and
        // connectSdk points the SDK at it before anything runs.
        new BackendServer(MetaDataProvider.INSTANCE.getAppId(), MetaDataProvider.INSTANCE.getAppKey(true)).start().connectSdk();
        System.out.println("[start] application " + app.getClass().getName());

        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Every action resets the quiet clock; with 1500 ms of quiet and 50 ms sleeps, about 30
        // empty steps in a row end the run, and the looper is idled before each step so posted
        // work such as a new activity start is visible to step().
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(50);
            }
        }
        System.out.println("[start] the app waits here: " + lastScreen);
    }

    /**
     * Resolves the intent through the package manager, builds the named activity through setup
     * (create, start, resume, visible) and pushes its controller; an intent nothing answers is
     * printed and dropped.
     */
    private void launch(Intent intent) throws Exception {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            System.out.println("[start] no activity here answers " + intent);
            return;
        }
        // Class.forName and asSubclass throw if the resolved name is not an Activity class on the
        // classpath.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        System.out.println("[start] starting " + type.getName());
        running.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** One host action; false when there was none. */
    private boolean step() throws Exception {
        // Actions are tried in a fixed order (permission prompt, consent buttons, GL surface,
        // started service, started activity) and the first that applies ends the step, so later
        // kinds wait until earlier ones are done.
        ActivityController<? extends Activity> top = running.get(running.size() - 1);
        Activity activity = top.get();
        // Called every step, but printScreen prints only when the text has changed.
        printScreen(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow keeps returning the same last request, so handled makes sure it is answered
        // once.
        if (request != null && handled.add(request)) {
            System.out.println("[start] permission prompt " + String.join(", ", request.requestedPermissions) + ": the user allows");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED for every entry, matching
            // the grant just made.
            int[] results = new int[request.requestedPermissions.length];
            // Pausing and resuming around the callback mirrors the system permission dialog
            // covering the activity while the user answers.
            top.pause();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            top.resume();
            return true;
        }
        // Consent buttons are looked up by resource name at run time; getIdentifier gives 0 when
        // the app has no such name. Only a shown button not pressed before is clicked, and the
        // cast expects a TextView such as a Button.
        for (String button : new String[]{"msdk_policy_confirm_btn", "msdk_permission_confirm_btn"}) {
            View agree = activity.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName()));
            if (agree != null && agree.isShown() && handled.add(agree)) {
                System.out.println("[start] the user presses " + ((TextView) agree).getText());
                agree.performClick();
                return true;
            }
        }
        GLSurfaceView surface = find(activity.getWindow().getDecorView(), GLSurfaceView.class);
        // The renderer is read from GLSurfaceView's private mRenderer field and given
        // onSurfaceCreated with null arguments, once per surface; no other renderer callback is
        // called here.
        if (surface != null && handled.add(surface)) {
            System.out.println("[start] GL surface created");
            ((GLSurfaceView.Renderer) ReflectionHelpers.getField(surface, "mRenderer")).onSurfaceCreated(null, null);
            return true;
        }
        // Started services are taken one per step; each is resolved, built, and taken through
        // onCreate and onStartCommand with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            ResolveInfo target = app.getPackageManager().resolveService(service, 0);
            if (target == null) {
                System.out.println("[start] no service here answers " + service);
                // Still counts as an action: the intent was consumed and more may be queued.
                return true;
            }
            System.out.println("[start] service " + target.serviceInfo.name);
            Class<? extends Service> type = Class.forName(target.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            return true;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        // A request for the system permission screen is consumed without launching anything; the
        // prompt is answered from the activity's recorded request at the top of step() instead.
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            return true;
        }
        if (next != null) {
            // An activity that called finish is taken down and dropped before the next one starts,
            // so the new one becomes the top; one still running stays underneath it.
            if (activity.isFinishing()) {
                top.pause().stop().destroy();
                running.remove(top);
            }
            launch(next);
            return true;
        }
        return false;
    }

    /**
     * Builds the screen as the activity's class name followed by the visible texts of its window,
     * plus those of the latest dialog while it shows, and prints it only when it differs from
     * lastScreen.
     */
    private void printScreen(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("\n    dialog ").append(dialog.getClass().getName());
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (!screen.toString().equals(lastScreen)) {
            lastScreen = screen.toString();
            System.out.println("[screen] " + lastScreen);
        }
    }

    /**
     * Depth-first walk appending one indented line per visible, non-empty TextView (buttons
     * included), marking disabled ones; isShown also checks ancestors, so a hidden view drops its
     * whole subtree. An empty EditText hinted Password prints as [Password], and one with no hint
     * as [null].
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                out.append("\n    ").append(text).append(view.isEnabled() ? "" : " (disabled)");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
