/*
 * Opens URLs in a Custom Tab and reports results through Listener. The full open first requires a
 * ComponentActivity. It then binds the Custom Tabs service of the default provider and, once
 * connected, creates a session whose callback reports cancellation before launching the tab. The
 * new-intent consumer, the session callback and the saved-state hooks all share
 * isDeepLinkTriggered, so a tab that closes because a deep link came back is not reported as
 * canceled. Deep links reach a manager only when the activity forwards its onNewIntent to the
 * companion's onNewIntent. The two-argument open launches without a service binding or a listener.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.util.Consumer
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.noOpDelegate
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError
import java.util.concurrent.atomic.AtomicBoolean

internal class CustomTabsManager constructor(private val activity: Activity) {

    /**
     * Implementers must supply onError; onDeepLinkTrigger and onCanceled do nothing by default.
     */
    interface Listener {
        fun onError(error: MSDKError)
        fun onDeepLinkTrigger(deepLink: String) { }
        fun onCanceled() { }
    }

    /**
     * Set by every forwarded intent and cleared just before each launch. It survives activity
     * recreation through the saved instance state.
     */
    private val isDeepLinkTriggered = AtomicBoolean(false)

    /**
     * The Custom Tabs service connection of the latest launch, unbound on the next launch or on
     * destroy.
     */
    private var serviceConnection: CustomTabsServiceConnection? = null

    /**
     * Every forwarded intent marks the deep link as triggered. onDeepLinkTrigger is called only
     * for an ACTION_VIEW intent that carries data, and it receives the data URI as a string.
     */
    private fun buildOnNewIntentListener(listener: Listener) = Consumer<Intent> { intent ->
        isDeepLinkTriggered.set(true)
        val action = intent.action
        intent.data?.also { data ->
            if (Intent.ACTION_VIEW == action) {
                listener.onDeepLinkTrigger(data.toString())
            }
        }
    }

    /**
     * Default tab style for open: sharing, bookmark and download buttons are off, and so is
     * background interaction.
     */
    private fun getSimpleStyleIntentBuilder() = CustomTabsIntent.Builder()
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .setBookmarksButtonEnabled(false)
        .setDownloadButtonEnabled(false)
        .setBackgroundInteractionEnabled(false)

    /**
     * Saves the deep-link flag into the outgoing state and restores it on creation. The remaining
     * callbacks only forward to the no-op delegate.
     */
    private fun listenActivityLifecycle(activity: ComponentActivity) {
        val dummyActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = noOpDelegate()

        ActivityLifecycleCompat.observeActivityLifecycle(
            activity,
            object : Application.ActivityLifecycleCallbacks by dummyActivityLifecycleCallbacks {

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    savedInstanceState?.also {
                        isDeepLinkTriggered.set(it.getBoolean(EXTRA_IS_DEEP_LINK_TRIGGERED))
                    }
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    outState.putBoolean(EXTRA_IS_DEEP_LINK_TRIGGERED, isDeepLinkTriggered.get())
                }

                override fun onActivityDestroyed(activity: Activity) {
                    dummyActivityLifecycleCallbacks.onActivityDestroyed(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    dummyActivityLifecycleCallbacks.onActivityPaused(activity)
                }

                override fun onActivityResumed(activity: Activity) {
                    dummyActivityLifecycleCallbacks.onActivityResumed(activity)
                }

                override fun onActivityStarted(activity: Activity) {
                    dummyActivityLifecycleCallbacks.onActivityStarted(activity)
                }

                override fun onActivityStopped(activity: Activity) {
                    dummyActivityLifecycleCallbacks.onActivityStopped(activity)
                }
            }
        )
    }

    /**
     * Stores the consumer under this activity in the shared map and drops it on destroy.
     * remove(key, value) deletes the entry only if it still holds this consumer, so a later open's
     * registration survives.
     */
    private fun listenDeepLink(activity: ComponentActivity, listener: Listener) {
        val onNewIntentListener = buildOnNewIntentListener(listener)
        newIntentListeners[activity] = onNewIntentListener
        activity.whenDestroy {
            newIntentListeners.remove(activity, onNewIntentListener)
        }
    }

    fun open(
        url: String,
        customTabIntentBuilder: CustomTabsIntent.Builder? = getSimpleStyleIntentBuilder(),
        listener: Listener
    ): Result<String?> {
        // An activity that is not a ComponentActivity fails with UNSUPPORTED_OPERATION before
        // anything is bound.
        val componentActivity = when (activity) {
            is ComponentActivity -> Result.Success(activity)
            else -> Result.Failure(
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                    "The activity ${activity::class.qualifiedName} must be inherited " +
                        "from ${ComponentActivity::class.qualifiedName}"
                )
            )
        }
        if (componentActivity is Result.Failure) {
            return Result.Failure(componentActivity.error)
        }

        val customTabsCallback = object : CustomTabsCallback() {
            override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                // An aborted navigation with no deep link seen counts as the user closing the tab.
                if (navigationEvent == NAVIGATION_ABORTED && !isDeepLinkTriggered.get()) {
                    listener.onCanceled()
                }
            }
        }

        // getPackageName returns null when no provider is found; this block is then skipped, and
        // no tab is launched from here.
        CustomTabsClient.getPackageName(activity, null)?.also { packageName ->
            serviceConnection?.also { activity.unbindService(it) }
            serviceConnection = null
            val connection =
                object : CustomTabsServiceConnection() {
                    override fun onCustomTabsServiceConnected(
                        componentName: ComponentName,
                        customTabsClient: CustomTabsClient
                    ) {
                        // When newSession yields null, the method returns without launching the
                        // tab.
                        val session = customTabsClient.newSession(customTabsCallback)
                            ?: return
                        // A caller-supplied builder has the session attached to it. When the
                        // builder is null, a plain builder created with the session is used
                        // instead.
                        val customTabsIntent = customTabIntentBuilder
                            ?.setSession(session)
                            ?.build()
                            ?: CustomTabsIntent.Builder(session)
                                .build()

                        // Cleared right before launch so that a deep link from an earlier tab
                        // cannot suppress this tab's cancel report.
                        isDeepLinkTriggered.set(false)
                        try {
                            customTabsIntent.launchUrl(this@CustomTabsManager.activity, Uri.parse(url))
                        } catch (e: ActivityNotFoundException) {
                            listener.onError(PlatformError.CANNOT_START_ACTIVITY)
                        }
                    }

                    override fun onServiceDisconnected(componentName: ComponentName) { }
                }
            // The connection is kept only if the bind succeeds. On destroy it is unbound only
            // while it is still the current one, which is checked by identity, so a newer launch's
            // binding is left alone.
            if (CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
                serviceConnection = connection
                activity.whenDestroy {
                    if (serviceConnection === connection) {
                        activity.unbindService(connection)
                        serviceConnection = null
                    }
                }
            }
        }

        // This cast holds because the Failure case has already returned.
        val data = (componentActivity as Result.Success).data as ComponentActivity
        listenDeepLink(data, listener)
        listenActivityLifecycle(data)
        return Result.SUCCESS
    }

    /**
     * Launches without a session, so no cancel or deep-link callbacks follow. A null intent falls
     * back to a default one, and a missing handler activity becomes CANNOT_START_ACTIVITY.
     */
    fun open(
        url: String,
        customTabsIntent: CustomTabsIntent?
    ): Result<String?> {
        return try {
            (customTabsIntent ?: CustomTabsIntent.Builder().build()).launchUrl(activity, Uri.parse(url))
            Result.SUCCESS
        } catch (e: ActivityNotFoundException) {
            Result.Failure(PlatformError.CANNOT_START_ACTIVITY)
        }
    }

    companion object {

        /**
         * The deep-link listener of each activity that opened a tab. androidx.activity 1.2 has no
         * new-intent listeners, so the deep-link receivers hand their onNewIntent to [onNewIntent].
         */
        private val newIntentListeners = java.util.concurrent.ConcurrentHashMap<Activity, Consumer<Intent>>()

        /**
         * Passes the intent to the consumer registered for this activity; activities that never
         * opened a tab are ignored.
         */
        fun onNewIntent(activity: Activity, intent: Intent) {
            newIntentListeners[activity]?.accept(intent)
        }

        private const val EXTRA_IS_DEEP_LINK_TRIGGERED =
            "IS_DEEP_LINK_TRIGGERED"

        /**
         * True when a Custom Tabs provider package is found for this context.
         */
        fun isSupport(context: Context): Boolean {
            val packageName = CustomTabsClient.getPackageName(context, null)
            return packageName != null
        }
    }
}
