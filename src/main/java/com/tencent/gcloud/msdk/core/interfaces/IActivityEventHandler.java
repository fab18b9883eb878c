package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;

/** A pending activity result, queued by a plug-in with its lifecycle observer. */
public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    default void onDestroy() {
    }
}
