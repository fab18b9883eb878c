/*
 * Checks that the crash plugin, initialised for the "Bugly" channel, sets up the crash reporter
 * with the app id from the shipped config, the game's channel id and the app version.
 */
package com.tencent.gcloud.msdk.crash;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BuglyCrashTest {
    @Test
    public void buglyStartsWithTheGamesChannelAndVersion() {
        MSDKTestGame game = new MSDKTestGame();
        // The channel id is set in the config before init, because init reads it from there.
        IT.CONFIG.setProperty("MSDK_CHANNEL_ID", "77");
        MSDKPlatform.Crash.init("Bugly");
        assertEquals("the app id of the shipped MSDKConfig.ini", "lmjx-bugly-app-id", CrashReport.getAppID());
        assertEquals("77", CrashReport.getAppChannel());
        assertEquals("versionName.versionCode", "1.0.1", CrashReport.getAppVer());
        // Nothing is asserted here, so the call only has to complete without throwing, with an
        // empty extra-data map.
        MSDKPlatform.Crash.reportException(4, "LuaError", "nil value", "stack", new HashMap<String, String>());
    }
}
