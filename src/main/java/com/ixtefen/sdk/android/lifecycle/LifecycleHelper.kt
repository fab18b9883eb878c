package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/**
 * The scope of [Activity.lifecycleScope], in the call forms the SDK uses.
 */
fun Activity.getLifecycleScope(): CoroutineScope = lifecycleScope

@JvmName("getLifecycleScopeOf")
fun getLifecycleScope(activity: Activity): CoroutineScope = activity.lifecycleScope
