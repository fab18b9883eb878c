package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for Adjust's deferred deep-link listener (see Adjust): true lets Adjust open the link. */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
