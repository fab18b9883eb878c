/*
 * Lets a caller observe the lifecycle callbacks of one activity and stop through the returned
 * handle. On Android 10 and above the wrapper registers on the activity itself. Below that it
 * registers on the application, which reports every activity, so each callback forwards only when
 * the activity's class simple name and hashCode match the stored key. After forwarding
 * onActivityDestroyed the wrapper unregisters itself, and repeated unregister calls do nothing.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK

public object ActivityLifecycleCompat {

    public fun observeActivityLifecycle(
        activity: Activity,
        observer: Application.ActivityLifecycleCallbacks
    ): ActivityLifecycleRegister {
        // Key is simple name, colon, hashCode: an activity of class Main with hash 42 gives
        // Main:42; every callback rebuilds it the same way to compare.
        val wrapper = ActivityLifecycleCallbackWrapper(
            key = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}",
            observer = observer,
            unregisterAction = {
                if (BuildEnv.Version.isAndroid10orAbove()) {
                    activity.unregisterActivityLifecycleCallbacks(it)
                } else {
                    MSDK.application.unregisterActivityLifecycleCallbacks(it)
                }
            }
        )
        // Below Android 10 callbacks go to the application and are filtered by key
        if (BuildEnv.Version.isAndroid10orAbove()) {
            activity.registerActivityLifecycleCallbacks(wrapper)
        } else {
            MSDK.application.registerActivityLifecycleCallbacks(wrapper)
        }
        return wrapper
    }

    private class ActivityLifecycleCallbackWrapper(
        private val key: String,
        private val observer: Application.ActivityLifecycleCallbacks,
        private var unregisterAction: ((ActivityLifecycleCallbackWrapper) -> Unit)?
    ) : Application.ActivityLifecycleCallbacks, ActivityLifecycleRegister {

        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            // Below Android 10 this filter is what keeps other activities' events from reaching
            // the observer.
            if (key == callee) {
                observer.onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivityDestroyed(activity)
                // The observer sees the destroy event first; the wrapper is then removed, so
                // nothing further is delivered.
                unregister()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivityPaused(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivityResumed(activity)
            }
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivityStarted(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            val callee = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}"
            if (key == callee) {
                observer.onActivityStopped(activity)
            }
        }

        override fun unregister() {
            // Clearing the action after the first call makes later unregister calls no-ops.
            unregisterAction?.invoke(this)
            unregisterAction = null
        }
    }

    /**
     * Handle returned by observeActivityLifecycle for ending the observation early.
     */
    public interface ActivityLifecycleRegister {

        public fun unregister()
    }
}
