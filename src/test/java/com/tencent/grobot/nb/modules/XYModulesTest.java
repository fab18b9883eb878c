/*
 * Calls the native modules of the assistant's page by name through its HippyModuleManager, as page
 * script would, and checks the promise values. Each test starts from a reset and an overlay opened
 * with GRobotTestSupport.PARAMS, so user data checks expect openId open1, roleId 42, sig s1,
 * sceneCode 3 and heroId 7. Events sent to the page are read from getScriptCalls, where element
 * [1] of a call holds the event name and its map.
 */
package com.tencent.grobot.nb.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tencent.grobot.GRobot;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GRobotTestSupport;
import com.tencent.grobot.common.Debug;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

/** The native modules, called as the assistant's page calls them. */
@RunWith(RobolectricTestRunner.class)
public class XYModulesTest {
    private Activity game;
    private HippyModuleManager page;

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
        game = GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS);
        page = GRobotTestSupport.page(game);
    }

    /**
     * entries(10, 20) gives [{timestamp 10, value "m10"}, {timestamp 20, value "m20"}].
     */
    private static HippyArray entries(long... timestamps) {
        HippyArray data = new HippyArray();
        for (long timestamp : timestamps) {
            HippyMap entry = new HippyMap();
            entry.pushLong("timestamp", timestamp);
            entry.pushString("value", "m" + timestamp);
            data.pushMap(entry);
        }
        return data;
    }

    /**
     * Fails the test if the load was rejected, so callers get the array directly.
     */
    private static HippyArray loaded(Promise promise) {
        assertFalse(promise.isRejected());
        return (HippyArray) promise.getValue();
    }

    @Test
    public void storeKeepsEntriesPerAccountAndGroupAndDeletesOlderOnes() {
        // save resolves with the number of entries stored. The "team" group entry is kept apart
        // from the account's own list.
        assertEquals(3, page.callNativeMethod("XYStoreModule", "save", entries(10, 20, 30)).getValue());
        page.callNativeMethod("XYStoreModule", "saveWithGroup", entries(15), "team");

        // the newest entries before the time, oldest first
        HippyArray two = loaded(page.callNativeMethod("XYStoreModule", "loadMsg", 2, 100));
        assertEquals(2, two.size());
        assertEquals(21, two.getMap(0).getLong("timestamp"));
        assertEquals("m30", two.getMap(1).getString("value"));
        // The group load sees only its one entry, although it asks for up to 10.
        assertEquals(1, loaded(page.callNativeMethod("XYStoreModule", "loadMsgWithGroup", 10, "team", 100)).size());

        // delete resolves with how many entries it removed, and the group's entry survives it.
        assertEquals(2, page.callNativeMethod("XYStoreModule", "delete", 32).getValue());
        assertEquals(32, loaded(page.callNativeMethod("XYStoreModule", "loadMsg", 10, 100)).getMap(0).getLong("timestamp"));
        assertEquals(1, loaded(page.callNativeMethod("XYStoreModule", "loadMsgWithGroup", 10, "team", 100)).size());

        // Time 5 is older than every stored entry, so the load is rejected with code "1". Saving
        // an empty array stores 0 entries.
        Promise none = page.callNativeMethod("XYStoreModule", "loadMsg", 10, 5);
        assertTrue(none.isRejected());
        assertEquals("1", ((HippyMap) none.getValue()).getString("code"));
        assertEquals(0, page.callNativeMethod("XYStoreModule", "save", new HippyArray()).getValue());
    }

    @Test
    public void permissionStateAndRequestAnswerAfterTheRequest() {
        // Only RECORD_AUDIO is granted, so type 0 reports 1 and type 1 reports 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, page.callNativeMethod("XYPermissionModule", "checkState", 0).getValue());
        assertEquals(0, page.callNativeMethod("XYPermissionModule", "checkState", 1).getValue());

        // The request stays pending until the main looper runs, then resolves with 1. The last
        // permission asked for shows that type 1 means WRITE_EXTERNAL_STORAGE.
        Promise request = page.callNativeMethod("XYPermissionModule", "requestPermission", 1);
        assertFalse(request.isSettled());
        GRobotTestSupport.idle();
        assertEquals(1, request.getValue());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deviceModuleAnswersOverTheGame() {
        float density = game.getResources().getDisplayMetrics().density;
        // The map holds the density as a double, so the float is widened before comparing.
        assertEquals((double) density, ((HippyMap) page.callNativeMethod("XYDeviceModule", "getAndroidDensity").getValue()).get("density"));
        HippyMap screen = (HippyMap) page.callNativeMethod("XYDeviceModule", "getScreenInfo").getValue();
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, screen.getInt("totalWidth"));
        assertEquals(false, screen.get("isNotchScreen"));
    }

    @Test
    public void userInfoOfTicketType3CarriesTheGameSignature() {
        // PARAMS carry sig and timeStamp, giving ticket type 3. The timestamp is passed as a
        // string.
        HippyMap info = (HippyMap) page.callNativeMethod("XYCommonModule", "getUserInfo").getValue();
        assertEquals(3, info.getInt("paramsType"));
        assertEquals("1700000000", info.getString("timestamp"));
        assertEquals("s1", info.getString("sig"));
        assertEquals("42", info.getString("roleId"));
        HippyMap scene = (HippyMap) page.callNativeMethod("XYCommonModule", "getSceneCode").getValue();
        assertEquals(3, scene.getInt("code"));
        assertEquals(7, scene.getInt("heroId"));
    }

    @Test
    public void userInfoOfTicketType6IsSignedWithTheSigKey() throws Exception {
        // The overlay is closed first so the new parameters open a fresh page.
        GRobot.closeNativeView();
        GRobotTestSupport.idle();
        page = GRobotTestSupport.page(GRobotTestSupport.openOverlay("{\"openId\":\"o6\",\"msdkVer\":5,\"msdkGameId\":11,"
                + "\"channelId\":2,\"token\":\"t6\",\"msdkSigKey\":\"key\"}"));

        HippyMap info = (HippyMap) page.callNativeMethod("XYCommonModule", "getUserInfo").getValue();
        assertEquals(6, info.getInt("paramsType"));
        // Signed text: the verify_login path with channelid, gameid and ts, then the JSON of
        // openid and token, then msdkSigKey. The sig is its MD5 as 32 zero-padded hex digits.
        String signed = "/v2/auth/verify_login?channelid=2&gameid=11&os=4&source=0&ts=" + info.getLong("timestamp")
                + "{\"openid\":\"o6\",\"token\":\"t6\"}key";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), info.getString("sig"));
        assertEquals("11", info.getString("itopGameId"));
    }

    @Test
    public void keyboardHeightAndDebugSwitchesReachThePage() {
        // The debug strings switch logging on and off.
        page.callNativeMethod("XYCommonModule", "debug", "xydebug:log:enable");
        assertTrue(Debug.isLog());
        page.callNativeMethod("XYCommonModule", "debug", "xydebug:log:off");
        assertFalse(Debug.isLog());

        // The hide event reports height 0 even though 300 is passed, so only a shown keyboard's
        // height reaches the page.
        NativeManager.getInstance().onKeyBoardShow(true, 300);
        NativeManager.getInstance().onKeyBoardShow(false, 300);
        Object[] shown = (Object[]) page.getScriptCalls().get(page.getScriptCalls().size() - 2)[1];
        Object[] hidden = (Object[]) page.getScriptCalls().get(page.getScriptCalls().size() - 1)[1];
        assertEquals("NBKeyboardHeightChanged", shown[0]);
        assertEquals(300, ((HippyMap) shown[1]).getInt("height"));
        assertEquals(0, ((HippyMap) hidden[1]).getInt("height"));
    }

    @Test
    public void closeCurrentPageFinishesTheAssistantScreenOrClosesTheOverlay() {
        // With the overlay current, closing the page closes the overlay and leaves the game's
        // activity running.
        page.callNativeMethod("XYCommonModule", "closeCurrentPage");
        GRobotTestSupport.idle();
        assertFalse(GRobot.isShowing());
        assertFalse(game.isFinishing());

        Activity screen = GRobotTestSupport.startGame();
        // With another activity as the current context, closing finishes that activity and self()
        // returns to the game.
        GRobotApplication.getInstance().setCurrContext(screen);
        page.callNativeMethod("XYCommonModule", "closeCurrentPage");
        assertTrue(screen.isFinishing());
        assertEquals(game, GRobotApplication.self());
    }
}
