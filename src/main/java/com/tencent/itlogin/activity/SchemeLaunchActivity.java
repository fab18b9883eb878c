/*
 * Handles an activity launched through a URI scheme by copying the URI's query parameters into
 * result extras and handing them to ITLoginSDK.onResult. It then closes at once. onCreate calls
 * handleIntent, which checks the intent, its data and the data's scheme before calling
 * handleScheme. finish runs whether or not that succeeds. The activity passes itself as the
 * listener, and its four callbacks only log.
 */
package com.tencent.itlogin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

/**
 * 处理通过scheme启动的回调，将uri中的参数转交给ITLoginSDK。
 */
public class SchemeLaunchActivity  extends Activity implements ITLoginListener{

	private final static String TAG = "SchemeLaunchActivity";

    
    
    private void handleScheme(Uri url) {

        Logger.logWithTag(TAG,"handleScheme url:" + url.toString() + ", lastPathSegment:" + url.getLastPathSegment());
        
        Intent intent = new Intent();
        try{
					// All parsing happens before any putExtra, so if requestCode or status_id is
					// missing or not an integer, the exception leaves the intent with no extras at
					// all.
					int requestCode = Integer.valueOf(url.getQueryParameter("requestCode"));
					// A missing parameter gives false; the values "false" and "0" also give false,
					// and any other value gives true.
					boolean isSuccess = url.getBooleanQueryParameter("success", false);
					String code = url.getQueryParameter("code");
					int status_id = Integer.valueOf(url.getQueryParameter("status_id"));
					String msg = url.getQueryParameter("msg");
					
					intent.putExtra("requestCode", requestCode);
					intent.putExtra("success", isSuccess);
					intent.putExtra("code", code);
					intent.putExtra("status_id",status_id);
					intent.putExtra("msg", msg);
        }catch (Exception e) {
            Logger.logWithTag(TAG,"error to get scheme data.");
        }
        
        // Sits outside the try, so onResult is called with RESULT_OK even when parsing failed and
        // the intent is empty.
        ITLoginSDK.onResult(Activity.RESULT_OK, intent, this);
    }

    private boolean handleIntent() {
        boolean handleSuccess = false;
        Intent intent = getIntent();

        if (intent == null) {
            Logger.logWithTag(TAG,"intent is null");
        } else {
            Logger.logWithTag(TAG ,"intent info :" + intent.getAction() + ", " + intent.getScheme());

            Uri uri = intent.getData();
            if (uri == null) {
                Logger.logWithTag(TAG ,"intent data, uri is  null");
            } else if (uri.getScheme() == null) {
                Logger.logWithTag(TAG,"intent data, uri scheme is  null");
            } else {
                // A URI with any non-null scheme is accepted; the scheme's value is not compared.
                handleSuccess = true;
                handleScheme(uri);
            }
        }

        return handleSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean handleSuccess = false;
        try {
            handleSuccess = handleIntent();
        } catch (Exception e) {
            Logger.logWithTag(TAG,"error:" + e.getMessage());
        }
        
        Logger.logWithTag(TAG, "handleSuccess:" + handleSuccess);
        // Called on every path, including after a caught exception, so the activity never stays on
        // screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logWithTag(TAG, "onDestroy ");
    }

@Override
public void onLoginSuccess() {
	Logger.logWithTag(TAG, "onLoginSuccess ");
}

@Override
public void onLoginFailure(ITLoginError error) {
	Logger.logWithTag(TAG, "onLoginFailure ");
}

@Override
public void onLoginCancel() {
	Logger.logWithTag(TAG, "onLoginCancel ");
}

@Override
public void onFinishLogout(boolean finishLogout) {
	Logger.logWithTag(TAG, "onFinishLogout ");
}
    
    

}
