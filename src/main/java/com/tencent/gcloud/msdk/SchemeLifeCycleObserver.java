/*
 * Hands the URI saved by SchemeActivity to the game: onStart takes SchemeActivity.SCHEME_URI,
 * clears it, turns its query into JSON and sends it through IT.onPluginRetCallback under
 * MSDKPlatform.OBSERVER_SCHEME. parseUrl2Bundle is shared with SchemeActivity for splitting query
 * strings, and the other callbacks have no effect.
 */
package com.tencent.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

/**
 * 该生命周期类用于将SchemeActivity收到的启动参数回调给游戏
 */
public class SchemeLifeCycleObserver implements ILifeCycle {

    /**
     * Holds the URI handled by the latest onStart, or null when none was waiting.
     */
    public static Uri msavedUri = null;
    /**
     * Same text as the key written by extraObj.put in onStart.
     */
    public static final String PARAMS = "params";

    /**
     * Splits on "&" and then on "=", keeping only the first two parts and using "" when no value
     * follows; for example "a=1&b&c=x=y" gives a="1", b="" and c="x". No decoding is applied, a
     * repeated key keeps the later value, and null or empty input returns an empty Bundle.
     */
    public static Bundle parseUrl2Bundle(String url) {
        Bundle bundle = new Bundle();
        try {

            if (url != null && !url.isEmpty()) {
                String[] stringParams = url.split("[&]");
                for (String stringParam : stringParams) {
                    String[] stringKeyValue = stringParam.split("[=]");
                    if(stringKeyValue.length > 1){
                        bundle.putString(stringKeyValue[0], stringKeyValue[1]);
                    }else{
                        bundle.putString(stringKeyValue[0], "");
                    }
                }
            }else{
                MSDKLog.e("url has no params");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
        }
    }

    @Override
    public void onStart() {
        // Clearing the static at once means each scheme launch is delivered a single time; a later
        // onStart with nothing new sends no callback.
        msavedUri = SchemeActivity.SCHEME_URI;
        SchemeActivity.SCHEME_URI = null;

        try{
            if (msavedUri != null) {
                MSDKLog.d("from SchemeActivity");
                MSDKRet ret = new MSDKRet(120, 0);
                JSONObject extraObj = new JSONObject();
                JSONObject paramsObj = new JSONObject();
                // The encoded query is used here, so percent escapes such as "%20" remain in the
                // values.
                Bundle paramsBundle = SchemeLifeCycleObserver.parseUrl2Bundle(msavedUri.getEncodedQuery());
                for (String key : paramsBundle.keySet()) {//转换单层+一维结构
                    paramsObj.put(key, paramsBundle.get(key));
                }
                // params is stored as a JSON string, not a nested object: query "a=1" gives
                // extraJson {"params":"{\"a\":\"1\"}"}.
                extraObj.put("params", paramsObj.toString());
                ret.extraJson = extraObj.toString();
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_SCHEME, ret, IT.createSequenceId());
            } else {
                MSDKLog.e("SchemeActivity intent no data");
            }
        }catch(Exception e){
            MSDKLog.e("SchemeActivity catch error: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
