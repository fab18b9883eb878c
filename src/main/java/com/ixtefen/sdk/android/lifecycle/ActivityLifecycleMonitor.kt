/*
 * Supplies a LifecycleOwner for any Activity. Activities implementing LifecycleOwner are returned
 * as is; others get an ActivityLifecycleOwner created in onActivityCreated, stored under a
 * simple-name-and-hashCode key and attached to the activity through ActivityLifecycleCompat, until
 * onActivityDestroyed removes it. The shared fallback owners are created on the first
 * onActivityCreated, so a fallback lookup before any creation event reads an uninitialized
 * lateinit and throws.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.ixtefen.sdk.android.exts.noOpDelegate

internal object ActivityLifecycleMonitor : Application.ActivityLifecycleCallbacks {

    /**
     * Paused, resumed, save-state, started and stopped events are all passed to this delegate
     * unchanged.
     */
    private val delegate: Application.ActivityLifecycleCallbacks = noOpDelegate()

    private lateinit var initializedOwner: LifecycleOwner
    private lateinit var destroyedOwner: LifecycleOwner

    private val owners = mutableMapOf<String, LifecycleOwner>()

    /**
     * Return a LifecycleOwner for an activity
     *
     * Activities tracked since their creation get their own owner; any other activity gets
     * a shared destroyed owner if it is destroyed or finishing, otherwise a shared initialized owner.
     */
    fun getLifecycleOwner(activity: Activity): LifecycleOwner {
        return when (activity) {
            is LifecycleOwner -> activity
            else -> owners["${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"].takeIf { it != null }
                ?: if (activity.isDestroyed || activity.isFinishing) {
                    destroyedOwner
                } else {
                    initializedOwner
                }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        delegate.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        delegate.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        delegate.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        delegate.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        delegate.onActivityStopped(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity !is LifecycleOwner) {
            val key = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            // Owner starts at CREATED and is passed as the activity's lifecycle observer, so it
            // receives that activity's later callbacks.
            val owner = ActivityLifecycleOwner(Lifecycle.State.CREATED).also { owner ->
                ActivityLifecycleCompat.observeActivityLifecycle(activity, owner)
            }
            owners[key] = owner
        }
        // Created once and shared by every untracked activity.
        if (!::destroyedOwner.isInitialized) {
            destroyedOwner = DestroyedActivityLifecycleOwner()
        }
        if (!::initializedOwner.isInitialized) {
            initializedOwner = InitializedActivityLifecycleOwner()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // After removal, lookups for this activity fall back to one of the shared owners.
        owners.remove("${activity::class.simpleName.orEmpty()}:${activity.hashCode()}")
    }
}
