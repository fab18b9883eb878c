/*
 * Passes an activity's result to the callback registered when it was launched, through
 * ActivityResultCallbackRegistry. registerForActivityResult must run before the launch, because
 * finish reads the key from the launched activity's intent.
 */
package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.exts.startActivitySafely

/**
 * A helper class to manage [ActivityResultCallbackRegistry].
 */
class ActivityCompat(private val activity: Activity) {

    fun cancel() = finish(ActivityResult(Activity.RESULT_CANCELED, null))

    fun finish(result: ActivityResult) {
        ActivityResultCallbackRegistry.setResult(activity, result)
        activity.finish()
    }

    companion object {

        fun registerForActivityResult(
            activity: Activity,
            intent: Intent,
            callback: ActivityResultCallback<ActivityResult>,
        ): Boolean {
            // Registration puts the key into the intent, so it has to happen before the start.
            ActivityResultCallbackRegistry.register(activity, intent, callback)
            return activity.startActivitySafely(intent)
        }
    }
}
