package com.tencent.twitterwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.twitter.sdk.android.core.TwitterCore;

import org.json.JSONObject;

/**
 * Runs a Twitter sign-in, on the web (TwitterWebActivity, whose page answers through
 * TwitterWebLogin.onResult) or through Twitter's SDK, and hands its outcome to the callback once.
 * The page answers JSON: {"oauth_token","oauth_token_secret","user_id","screen_name"} on success,
 * {"error_code","error_msg"} on failure.
 */
public class TwitterResultHandler {
    private static final int WEB_REQUEST_CODE = 10086;
    private static final int NATIVE_REQUEST_CODE = 10087;
    private static TwitterCallback sCallback;

    public static int getRequestCode(boolean isWebLogin) {
        return isWebLogin ? WEB_REQUEST_CODE : NATIVE_REQUEST_CODE;
    }

    public static void login(Activity activity, boolean isWebLogin, String url, TwitterCallback callback) {
        sCallback = callback;
        if (isWebLogin) {
            activity.startActivityForResult(new Intent(activity, TwitterWebActivity.class).putExtra("url", url), WEB_REQUEST_CODE);
        } else if (!TwitterCore.authorize(activity, NATIVE_REQUEST_CODE)) {
            answer(null, 0, "Twitter sign-in is not available");
        }
    }

    /** The web page's answer (called on the page's thread); the callback hears it on the main thread. */
    public static void handleResult(String value) {
        TwitterSession session = null;
        int code = 0;
        String message;
        try {
            JSONObject json = new JSONObject(value);
            code = json.optInt("error_code");
            message = json.optString("error_msg", "sign-in failed");
            if (json.has("oauth_token")) {
                session = new TwitterSession(json.optString("user_id"), json.optString("screen_name"),
                        json.optString("oauth_token"), json.optString("oauth_token_secret"));
            }
        } catch (Exception e) {
            message = "unreadable result : " + value;
        }
        answer(session, code, message);
    }

    private static synchronized void answer(final TwitterSession session, final int code, final String message) {
        final TwitterCallback callback = sCallback;
        sCallback = null;
        if (callback == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.onSuccess(session);
                } else {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /** The sign-in screen closed; if it gave no answer, the sign-in failed (e.g. closed by the user). */
    public static void handleActivityResult(boolean isWebLogin, int requestCode, int resultCode, Intent data) {
        String message = data != null && data.getStringExtra("msg") != null ? data.getStringExtra("msg") : "closed, result " + resultCode;
        answer(null, 0, message);
    }

    /** The game activity went away during the sign-in: nobody waits for the answer any more. */
    public static void handleDestroy(boolean isWebLogin) {
        sCallback = null;
    }

    public static void logout(Context context, boolean isWebLogin) {
        if (isWebLogin) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            TwitterCore.logout();
        }
    }
}
