package com.tencent.grobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.db.NBHelper;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.up.nbsdk.NbSdk;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** What the game engine does around the assistant in the tests, and the reset of its singletons between tests. */
public class GRobotTestSupport {
    public static final String PARAMS = "{\"gameId\":\"g1\",\"openId\":\"open1\",\"roleId\":\"42\",\"appId\":\"app1\","
            + "\"sig\":\"s1\",\"timeStamp\":1700000000,\"sceneCode\":3,\"heroId\":7}";

    public static void reset() throws Exception {
        if (NBHelper.instance != null) {
            NBHelper.instance.close();
            NBHelper.instance = null;
        }
        setStatic(GRobotApplication.class, "instance", null);
        setStatic(GRobotManager.class, "instance", null);
        setStatic(XYEnterManager.class, "mActivity", null);
        ToastUtils.getInstance().clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The game's activity, with its content view, as the engine starts it. */
    public static Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    /** The engine's calls: set the activity, then open the assistant with the game's parameters. */
    public static Activity openOverlay(String params) {
        Activity game = startGame();
        GRobot.setActivity(game);
        GRobot.showNativeView(params);
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bridge of the page shown in the activity, through which the page calls native modules. */
    public static HippyModuleManager page(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return ((HippyRootView) decor.findViewWithTag(NbSdk.VIEW_TAG)).getEngineContext().getModuleManager();
    }
}
