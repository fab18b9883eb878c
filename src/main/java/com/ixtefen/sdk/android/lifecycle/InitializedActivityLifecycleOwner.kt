package com.ixtefen.sdk.android.lifecycle

import androidx.lifecycle.Lifecycle

/**
 * This is a [ActivityLifecycleOwner] instance with [Lifecycle.State.INITIALIZED] state
 */
internal class InitializedActivityLifecycleOwner : ActivityLifecycleOwner(Lifecycle.State.INITIALIZED)
