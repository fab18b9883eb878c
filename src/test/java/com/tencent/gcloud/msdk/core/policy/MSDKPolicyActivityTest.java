/*
 * Robolectric tests for the consent gate that the app's launcher intent opens before the game's
 * SplashActivity. The gate first shows the policy page and stores consent in shared preferences.
 * It then shows a permission page and requests permissions, and forwards the launch intent's
 * extras to SplashActivity before finishing. Tests preset the stored consent flag, granted
 * permissions or the package's declared permissions to enter the flow at different points. They
 * check which page is visible, what was started next and whether the gate is finishing.
 */
package com.tencent.gcloud.msdk.core.policy;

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
import android.view.View;
import android.widget.TextView;

import com.evrivel.ue4.SplashActivity;
import com.tencent.gcloud.msdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MSDKPolicyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app's launcher, which is the gate. */
    private MSDKPolicyActivity start() {
        // The "from" extra is added so that assertWentToTarget can check the gate passes the
        // launch intent's extras on to the game. The assertion that follows fails if the
        // manifest's launcher is not the gate.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("from", "launcher");
        assertEquals(MSDKPolicyActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs the full create, start and resume cycle, so a gate that skips its pages has
        // already started the target by the time this returns.
        return Robolectric.buildActivity(MSDKPolicyActivity.class, launch).setup().get();
    }

    private static void assertWentToTarget(MSDKPolicyActivity gate) {
        // Robolectric records started activities instead of launching them. The next started one
        // must be the splash screen, and the gate must be finishing.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("from"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void consentThenPermissionsThenTheGame() {
        MSDKPolicyActivity gate = start();
        View policy = gate.findViewById(R.id.msdk_policy_layout);
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertTrue(((TextView) gate.findViewById(R.id.msdk_policy_content_tv)).getText().toString().contains("Privacy policy"));

        gate.findViewById(R.id.msdk_policy_confirm_btn).performClick();
        // Confirming writes MSDK_POLICY_ALLOWED as true into the private MSDK_POLICY_PREFERENCES
        // file. That is the flag the later tests preset in order to skip the policy page.
        assertTrue(app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).getBoolean("MSDK_POLICY_ALLOWED", false));
        assertEquals(View.VISIBLE, gate.findViewById(R.id.msdk_perimission_layout).getVisibility());

        gate.findViewById(R.id.msdk_permission_confirm_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // Two permissions are asked for in one request. The grant is recorded on the application
        // before the result is delivered, so the gate's own checks agree with the answer.
        assertEquals(2, request.requestedPermissions.length);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertWentToTarget(gate);
    }

    @Test
    public void consentGivenAndPermissionsGrantedGoStraightOn() {
        // commit rather than apply writes the consent flag synchronously before the gate starts.
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        // With consent stored and both location permissions granted, the gate shows neither page
        // and goes straight to the target during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertWentToTarget(start());
    }

    @Test
    public void withNothingToAskConsentGoesStraightOn() throws Exception {
        // Empties the package's requested permissions, so once consent is given there is nothing
        // to ask and the gate moves on without the permission page.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        MSDKPolicyActivity gate = start();
        gate.findViewById(R.id.msdk_policy_confirm_btn).performClick();
        assertWentToTarget(gate);
    }

    @Test
    public void declineLeavesWithoutConsent() {
        MSDKPolicyActivity gate = start();
        gate.findViewById(R.id.msdk_policy_reject_btn).performClick();
        assertTrue(gate.isFinishing());
        // Rejecting finishes the gate without starting the game and leaves the consent flag unset.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).getBoolean("MSDK_POLICY_ALLOWED", false));
    }

    @Test
    public void denialShowsTheSecondPageWhichAsksAgainOrQuits() {
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        MSDKPolicyActivity gate = start();
        gate.findViewById(R.id.msdk_permission_confirm_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        // Both permissions denied brings up the second permission page instead of moving on to the
        // game.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View second = gate.findViewById(R.id.msdk_perimission_layout_second);
        assertEquals(View.VISIBLE, second.getVisibility());

        second.findViewById(R.id.msdk_permission_setting_btn).performClick();
        // The settings button opens this app's details page in system settings, and the quit
        // button finishes the gate.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());
        second.findViewById(R.id.msdk_permission_quit_btn).performClick();
        assertTrue(gate.isFinishing());
    }
}
