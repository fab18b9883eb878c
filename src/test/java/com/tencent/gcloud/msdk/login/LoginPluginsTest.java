/*
 * Robolectric tests of third-party sign-in through MSDKPlatform.Login with the local account
 * service from start. Twitter goes through a web screen whose URL comes from the config. The
 * page's JSON answer is handed to TwitterResultHandler, and the screen's activity result finishes
 * the login. The account service then exchanges the answer for a game openID that auto-login and
 * logout reuse. Facebook and Google are checked for cancel and missing-service failures, and an
 * unknown channel for retCode 7.
 */
package com.tencent.gcloud.msdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.tencent.gcloud.msdk.MSDKTestGame;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.twitterwrapper.TwitterResultHandler;
import com.tencent.twitterwrapper.TwitterWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginsTest {
    private MSDKTestGame game;

    @Before
    public void start() throws Exception {
        game = new MSDKTestGame().withAccountService();
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void twitterWebSignInIsExchangedForTheGamesAccount() throws Exception {
        // Points the web sign-in at the test server, whose port is known only at run time.
        IT.CONFIG.setProperty("TWITTER_WEB_LOGIN_URL", "http://127.0.0.1:" + game.server.port() + "/twitter/login");
        MSDKPlatform.Login.login("Twitter", "", "", "");
        ShadowActivity.IntentForResult web = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(TwitterWebActivity.class.getName(), web.intent.getComponent().getClassName());
        // The configured URL is opened with the game id added as a gameid query parameter.
        assertTrue(web.intent.getStringExtra("url").endsWith("/twitter/login?gameid=1"));

        // The page's answer, then the web screen closes.
        TwitterResultHandler.handleResult("{\"oauth_token\":\"t1\",\"oauth_token_secret\":\"s1\",\"user_id\":\"7\",\"screen_name\":\"p\"}");
        // The screen closes with RESULT_CANCELED and no data after the page has answered. The
        // stored answer still completes the login as a success.
        MSDKPlatform.onActivityResult(web.requestCode, Activity.RESULT_CANCELED, null);
        MSDKLoginRet ret = (MSDKLoginRet) game.awaitResult(1);
        assertEquals(0, ret.retCode);
        assertEquals("Twitter", ret.channel);
        assertEquals(16, ret.openID.length());
        assertTrue(ret.channelInfo.contains("\"oauth_token\":\"t1\""));

        MSDKPlatform.Login.autoLogin();
        // Auto-login gives back the same openID as result 2. The logout is then heard as observer
        // 108, the third entry.
        assertEquals(ret.openID, ((MSDKLoginRet) game.awaitResult(2)).openID);
        MSDKPlatform.Login.logout("Twitter", "", false);
        assertEquals(Integer.valueOf(108), game.observers.get(2));
        MSDKPlatform.Login.autoLogin();
        // After the logout, auto-login fails with retCode 1 as result 4.
        assertEquals("signed out", 1, game.awaitResult(4).retCode);
    }

    @Test
    public void twitterWebScreenClosedOrRefusedIsAFailure() throws Exception {
        MSDKPlatform.Login.login("Twitter", "", "", "");
        ShadowActivity.IntentForResult web = shadowOf(game.activity).getNextStartedActivityForResult();
        MSDKPlatform.onActivityResult(web.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("msg", "user click close"));
        // Closing the web screen before the page answers gives retCode 2.
        assertEquals(2, game.awaitResult(1).retCode);

        MSDKPlatform.Login.login("Twitter", "", "", "");
        TwitterResultHandler.handleResult("{\"error_code\":89,\"error_msg\":\"invalid token\"}");
        MSDKLoginRet ret = (MSDKLoginRet) game.awaitResult(2);
        // An error answer from the page gives retCode 9999, and its error_code is copied into
        // thirdCode.
        assertEquals(9999, ret.retCode);
        assertEquals(89, ret.thirdCode);

        // An empty web login URL fails the login with retCode 11 before any screen is opened.
        IT.CONFIG.setProperty("TWITTER_WEB_LOGIN_URL", "");
        MSDKPlatform.Login.login("Twitter", "", "", "");
        assertEquals(11, game.awaitResult(3).retCode);
    }

    @Test
    public void twitterWithoutItsSdkFailsAtInit() throws Exception {
        // Switching off the web mode makes the plugin use the native Twitter SDK, which is not
        // present here, so init fails with 17.
        IT.CONFIG.setProperty("TWITTER_LOGIN_USING_WEB", "false");
        MSDKPlatform.Login.login("Twitter", "", "", "");
        assertEquals(17, game.awaitResult(1).retCode);
    }

    @Test
    public void twitterWebAskedOnceLeavesTheConfiguredNativeMode() throws Exception {
        IT.CONFIG.setProperty("TWITTER_LOGIN_USING_WEB", "false");
        // The loginUsingWeb flag in the extra JSON forces the web screen for this one call only.
        // That screen is never answered, so it adds no result.
        MSDKPlatform.Login.login("Twitter", "", "", "{\"loginUsingWeb\":true}");
        assertEquals(TwitterWebActivity.class.getName(), shadowOf(game.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        MSDKPlatform.Login.login("Twitter", "", "", "");
        // The next call returns to the configured native mode and fails with 17, which is the
        // first result heard.
        assertEquals("native again, its SDK missing", 17, game.awaitResult(1).retCode);
    }

    @Test
    public void facebookOpensItsSignInAndReportsTheCancel() throws Exception {
        MSDKPlatform.Login.login("Facebook", "public_profile,email", "", "");
        ShadowActivity.IntentForResult facebook = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        MSDKPlatform.onActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(2, game.awaitResult(1).retCode);
    }

    @Test
    public void googleWithoutPlayServicesReportsIt() throws Exception {
        MSDKPlatform.Login.login("Google", "", "", "");
        MSDKLoginRet ret = (MSDKLoginRet) game.awaitResult(1);
        assertEquals(9999, ret.retCode);
        // Without Play Services the failure is 9999, with a non-success code and a message taken
        // from the services check.
        assertTrue(ret.thirdCode != ConnectionResult.SUCCESS && !ret.thirdMsg.isEmpty());
        MSDKPlatform.Login.logout("Google", "", false);
        // Logging out of Google still succeeds, as result 2.
        assertEquals(0, game.awaitResult(2).retCode);
    }

    @Test
    public void unknownChannelIsNotSupported() throws Exception {
        MSDKPlatform.Login.login("Nowhere", "", "", "");
        assertEquals(7, game.awaitResult(1).retCode);
    }
}
