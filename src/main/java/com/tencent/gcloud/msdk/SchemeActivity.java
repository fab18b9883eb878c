/*
 * Receives a launch by URI, checks that its scheme begins with "tencentmsdk", and starts the game
 * activity with the URI's query parameters as extras plus a "fromShemeActivity" = "true" flag. The
 * URI is also left in the static SCHEME_URI, which SchemeLifeCycleObserver.onStart takes and
 * clears. Every path ends in finish(), so this activity never stays on screen.
 */
package com.tencent.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * 用于接收scheme的参数，并转交给游戏的Activity
 */
public class SchemeActivity extends Activity {

    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";

    public static final String SCHEME = "tencentmsdk";
    /**
     * Set only after a launch intent is found; read and reset to null by
     * SchemeLifeCycleObserver.onStart.
     */
    public static Uri SCHEME_URI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKLog.e("SchemeActivity is onStart");
        Intent intent = getIntent();
        if (intent == null) {
            MSDKLog.e("form scheme intent is null");
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {//判断是否适用于SchemeActivity
            String scheme = uri.getScheme();
            MSDKLog.d("Uri from scheme is : " + scheme);
            // A prefix test, so "tencentmsdk" and "tencentmsdk123" both pass while "https" fails.
            if (IT.isEmpty(scheme) || !scheme.startsWith(SCHEME)) {
                MSDKLog.e("scheme fail for Uri : " + scheme + ", SCHEME : " + SCHEME);
                finish();
                return;
            }
        }else{
            finish();
            return;
        }
        try{
            // getQuery yields the decoded query, so "a=x%20y" produces the value "x y".
            String query = uri.getQuery();
            Bundle params = SchemeLifeCycleObserver.parseUrl2Bundle(query);
            String fromShemeActivity = "true";
            params.putString(FROM_MSDK_SCHEME_ACTIVITY, fromShemeActivity);
            MSDKLog.d(params.toString());

            String lauchActivityName = IT.Meta.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
            Intent launchIntent;
            if (IT.isNonEmpty(lauchActivityName)) {
                //使用游戏的Activity，从meta-data中配置
                MSDKLog.d("Use game's startActivity : " + lauchActivityName);
                launchIntent = new Intent();
                // The named class is resolved in this app's own package.
                launchIntent.setClassName(this, lauchActivityName);
            } else {
                //使用游戏的MainActivity，从PackageManager中获取
                PackageManager pm = getPackageManager();
                String packageName = getPackageName();
                MSDKLog.d("Use packageName : " + packageName);
                // getLaunchIntentForPackage returns null when the app has no launcher activity;
                // the check below then skips both the launch and the SCHEME_URI update.
                launchIntent = pm.getLaunchIntentForPackage(packageName);
            }
            if (launchIntent != null){
                launchIntent.putExtras(params);
                SCHEME_URI = uri;
                MSDKLog.d("SCHEME_URI is : " + uri.toString());
                startActivity(launchIntent);
            }
            finish();
        }catch (Exception e){
            finish();
            MSDKLog.e("SchemeActivity get startActivity catch error: " + e.getMessage());
        }
    }
}
