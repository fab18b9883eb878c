/*
 * Robolectric tests of how the game engine drives the assistant. It can open as an overlay on the
 * game's activity or as its own GRobotActivity screen, and the tests check how init treats empty
 * or "null" parameters. showNativeView and closeNativeView post work to the main looper, so each
 * is followed by GRobotTestSupport.idle before isShowing is checked. reset clears the static
 * singletons before each test.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.up.a.NbGlobal;
import com.tencent.up.nbsdk.NbSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GRobotTest {

    @Before
    public void setUp() throws Exception {
        // The singletons are statics that outlive a test, so each test must start from a cleared
        // state.
        GRobotTestSupport.reset();
    }

    @Test
    public void engineOpensTheAssistantOverTheGameAndClosesIt() {
        Activity game = GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS);

        assertTrue(GRobot.isShowing());
        // The account id joins the openId "open1" and roleId "42" from PARAMS with '_'.
        assertEquals("open1_42", GRobotApplication.getInstance().getAccountId());
        assertNotNull(NbGlobal.getContext());
        // a command of the page goes on to the game
        GRobotTestSupport.page(game).callNativeMethod("NbSdkModule", "callNativeAction", "xy://close");
        GRobotTestSupport.page(game).callNativeMethod("NbSdkModule", "reportEvent", "click", "help");

        GRobot.closeNativeView();
        GRobotTestSupport.idle();
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void assistantScreenOpensThePageFullScreenInLandscape() {
        Activity game = GRobotTestSupport.startGame();
        GRobotApplication.getInstance().init(game, GRobotTestSupport.PARAMS);

        // Building the screen activity shows the page under NbSdk.VIEW_TAG, in landscape and full
        // screen. The screen becomes GRobotApplication.self() until back is pressed, which hands
        // self() back to the game.
        GRobotActivity screen = Robolectric.buildActivity(GRobotActivity.class).setup().get();

        assertNotNull(((ViewGroup) screen.getWindow().getDecorView()).findViewWithTag(NbSdk.VIEW_TAG));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(screen, GRobotApplication.self());

        screen.onBackPressed();
        assertEquals(game, GRobotApplication.self());
    }

    @Test
    public void afterTheAssistantScreenClosedTheGameOpensThePageOnItself() {
        Activity game = GRobotTestSupport.startGame();
        GRobot.setActivity(game);
        GRobotApplication.getInstance().init(game, GRobotTestSupport.PARAMS);
        // The screen is closed straight away, so the next showNativeView must fall back to an
        // overlay on the game's activity.
        Robolectric.buildActivity(GRobotActivity.class).setup().get().onBackPressed();

        GRobot.showNativeView(GRobotTestSupport.PARAMS);
        GRobotTestSupport.idle();
        assertTrue(GRobot.isShowing());
    }

    @Test
    public void firstInitWithoutParametersStillInitialises() {
        // An empty string on the first init leaves no game parameters, yet init still completes.
        GRobotApplication.getInstance().init(GRobotTestSupport.startGame(), "");
        assertNull(GRobotApplication.getInstance().getGameParam());
    }

    @Test
    public void emptyParametersReuseTheStoredOnesAndNullOpensNothing() throws Exception {
        // Opening with PARAMS stores them, so a later init with "" reuses the stored gameId "g1".
        GRobotTestSupport.openOverlay(GRobotTestSupport.PARAMS);
        GRobot.closeNativeView();
        GRobotTestSupport.idle();

        GRobotApplication.getInstance().init(GRobotTestSupport.startGame(), "");
        assertEquals("g1", GRobotApplication.getInstance().getGameParam().gameId);

        // After reset there are no stored parameters, and the string "null" leaves none and shows
        // no overlay.
        GRobotTestSupport.reset();
        GRobotTestSupport.openOverlay("null");
        assertNull(GRobotApplication.getInstance().getGameParam());
        assertFalse(GRobot.isShowing());
    }
}
