/*
 * Tests the web sign-in activity. It loads the URL from its url extra in a JavaScript-enabled
 * WebView and registers a bridge object named TwitterWebLogin that the page calls with a JSON
 * session. A sign-in started through TwitterResultHandler.login receives that session and the
 * activity finishes. Once a page from another host has started loading, the answer is ignored. The
 * close button cancels with a message instead.
 */
package com.tencent.twitterwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterWebActivityTest {

    private TwitterWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterWebActivity.class).putExtra("url", "http://127.0.0.1:9/twitter/login?gameid=1");
        return Robolectric.buildActivity(TwitterWebActivity.class, intent).setup().get();
    }

    private static WebView webView(TwitterWebActivity screen) {
        // Resource ids are resolved by name through the activity's getResourceId helper.
        return screen.findViewById(screen.getResourceId(screen, "id", "twitter_web_view"));
    }

    /** Starts a web sign-in whose session, once answered, lands in the returned array. */
    private static TwitterSession[] signIn(TwitterWebActivity screen) {
        // A one-element array lets the anonymous callback store the session where the test can
        // read it.
        final TwitterSession[] session = new TwitterSession[1];
        TwitterResultHandler.login(screen, true, "unused", new TwitterCallback() {
            public void onFailure(int code, String exception) { }

            public void onSuccess(TwitterSession twitterSession) { session[0] = twitterSession; }
        });
        return session;
    }

    /** The page answers a signed-in user through the bridge. */
    private static void answerSignedIn(TwitterWebActivity screen) throws Exception {
        // Fetches the object registered under that name and calls its onResult by reflection, as
        // the page's JavaScript would.
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface("TwitterWebLogin");
        bridge.getClass().getMethod("onResult", String.class).invoke(bridge,
                "{\"oauth_token\":\"tok\",\"oauth_token_secret\":\"sec\",\"user_id\":\"42\",\"screen_name\":\"ann\"}");
        // Runs any main-thread work the bridge queued, so the callback and finish have happened
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pageAnswerSignsInThroughTheBridge() throws Exception {
        TwitterWebActivity screen = open();
        assertEquals("http://127.0.0.1:9/twitter/login?gameid=1", shadowOf(webView(screen)).getLastLoadedUrl());
        assertTrue(webView(screen).getSettings().getJavaScriptEnabled());
        TwitterSession[] session = signIn(screen);
        answerSignedIn(screen);
        // The page's answer finishes the activity and maps oauth_token, oauth_token_secret and
        // screen_name to the session's token, secret and user name.
        assertTrue(screen.isFinishing());
        assertEquals("tok", session[0].getToken());
        assertEquals("sec", session[0].getSecret());
        assertEquals("ann", session[0].getUserName());
    }

    @Test
    public void pageOfAnotherSiteCannotAnswer() throws Exception {
        TwitterWebActivity screen = open();
        TwitterSession[] session = signIn(screen);
        shadowOf(webView(screen)).getWebViewClient().onPageStarted(webView(screen), "http://127.0.0.2:9/elsewhere", null);
        answerSignedIn(screen);
        assertFalse(screen.isFinishing());
        assertEquals(null, session[0]);
    }

    @Test
    public void closeButtonCancelsWithAMessage() {
        TwitterWebActivity screen = open();
        assertFalse("nothing to go back to", screen.findViewById(screen.getResourceId(screen, "id", "twitter_btn_back")).isEnabled());
        screen.findViewById(screen.getResourceId(screen, "id", "twitter_btn_close")).performClick();
        assertTrue(screen.isFinishing());
        // Close finishes with RESULT_CANCELED and a msg extra stating that the user closed the
        // page.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("user click close", shadowOf(screen).getResultIntent().getStringExtra("msg"));
    }
}
