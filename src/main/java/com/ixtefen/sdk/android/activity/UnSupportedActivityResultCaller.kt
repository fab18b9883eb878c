package com.ixtefen.sdk.android.activity

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * An ActivityResultCaller that refuses every registration: both overloads end in an
 * IllegalAccessException, so callers get an exception at registration time instead of a launcher.
 */
@JacocoExcludeGenerated
class UnSupportedActivityResultCaller : ActivityResultCaller {
    override fun <I : Any?, O : Any?> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        throw IllegalAccessException("registerForActivityResult is unsupported")
    }

    override fun <I : Any?, O : Any?> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        registry: ActivityResultRegistry,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // The registry argument is ignored; this call throws the same exception as the
        // two-argument overload.
        return registerForActivityResult(contract, callback)
    }
}
