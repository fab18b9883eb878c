/*
 * Shows a permission description and at once asks the system for the single permission named in
 * the ARG_PERMISSION extra. When the system answers this activity's own request code, it finishes
 * with result 1.
 */
package com.ixtefen.game.lmjx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

public class PermissionTipActivity extends Activity {
    public static final String ARG_PERMISSION = "com.tencent.toaa.PermissionNotifyActivity.ARG_PERMISSION";
    public static final String ARG_TEXT_DESC = "com.tencent.toaa.PermissionNotifyActivity.ARG_TEXT_DESC";
    private static final int REQ_PERMISSION_STATE = 1001;

    /**
     * Grant results are not inspected, so the caller gets result 1 whether the permission was
     * granted or denied.
     */
    public void ProcessPermissionState(String[] permissions, int[] grantResults) {
        setResult(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission_tip);
        String stringExtra = getIntent().getStringExtra(ARG_TEXT_DESC);
        if (stringExtra != null) {
            ((TextView) findViewById(R.id.text_content)).setText(stringExtra);
        }
        // The request is made in onCreate, so it is made again whenever the activity is recreated.
        ActivityCompat.requestPermissions(this, new String[]{getIntent().getStringExtra(ARG_PERMISSION)}, REQ_PERMISSION_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_PERMISSION_STATE) {
            ProcessPermissionState(permissions, grantResults);
        }
    }
}
