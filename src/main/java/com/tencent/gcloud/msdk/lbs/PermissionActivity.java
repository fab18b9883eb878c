/*
 * Shows one runtime permission prompt and relays its answer. It reads the permission, request
 * code, sequence ID and method ID from its launching intent and requests that single permission.
 * When the system answers, it forwards the result to LBSRefactor and finishes. A missing or empty
 * permission, or an exception while reading the intent, finishes it at once. The sequence ID and
 * method ID are static, so a later launch overwrites them, and a launch without those extras keeps
 * the previous values.
 */
package com.tencent.gcloud.msdk.lbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private String mPermission;
    /**
     * Used when the intent has no requestCode extra, so results then arrive with 1000000.
     */
    private int DefaultRequestCode = 1000000;
    private static String seqID = "";
    private static int methodID = -1;
    private int mRequestCode = DefaultRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent();
    }

    private void handlerIntent() {
        Intent intent = getIntent();
        try {
            if (intent != null && intent.hasExtra("permission")) {
                mPermission = intent.getStringExtra("permission");
                MSDKLog.d("requestPermissions is：" + mPermission);
                // A null or empty permission finishes the activity without prompting, so
                // LBSRefactor gets no callback for it.
                if (TextUtils.isEmpty(mPermission)) {
                    finish();
                } else {
                    if (intent.hasExtra("requestCode")) {
                        mRequestCode = intent.getIntExtra("requestCode", DefaultRequestCode);
                    }
                    if (intent.hasExtra("seqID")) {
                        seqID = intent.getStringExtra("seqID");
                    }
                    if (intent.hasExtra("methodID")) {
                        methodID = intent.getIntExtra("methodID", -1);
                    }
                    // The answer arrives asynchronously in onRequestPermissionsResult; the
                    // activity stays open until then.
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{mPermission}, mRequestCode);
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            MSDKLog.e(e.getMessage());
            // Any failure while reading extras or starting the request ends the activity with no
            // result forwarded.
            finish();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Empty arrays (an interrupted request) still go to LBSRefactor, which reports them as
        // denied.
        if (permissions == null || grantResults == null) {
            MSDKLog.d("permission is null");
            // Null arrays end here, and LBSRefactor is not called.
            finish();
        } else {
            MSDKLog.d("requestCode : " + requestCode);
            //打印权限参数
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                MSDKLog.d("permissions:" + permissions[i] + " grantResults:" + grantResults[i]);
            }
            //权限返回
            LBSRefactor.onRequestPermissionResult(requestCode, permissions, grantResults, seqID, methodID);
            this.finish();
        }
    }
}
