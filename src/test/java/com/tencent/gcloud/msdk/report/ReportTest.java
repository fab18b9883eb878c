/*
 * Checks MSDK event reporting under Robolectric. Each test builds an MSDKTestGame and starts
 * plugins by name through MSDKPlatform.Report.init. It then inspects what reached the Adjust and
 * Facebook SDK classes through their static fields sConfig, sTracked and sOpenedUrls. Values are
 * read from properties set on IT.CONFIG, so each setProperty must come before the init or callback
 * that reads it.
 */
package com.tencent.gcloud.msdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.facebook.FacebookSdk;
import com.ixtefen.game.lmjx.R;
import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * JUnit makes a new test instance per method, so this map holds only the level=3 entry added
     * in start.
     */
    private final HashMap<String, String> params = new HashMap<>();

    @Before
    public void start() {
        new MSDKTestGame();
        // sTracked is static, so clearing it makes the size check below count only this test's
        // events.
        Adjust.sTracked.clear();
        params.put("level", "3");
    }

    @Test
    public void eventGoesToEachStartedAttributionPlugin() {
        // Set before init, which turns them into appSecret: INFO1 "22" lands in appSecret[1], and
        // the unparseable INFO2 becomes 0 in appSecret[2].
        IT.CONFIG.setProperty("ADJUST_APP_TOKEN_ANDROID", "adj-token");
        IT.CONFIG.setProperty("ADJUST_APPSECRET_ANDROID", "1");
        IT.CONFIG.setProperty("ADJUST_INFO1_ANDROID", "22");
        IT.CONFIG.setProperty("ADJUST_INFO2_ANDROID", "not a number");
        MSDKPlatform.Report.init("Adjust");
        MSDKPlatform.Report.init("AppsFlyer");
        MSDKPlatform.Report.init("Facebook");
        assertEquals("the manifest's Facebook app", MSDKPlatform.getActivity().getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
        assertTrue(AdjustReport.isInitialized);
        assertEquals("adj-token", Adjust.sConfig.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.sConfig.environment);
        assertEquals(22, Adjust.sConfig.appSecret[1]);
        assertEquals("an unreadable part counts as 0", 0, Adjust.sConfig.appSecret[2]);

        // The plugin list is comma-separated with spaces. evt1 has no JSON options, so its params
        // go to callback parameters. evt2 sets isPartnerParameters, so its params go to partner
        // parameters. The nameless third event is not tracked, which leaves two Adjust events.
        MSDKPlatform.Report.reportEvent("evt1", params, "Adjust, AppsFlyer, Facebook", true, "");
        MSDKPlatform.Report.reportEvent("evt2", params, "Adjust", true, "{\"isPartnerParameters\":true}");
        MSDKPlatform.Report.reportEvent("", params, "Adjust", true, "");
        assertEquals("an event without a name is dropped", 2, Adjust.sTracked.size());
        AdjustEvent callback = Adjust.sTracked.get(0);
        assertEquals("3", callback.callbackParameters.get("level"));
        assertTrue(callback.partnerParameters.isEmpty());
        assertEquals("3", Adjust.sTracked.get(1).partnerParameters.get("level"));
    }

    @Test
    public void deferredDeepLinkOpensOnlyAsConfigured() {
        // No deep-link flags are set yet, so the listener returns false and opens nothing.
        MSDKPlatform.Report.init("Adjust");
        Uri link = Uri.parse("game://reward");
        assertEquals(false, Adjust.sConfig.deeplinkResponseListener.launchReceivedDeeplink(link));
        assertTrue(Adjust.sOpenedUrls.isEmpty());
        // The flags are set after init and no second init follows, so the listener reads them when
        // it is called; the next call returns true and opens the link.
        IT.CONFIG.setProperty("ADJUST_DEFERED_REATTRIBUTION", "true");
        IT.CONFIG.setProperty("ADJUST_OPEN_DEEPLINK_ENABLE", "true");
        assertEquals(true, Adjust.sConfig.deeplinkResponseListener.launchReceivedDeeplink(link));
        assertEquals(link, Adjust.sOpenedUrls.get(Adjust.sOpenedUrls.size() - 1));
        // No secret was configured before this test's init, so appSecret stays null.
        assertNull(Adjust.sConfig.appSecret);
    }
}
