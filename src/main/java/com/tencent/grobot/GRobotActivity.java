/*
 * Landscape, fullscreen activity with no title bar and no window dimming that hosts the robot UI.
 * On creation it registers itself as the current context and opens the NbSdk page. initGrobot
 * reads gameId, openid and debug from GRobotApplication, so those parameters should already be
 * parsed. Pressing back clears the current context and closes the main view.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nbsdk.NbSdk;

import java.util.ArrayList;

import org.json.JSONObject;

public class GRobotActivity extends Activity {

    public static final String TAG = "GRobotActivity";
    private static final String URL_PREFIX_TEST      = "https://pack-test.example/native/pack/url";
    private static final String URL_PREFIX_OFFICIAL  = "https://pack.example/native/pack/url";

    private void initGrobot() {
        try {
            TLog.e("grobot_java", "initApplication");
            GRobotApplication.getInstance().setCurrContext(this);

            NbSdk.init(this);
            ArrayList<HippyAPIProvider> apiProviders = new ArrayList<>();
            apiProviders.add(new XYExtendPackages());
            NbSdk.addPackages(apiProviders);
            NbSdk.setSdkName("GRobotSDK");

            JSONObject appInfo = new JSONObject();
            appInfo.put("gameId",   GRobotApplication.getInstance().getGameParam().gameId);
            appInfo.put("openId",   GRobotApplication.getInstance().getGameParam().openid);
            appInfo.put("appKey",   "xiaoyue");
            // debug == 1 selects the test prefix; any other value, including the default 0,
            // selects the official one.
            NbSdk.open(GRobotApplication.getInstance().getGameParam().debug == 1 ? URL_PREFIX_TEST : URL_PREFIX_OFFICIAL, appInfo.toString(), "2");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the context also clears it in NbGlobal, so self() falls back to the root
        // context.
        GRobotApplication.getInstance().setCurrContext(null);
        XYEnterManager.getInstance().closeMainView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //背景调到0
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        window.setAttributes(params);

        //横屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        initGrobot();
    }
}
