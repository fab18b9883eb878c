/*
 * Drives one LifecycleRegistry from Activity callbacks so that this object can act as a
 * LifecycleOwner for whatever activities it is registered with. The constructor puts the registry
 * into a starting state. Each create, start, resume, pause, stop or destroy callback then sets the
 * matching state. The activity argument is never read, so when several activities report to one
 * instance, they all move the same shared state.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.ixtefen.sdk.android.exts.noOpDelegate

/**
 * The default implementation of [LifecycleOwner] with [Lifecycle] state transition extension configured for each Activity.
 *
 */
internal open class ActivityLifecycleOwner(
    initialState: Lifecycle.State
) : Application.ActivityLifecycleCallbacks, LifecycleOwner {

    /**
     * Lazy, so the init block below can create it on first use. LifecycleRegistry(this) checks by
     * default that the state is changed on the main thread.
     */
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

    /**
     * Alert: Developer should make sure [Lifecycle.State.DESTROYED] is the last item in the state transition sequence
     */
    init {
        // LifecycleRegistry refuses to move from INITIALIZED straight to DESTROYED, so the
        // registry is first stepped up through CREATED, STARTED and RESUMED.
        if (initialState == Lifecycle.State.DESTROYED) {
            arrayOf(
                Lifecycle.State.CREATED,
                Lifecycle.State.STARTED,
                Lifecycle.State.RESUMED,
                Lifecycle.State.DESTROYED
            ).forEach { lifecycleRegistry.currentState = it }
        } else {
            lifecycleRegistry.currentState = initialState
        }
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    // No-op callbacks for the events this owner does not track
    private val delegate: Application.ActivityLifecycleCallbacks = noOpDelegate()

    /**
     * Callbacks map to states as created to CREATED, started and paused to STARTED, resumed to
     * RESUMED, stopped to CREATED and destroyed to DESTROYED.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onActivityDestroyed(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    override fun onActivityPaused(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * Save-state is not tracked and goes to the no-op delegate.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        delegate.onActivitySaveInstanceState(activity, outState)
    }
}
