/*
 * Stand-in for Sentry's sentry-android-fragment integration (not served): for every
 * FragmentActivity it records each fragment lifecycle step as a breadcrumb. Tracing is not done.
 */
package io.sentry.android.fragment

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.sentry.Breadcrumb
import io.sentry.IScopes
import io.sentry.Integration
import io.sentry.SentryLevel
import io.sentry.SentryOptions

class FragmentLifecycleIntegration(
    private val application: Application,
    private val enableFragmentLifecycleBreadcrumbs: Boolean,
    @Suppress("unused") private val enableAutoFragmentLifecycleTracing: Boolean,
) : Integration, Application.ActivityLifecycleCallbacks {

    private var scopes: IScopes? = null

    override fun register(scopes: IScopes, options: SentryOptions) {
        // The tracing flag is ignored here, whereas Sentry's integration also registers when only
        // automatic tracing is enabled.
        if (!enableFragmentLifecycleBreadcrumbs) return
        this.scopes = scopes
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (activity as? FragmentActivity)?.supportFragmentManager
            ?.registerFragmentLifecycleCallbacks(callbacks, true)
    }

    /**
     * Only four steps are recorded here; Sentry's callbacks by default also record attached, view
     * created, started, stopped, saved state, view destroyed and detached.
     */
    private val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) = add(f, "created")
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = add(f, "resumed")
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = add(f, "paused")
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = add(f, "destroyed")
    }

    private fun add(fragment: Fragment, state: String) {
        scopes?.addBreadcrumb(Breadcrumb().apply {
            type = "navigation"
            category = "ui.fragment.lifecycle"
            level = SentryLevel.INFO
            setData("screen", fragment.javaClass.simpleName)
            setData("state", state)
        })
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
