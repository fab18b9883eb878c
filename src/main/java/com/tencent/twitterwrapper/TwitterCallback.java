package com.tencent.twitterwrapper;

/** A Twitter sign-in's outcome; code 0 is a failure on this side (cancelled, not available). */
public interface TwitterCallback {
    void onFailure(int code, String exception);

    void onSuccess(TwitterSession twitterSession);
}
