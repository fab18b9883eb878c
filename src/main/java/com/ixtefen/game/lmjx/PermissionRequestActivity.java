/*
 * Shows an explanation before a permission request and reports the user's choice to its caller as
 * a result code. Declining finishes with result 2. Confirming forwards the permission and
 * description extras to PermissionTipActivity, which is started for result, and this activity
 * finishes with result 1 once that activity returns.
 */
package com.ixtefen.game.lmjx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PermissionRequestActivity extends Activity {
    public static final String ARG_PERMISSION = "com.tencent.toaa.PermissionNotifyActivity.ARG_PERMISSION";
    public static final String ARG_TEXT_DESC = "com.tencent.toaa.PermissionNotifyActivity.ARG_TEXT_DESC";
    private static final int PERMISSION_TIP_REQ_CODE = 2001;

    public void onConfirmBtn2Clicked(View view) {
        String stringExtra = getIntent().getStringExtra(ARG_PERMISSION);
        String stringExtra2 = getIntent().getStringExtra(ARG_TEXT_DESC);
        Intent intent = new Intent(this, PermissionTipActivity.class);
        intent.putExtra(ARG_PERMISSION, stringExtra);
        intent.putExtra(ARG_TEXT_DESC, stringExtra2);
        startActivityForResult(intent, PERMISSION_TIP_REQ_CODE);
    }

    public void onConfirmBtn1Clicked(View view) {
        setResult(2);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission_request);
        String stringExtra = getIntent().getStringExtra(ARG_TEXT_DESC);
        // Without a description extra, the layout's own text stays.
        if (stringExtra != null) {
            ((TextView) findViewById(R.id.text_desc)).setText(stringExtra);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The returned resultCode and data are ignored, so result 1 means only that the tip
        // activity closed, not that the permission was granted.
        if (requestCode == PERMISSION_TIP_REQ_CODE) {
            setResult(1);
            finish();
        }
    }
}
