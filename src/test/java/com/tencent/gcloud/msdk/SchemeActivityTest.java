/*
 * Checks the link relay. SchemeActivity takes a scheme link, starts the game activity with each
 * query parameter as a string extra plus a marker extra, and finishes. The SDK then reports the
 * link's params to the game's observer on the next onStart, only once. parseUrl2Bundle's query
 * splitting is checked case by case.
 */
package com.tencent.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    private SchemeActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Android resolves the link to the relay through the manifest's filter.
        assertEquals(SchemeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Only create() runs, which is enough for the relay to start the game and mark itself
        // finishing.
        return Robolectric.buildActivity(SchemeActivity.class, intent).create().get();
    }

    @Test
    public void linkStartsTheGameAndReportsItsParams() throws Exception {
        MSDKTestGame game = new MSDKTestGame();
        SchemeActivity relay = open("tencentmsdk://open?room=12&name=a%20b");

        Intent started = shadowOf(relay).getNextStartedActivity();
        assertEquals("com.evrivel.ue4.GameActivity", started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("room"));
        // The extra holds the decoded "a b", while the params reported below keep the raw "a%20b".
        assertEquals("a b", started.getStringExtra("name"));
        assertEquals("true", started.getStringExtra(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        assertTrue(relay.isFinishing());

        MSDKPlatform.onStart();
        // The first result comes on observer 102, with the params as a JSON string inside
        // extraJson.
        assertEquals(Integer.valueOf(102), game.observers.get(0));
        JSONObject params = new JSONObject(new JSONObject(game.results.get(0).extraJson).getString("params"));
        assertEquals("12", params.getString("room"));
        assertEquals("a%20b", params.getString("name"));
        // A second onStart adds no result, so the link is used up by its first report.
        MSDKPlatform.onStart();
        assertEquals("reported once per link", 1, game.results.size());
    }

    @Test
    public void otherSchemeStartsNothing() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/?a=1"));
        // Started directly, since an https link is not meant to resolve to the relay, and the
        // relay still finishes without starting anything.
        SchemeActivity relay = Robolectric.buildActivity(SchemeActivity.class, intent).create().get();
        assertNull(shadowOf(relay).getNextStartedActivity());
        assertTrue(relay.isFinishing());
    }

    @Test
    public void querySplitsOnAmpersandAndEquals() {
        // A key without "=" maps to "", "a=1=2" keeps only "1", a repeated key keeps its last
        // value, and null gives an empty bundle.
        assertEquals("", SchemeLifeCycleObserver.parseUrl2Bundle("a=1&b").getString("b"));
        assertEquals("1", SchemeLifeCycleObserver.parseUrl2Bundle("a=1=2").getString("a"));
        assertEquals("2", SchemeLifeCycleObserver.parseUrl2Bundle("a=1&a=2").getString("a"));
        assertTrue(SchemeLifeCycleObserver.parseUrl2Bundle(null).isEmpty());
    }
}
