/*
 * Robolectric tests for MSDKPlatform.LBS.getLocationInfo. Without the fine-location permission,
 * the call starts PermissionActivity. That screen requests the permission, and its answer decides
 * whether a location fix is awaited or a failure is reported. Tests control the providers, the
 * Wi-Fi scan results and the simulated fix through shadows of the system services. They then read
 * the observer id and the result fields the game received.
 */
package com.tencent.gcloud.msdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.lbs.MSDKLBSLocationPluginInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private MSDKTestGame game;
    private LocationManager locationManager;

    @Before
    public void start() {
        game = new MSDKTestGame();
        locationManager = (LocationManager) game.activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The permission screen the location call starts, as Android starts it, answered by the user. */
    private PermissionActivity answerPermission(int grant) {
        // Robolectric only records the start, so the screen is built from the recorded intent. Its
        // first requested permission must be fine location.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // On a grant, the permission is also recorded on the application, so later permission
        // checks in the plugin see it as held.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(game.activity.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        // The screen finishes after answering, whatever the answer was.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void grantedLocationIsReportedWithTheWifiSeen() throws Exception {
        // The network provider is enabled and one Wi-Fi access point is seen, so the result should
        // carry both the fix and that access point.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ScanResult access = new ScanResult();
        access.BSSID = "00:11:22:33:44:55";
        access.level = -60;
        shadowOf((WifiManager) game.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(access));

        MSDKPlatform.LBS.getLocationInfo();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        // The simulated fix reaches the plugin's location listener, which completes the request as
        // result 1.
        shadowOf(locationManager).simulateLocation(fix);

        MSDKLBSLocationPluginInfo info = (MSDKLBSLocationPluginInfo) game.awaitResult(1);
        assertEquals(Integer.valueOf(1205), game.observers.get(0));
        assertEquals(22.54, info.latitude, 1e-9);
        assertEquals(114.06, info.longitude, 1e-9);
        assertEquals(1211, info.methodNameID);
        // wifis is a JSON array string. Each entry holds the access point's BSSID as "mac" and its
        // level as "rssi".
        JSONArray wifis = new JSONArray(info.wifis);
        assertEquals("00:11:22:33:44:55", wifis.getJSONObject(0).getString("mac"));
        assertEquals(-60, wifis.getJSONObject(0).getInt("rssi"));
    }

    @Test
    public void deniedPermissionIsReported() throws Exception {
        MSDKPlatform.LBS.getLocationInfo();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denial is reported through observer 1201 with retCode 12.
        assertEquals(Integer.valueOf(1201), game.observers.get(0));
        assertEquals(12, game.results.get(0).retCode);
    }

    @Test
    public void interruptedPermissionRequestIsReportedAsDenied() throws Exception {
        MSDKPlatform.LBS.getLocationInfo();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game.activity).getNextStartedActivity()).setup().get();
        // Empty permission and grant arrays are what Android delivers when a request is
        // interrupted. The plugin treats that as a denial with retCode 12.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(12, game.results.get(0).retCode);
    }

    @Test
    public void locationSwitchedOffIsReported() throws Exception {
        // The permission is granted up front, so no permission screen starts. With both providers
        // off, the call fails at once with retCode 19.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MSDKPlatform.LBS.getLocationInfo();
        assertEquals(Integer.valueOf(1201), game.observers.get(0));
        assertEquals(19, game.results.get(0).retCode);
    }
}
