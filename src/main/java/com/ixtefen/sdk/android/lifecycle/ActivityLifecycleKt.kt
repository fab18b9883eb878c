/*
 * Activity extension properties exposing a Lifecycle, LifecycleOwner and coroutine scope, each
 * resolved through ActivityLifecycleMonitor, so activities that are not LifecycleOwners still get
 * lifecycle-bound values.
 */
@file:JvmName("ActivityLifecycleKt")

package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

public val Activity.lifecycle: Lifecycle
    get() = lifecycleOwner.lifecycle

@get:JvmName("getLifecycleOwner")
public val Activity.lifecycleOwner: LifecycleOwner
    get() = ActivityLifecycleMonitor.getLifecycleOwner(this)

public val Activity.lifecycleScope: CoroutineScope
    get() = lifecycleOwner.lifecycleScope
