/*
 * Sets up crash and error reporting at app startup through the androidx.startup Initializer
 * contract. create first configures the Sentry Android SDK, then attaches a user, then installs
 * SentryReportHandler as ExceptionReporter's handler so the SDK's reported exceptions reach
 * Sentry. The options lambda tags each release with the SDK version and picks the debug or release
 * environment from BuildEnv. It also registers a before-send callback that fills every outgoing
 * event with login and app metadata.
 */
package com.ixtefen.sdk.android.analytics.sentry

import android.content.Context
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.NetworkUtils
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import io.sentry.Breadcrumb
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.fragment.FragmentLifecycleIntegration
import io.sentry.protocol.User
import androidx.startup.Initializer

internal class SentryInitializer : Initializer<Unit> {
    /**
     * MSDKInitializer is listed as a dependency so it runs first; this class reads
     * MSDK.versionName, MSDK.configs and MSDK.application.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(MSDKInitializer::class.java)

    override fun create(context: Context) {
        SentryAndroid.init(context) {
            it.dsn = "https://YOUR_SENTRY_KEY@sentry.example/2"

            it.isDebug = BuildEnv.isDebuggable

            // For example, a versionName of 1.2.0 gives the release "MSDK_1.2.0".
            it.release = "MSDK_" + MSDK.versionName

            it.environment = if (BuildEnv.isDebuggable) {
                "debug"
            } else {
                "release"
            }

            // Features
            it.isEnableActivityLifecycleBreadcrumbs = true
            // Of the automatic breadcrumbs, only activity lifecycle and network events are
            // collected.
            it.isEnableAppLifecycleBreadcrumbs = false
            it.isEnableSystemEventBreadcrumbs = false
            it.isEnableAppComponentBreadcrumbs = false
            it.isEnableNetworkEventBreadcrumbs = true
            it.isAnrEnabled = true
            it.isEnableAutoActivityLifecycleTracing = false

            setBeforeSendCallback(it)
            addFragmentIntegration(it)
        }

        // Runs after SentryAndroid.init so that Sentry.setUser applies to the initialized SDK. The
        // IP address is read once, at startup.
        identifyUser(context)

        // Assigned only after Sentry is initialized.
        ExceptionReporter.reportHandler = SentryReportHandler()
    }

    private fun identifyUser(context: Context) {
        val user = User().apply {
            ipAddress = NetworkUtils.getIPAddress(context)
        }
        Sentry.setUser(user)
    }

    private fun setBeforeSendCallback(options: SentryAndroidOptions) {
        // Sentry calls this for each event before sending it. Returning the event at the end keeps
        // it, while returning null would drop it.
        options.setBeforeSend { event: SentryEvent, _: Hint ->
            val loginMetadata = LogMetadataFactory.create(LoginMetadata::class)
            // loginMetadata may be null, in which case these entries read as, for example,
            // "openID: null".
            val breadCrumbs = listOf(
                createInfoBreadcrumb("auth", "openID: ${loginMetadata?.openId}"),
                createInfoBreadcrumb("auth", "loginPlatform: ${PlatformType.getName(loginMetadata?.loginPlatformType)}"),
                createInfoBreadcrumb("auth", "loginPlatformAppInstalled: ${loginMetadata?.loginPlatformAppInstalled}"),
                createInfoBreadcrumb("msdk", "Env: ${MSDK.configs.environment.name}"),
            )
            // Sets the event's breadcrumbs to exactly these four INFO entries.
            event.setBreadcrumbs(breadCrumbs)

            val tags = mapOf(
                "appID" to MetaDataProvider.appId,
                "appVersion" to PackageManagerUtils.getAppVersion(),
                "appName" to PackageManagerUtils.getAppName()
            )
            // appID, appVersion and appName are read again for every event, not cached.
            event.setTags(tags)
            event
        }
    }

    private fun createInfoBreadcrumb(category: String, message: String) =
        Breadcrumb().apply {
            this.category = category
            this.message = message
            this.level = SentryLevel.INFO
        }

    private fun addFragmentIntegration(options: SentryAndroidOptions) {
        // The two true flags turn on fragment lifecycle breadcrumbs and automatic fragment
        // lifecycle tracing.
        options.addIntegration(
            FragmentLifecycleIntegration(MSDK.application, true, true)
        )
    }
}
