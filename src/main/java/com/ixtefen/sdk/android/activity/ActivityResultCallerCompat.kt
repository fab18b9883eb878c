/*
 * Registers result contracts against an ActivityResultRegistry fetched from a provider at each
 * call, so a Fragment resolves its activity only when a launcher is requested. Each registration
 * gets a new key and unregisters itself after its first result, so every launcher delivers one
 * result only.
 */
package com.ixtefen.sdk.android.activity

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

class ActivityResultCallerCompat(
    private val registryOwnerProvider: () -> ActivityResultRegistryOwner
) : ActivityResultCaller {

    constructor(activity: ComponentActivity) : this({ activity })
    /**
     * requireActivity throws if the fragment is not attached when registration runs.
     */
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        val registry = registryOwnerProvider().activityResultRegistry
        return registerForActivityResult(contract, registry, callback)
    }

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        registry: ActivityResultRegistry,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // The holder lets the result lambda reach a launcher that exists only after register
        // returns.
        val launcherHolder: LauncherHolder<I> = LauncherHolder()
        // Keys count across all instances, so two callers on one activity never share a key.
        val key = "msdk_activity_rq#" + nextLocalRequestCode.getAndIncrement()
        val launcher = registry.register(
            key, contract
        ) {
            callback.onActivityResult(it)
            // Unregistering after the callback removes this key's entry from the registry.
            launcherHolder.launcher?.unregister()
            launcherHolder.launcher = null
        }
        launcherHolder.launcher = launcher
        return launcher
    }

    private companion object {
        val nextLocalRequestCode = AtomicInteger()
    }

    private class LauncherHolder<I> {
        var launcher: ActivityResultLauncher<I>? = null
    }
}
