package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * Registry of [ActivityResultCallback]s whose keys are passed along as [Intent] extras.
 */
internal object ActivityResultCallbackRegistry : ActivityCallbackRegistry<ActivityResultCallback<ActivityResult>>() {

    private const val EXTRA_BUNDLE_KEY = "EXTRA_BUNDLE_KEY"

    /**
     * Registers [callback] and puts its key as extra into [intent].
     */
    fun register(activity: Activity, intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
        val bundle = Bundle()
        // The key written during registration reaches the started activity inside this bundle
        // extra.
        intent.putExtra(EXTRA_BUNDLE_KEY, bundle)
        register(activity, bundle, callback)
    }

    /**
     * Delivers [result] to the callback registered for [activity]'s intent and unregisters it.
     */
    fun setResult(activity: Activity, result: ActivityResult) {
        // Here activity is the started one; without the extra, nothing is delivered.
        val bundle = activity.intent.getBundleExtra(EXTRA_BUNDLE_KEY) ?: return
        val cb = getCallback(bundle)
        // Removed before invoking, so a repeated setResult cannot fire the callback twice.
        unregister(bundle)
        cb?.onActivityResult(result)
    }
}
