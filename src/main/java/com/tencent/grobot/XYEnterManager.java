/*
 * Opens and closes the NbSdk main view over the game's current activity through static methods
 * that share one stored activity. showMainView keeps the stored activity or falls back to
 * UnityPlayer.currentActivity. It then posts work to the main thread that initialises the
 * application from the parameter, sets up and opens NbSdk, and turns off default focus highlights
 * across the window. isShowMainView, initApplication and the focus helpers all read mActivity, so
 * setActivity or showMainView must run first. Commands that NbSdk raises come back through the
 * static callback to GRobot.urlCallback.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.common.Debug;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.a.NbDebugSwitch;
import com.tencent.up.nbsdk.NbSdk;
import com.tencent.up.nbsdk.NativeActionCallback;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @desc: 小悦系统入口管理类
 */
public class XYEnterManager {

    /**
     * showNBView opens this prefix when the game parameter debug is anything other than 1.
     */
    private static final String URL_PREFIX_OFFICIAL = "https://api.robotpack.example/native/pack/url";
    /**
     * Chosen only when the game parameter debug equals exactly 1.
     */
    private static final String URL_PREFIX_TEST = "https://test-api.robotpack.example/native/pack/url";
    private static final String CHAT_VIEW_TAG = "XIAOYUE_CHAT_VIEW_TAG";
    private static volatile XYEnterManager sInstance = null;
    /**
     * Shared by every static method here; it is set by setActivity, or by showMainView when still
     * null.
     */
    private static Activity mActivity = null;

    // ------------------------------------ static ------------------------------------//

    private static NativeActionCallback iEnterManager = new NativeActionCallback() {

        // Registered in showNBView through NbSdk.setCallback, so it only receives commands after a
        // view has been opened.
        @Override
        public void callNativeAction(final String cmd) {
            // The command string is passed on unchanged.
            GRobot.urlCallback(cmd);
        }
    };

    //关闭主界面
    public static void closeMainView() {
        // Posting to the main handler keeps the view lookup and close on the UI thread, and the
        // shown check runs when the task executes, so a call with nothing open does nothing.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (XYEnterManager.isShowMainView()) {
                    NbSdk.close();
                    GRobot.onGRobotClose();
                    FuncUtils.hideSoftkeyboard();
                }
            }
        });
    }

    //处理gvoice的问题
    public static void gVoiceInitInvoke(Context context, Activity activity) {
        // Reflection lets this run whether or not the voice library is packaged; a missing class
        // or method, or an exception thrown by init, falls into the catch and is only logged.
        try {
            Class<?> eclass = Class.forName("com.tencent.gcloud.voice.GCloudVoiceEngine");
            if (eclass != null) {
                Method method = eclass.getDeclaredMethod("getInstance");
                if (method != null) {
                    Object ret = method.invoke(null);
                    // init is called on the object returned by the static getInstance, with the
                    // application context and the activity.
                    Method inner_method = eclass.getDeclaredMethod("init", new Class[]{Context.class, Activity.class});
                    if (inner_method != null) {
                        inner_method.invoke(ret, context, activity);
                    }
                }
            }
        } catch (Exception ex) {
            TLog.e("grobot_java", "gVoiceInitInvoke 失败");
        }
    }

    /**
     * Synchronised so concurrent first calls still create a single instance.
     */
    public static synchronized XYEnterManager getInstance() {
        if (sInstance == null) {
            sInstance = new XYEnterManager();
        }
        return sInstance;
    }

    private static void initApplication(String argument) {
        // An empty argument, or the literal text "null", skips both application init and voice
        // init.
        if (!TextUtils.isEmpty(argument) && !"null".equals(argument)) {
            GRobotApplication.getInstance().init(mActivity, argument);
            //处理gvoice.aar在游戏中的初始化问题
            gVoiceInitInvoke(mActivity.getApplicationContext(), mActivity);
        }
    }

    //是否已经打开主界面
    public static boolean isShowMainView() {
        // Returns false before any activity is stored; otherwise it searches the whole decor view
        // tree for the view tagged NB_VIEW_TAG.
        return mActivity != null && ((ViewGroup) mActivity.getWindow().getDecorView()).findViewWithTag("NB_VIEW_TAG") != null;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
        // The root highlight is cleared before NbSdk.init receives the activity.
        setRootViewDefaultFocusHighlight(activity);
        NbSdk.init(activity);
    }

    //Android 8.0及以上版本需要处理DefaultFocusHighlightEnable
    private static void setActivityFocusHighlight() {
        setFocusHighlight((ViewGroup) mActivity.getWindow().getDecorView());
    }

    /**
     * Each ViewGroup clears its own highlight and then recurses into its children; leaf views are
     * cleared directly. Below API 26 the tree is still walked, but nothing changes.
     */
    private static void setFocusHighlight(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup parentview = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                parentview.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < parentview.getChildCount(); i++) {
                final View v = parentview.getChildAt(i);
                if (v instanceof ViewGroup) {
                    setFocusHighlight(v);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    private static void setRootViewDefaultFocusHighlight(Activity activity) {
        if (activity != null) {
            // Only the first child of the content frame is changed, not its descendants, so this
            // relies on the frame already having a child.
            ViewGroup contentLayout = (ViewGroup) activity.findViewById(android.R.id.content);
            View rootView = contentLayout.getChildAt(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rootView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    //展示nbSdk主界面
    public static void showMainView(final String parameter) {
        mActivity = (mActivity != null) ? mActivity : UnityPlayer.currentActivity;
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Init must come first because showNBView reads the game parameters from
                // GRobotApplication. Highlights are cleared afterwards so that views added by the
                // open are covered.
                initApplication(parameter);
                showNBView(parameter);
                setActivityFocusHighlight();
            }
        });
    }

    private static void showNBView(String parameter) {
        try {
            // Either source enables a switch: the game parameter or the flag persisted by Debug.
            NbDebugSwitch.setNbDebug(GRobotApplication.getInstance().getGameParam().debugNB || Debug.isNBDebug());
            NbDebugSwitch.setLocalDebug(GRobotApplication.getInstance().getGameParam().debugLocal || Debug.isLocalDebug());
            NbDebugSwitch.setLogEnabled(Debug.isLog());
            ArrayList<HippyAPIProvider> referServices = new ArrayList<>();
            referServices.add(new XYExtendPackages());
            NbSdk.addPackages(referServices);
            NbSdk.setSdkName("GRobotSDK");
            NbSdk.setCallback(iEnterManager);
            JSONObject parameters = new JSONObject();
            parameters.put("gameId", GRobotApplication.getInstance().getGameParam().gameId);
            parameters.put("openId", GRobotApplication.getInstance().getGameParam().openid);
            parameters.put("appKey", "YOUR_APP_KEY");
            // The JSON sent looks like {"gameId":…,"openId":…,"appKey":…}.
            NbSdk.open(GRobotApplication.getInstance().getGameParam().debug == 1 ? URL_PREFIX_TEST : URL_PREFIX_OFFICIAL, parameters.toString(), "2");
        } catch (Exception e) {
            // Any failure, including JSONException, is only printed, and the view is not opened.
            e.printStackTrace();
        }
    }
}
