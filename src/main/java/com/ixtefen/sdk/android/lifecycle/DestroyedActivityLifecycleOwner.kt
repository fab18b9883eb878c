package com.ixtefen.sdk.android.lifecycle

import androidx.lifecycle.Lifecycle

/**
 * This is a [ActivityLifecycleOwner] instance with [Lifecycle.State.DESTROYED] state
 */
internal class DestroyedActivityLifecycleOwner : ActivityLifecycleOwner(Lifecycle.State.DESTROYED)
