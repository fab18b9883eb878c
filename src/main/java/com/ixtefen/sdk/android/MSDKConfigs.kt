/*
 * Holds the SDK's immutable settings and the builder that produces them. Callers set values on
 * Builder in any order and then call build, which fills anything unset from defaults; newBuilder
 * copies every field of an existing instance back into a Builder, so one value can be changed and
 * rebuilt. Debug mode is the one setting resolved at build time: left unset, it follows the app's
 * debuggable flag, which needs the application to be registered first. Guest-login options live in
 * a separate mutable object that is passed by reference, not copied.
 */
package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import java.util.concurrent.TimeUnit

@JacocoExcludeGenerated
class MSDKConfigs private constructor(
        val enableDebug: Boolean,
        val overrideHost: String,
        val overrideOAuthHost: String,
        val appKey: String,
        val environment: MSDK.Environment,
        val customStorageNamePrefix: String,
        val enablePermissionRationaleDialog: Boolean,
        val loadingIndicatorEnable: Boolean,
        val facebookGraphApiVersion: String,
        val inspectTokenInterval: Long,
        val refreshTokenInterval: Long,
        val guestLoginConfigs: GuestLoginConfigs,
) {
    /**
     * Goes back through the setters, so the interval setters' non-negative check runs again and
     * enableDebug becomes explicit, which means a rebuild never rereads the debuggable flag. The
     * same GuestLoginConfigs object is handed over, not copied.
     */
    fun newBuilder(): Builder {
        return Builder().setDebugEnable(enableDebug)
            .overrideHost(overrideHost)
            .overrideOAuthHost(overrideOAuthHost)
            .setAppKey(appKey)
            .setEnvironment(environment)
            .setStorageNamePrefix(customStorageNamePrefix)
            .setPermissionRationaleDialogEnable(enablePermissionRationaleDialog)
            .setLoadingIndicatorEnable(loadingIndicatorEnable)
            .setFacebookGraphApiVersion(facebookGraphApiVersion)
            .overrideInspectTokenInterval(inspectTokenInterval)
            .overrideRefreshTokenInterval(refreshTokenInterval)
            .setGuestLoginConfigs(guestLoginConfigs)
    }

    /**
     * Mutable, chainable options object. Builders and built configs hold it by reference, so
     * changing it after build also changes what the built MSDKConfigs reports.
     */
    @JacocoExcludeGenerated
    class GuestLoginConfigs {
        var customExternalFileName = ""
            private set
        var enableCloudBackup: Boolean = true
            private set
        var enableLocalBackup: Boolean = true
            private set

        fun setCloudBackupEnable(enableCloudBackup: Boolean): GuestLoginConfigs {
            this.enableCloudBackup = enableCloudBackup;
            return this
        }

        fun setCustomExternalFileName(fileName: String): GuestLoginConfigs {
            this.customExternalFileName = fileName
            return this;
        }

        fun setLocalBackupEnable(enableLocalBackup: Boolean): GuestLoginConfigs {
            this.enableLocalBackup = enableLocalBackup
            return this;
        }
    }

    /**
     * Builder for creating the MSDKConfigs.
     */
    @JacocoExcludeGenerated
    class Builder {
        /**
         * Null means not chosen, and build then falls back to BuildEnv.isDebuggable.
         */
        private var enableDebug: Boolean? = null
        private var overrideHost = ""
        private var overrideOAuthHost = ""
        private var customStorageNamePrefix: String = ""
        private var appKey = ""
        /**
         * Defaults to PRODUCTION, whereas MSDK.Environment.fromValue falls back to TEST for an
         * unknown number.
         */
        private var environment: MSDK.Environment = MSDK.Environment.PRODUCTION
        private var enablePermissionRationaleDialog: Boolean = true
        private var loadingIndicatorEnable: Boolean = true
        private var facebookGraphApiVersion = ""

        /**
         * Milliseconds: one hour is 3,600,000 and two days is 172,800,000.
         */
        private var inspectTokenInterval: Long = TimeUnit.HOURS.toMillis(1)
        private var refreshTokenInterval: Long = TimeUnit.DAYS.toMillis(2)

        /**
         * Each Builder starts with its own fresh GuestLoginConfigs, with both backups on and an
         * empty file name.
         */
        private var guestLoginConfigs = GuestLoginConfigs()

        fun setDebugEnable(isDebug: Boolean): Builder {
            enableDebug = isDebug
            return this
        }

        fun overrideHost(host: String): Builder {
            overrideHost = host
            return this
        }

        fun overrideOAuthHost(host: String): Builder {
            overrideOAuthHost = host
            return this
        }

        /**
         * Negative values are ignored and the current value is kept, so -5 leaves 3,600,000 in
         * place; zero is accepted.
         */
        fun overrideInspectTokenInterval(interval: Long): Builder {
            if (interval >= 0) inspectTokenInterval = interval
            return this
        }

        fun overrideRefreshTokenInterval(interval: Long): Builder {
            if (interval >= 0) refreshTokenInterval = interval
            return this
        }

        fun setStorageNamePrefix(prefix: String): Builder {
            this.customStorageNamePrefix = prefix
            return this
        }

        fun setAppKey(key: String): Builder {
            appKey = key
            return this
        }

        fun setEnvironment(environment: MSDK.Environment): Builder {
            this.environment = environment
            return this
        }

        fun setPermissionRationaleDialogEnable(enable: Boolean): Builder {
            this.enablePermissionRationaleDialog = enable
            return this
        }

        fun setLoadingIndicatorEnable(enable: Boolean): Builder {
            this.loadingIndicatorEnable = enable
            return this
        }

        fun setFacebookGraphApiVersion(version: String): Builder{
            this.facebookGraphApiVersion = version
            return this
        }

        fun setGuestLoginConfigs(guestLoginConfigs: GuestLoginConfigs): Builder {
            this.guestLoginConfigs = guestLoginConfigs
            return this
        }

        /**
         * BuildEnv.isDebuggable is read only when enableDebug was never set. Each call returns a
         * new object, but every result shares the same guestLoginConfigs instance.
         */
        fun build(): MSDKConfigs {
            // Arguments are positional, so their order must match the constructor's parameter
            // list, where appKey comes before environment, unlike the builder's field order.
            return MSDKConfigs(
                enableDebug ?: BuildEnv.isDebuggable,
                overrideHost,
                overrideOAuthHost,
                appKey,
                environment,
                customStorageNamePrefix,
                enablePermissionRationaleDialog,
                loadingIndicatorEnable,
                facebookGraphApiVersion,
                inspectTokenInterval,
                refreshTokenInterval,
                guestLoginConfigs
            )
        }
    }
}
