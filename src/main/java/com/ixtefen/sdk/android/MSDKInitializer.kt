/*
 * Runs once at app start through androidx.startup to set up the SDK. create first runs the
 * JsInterfaceComponent default, then stores the Application in MSDK, which must happen before
 * anything reads MSDK.application, BuildEnv.isDebuggable or the default MSDK.configs. It then
 * starts lazy component discovery, hooks the activity lifecycle callbacks and registers the API
 * hosts for the common, shop and push services.
 */
package com.ixtefen.sdk.android

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import com.ixtefen.sdk.android.component.JsInterfaceComponent
import com.ixtefen.sdk.android.component.LazyInitializerManager
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.jsInterface.MSDKJsInterface
import com.ixtefen.sdk.android.jsInterface.WebViewJsInterface
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleMonitor
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.ixtefen.sdk.android.model.CommonApiHost

import kotlin.reflect.KClass

class MSDKInitializer : Initializer<Unit>, JsInterfaceComponent {
    companion object {
        private const val PUSH_PRODUCTION_HOST = "notify.example"
        private const val PUSH_TEST_HOST = "notify-test.example"
        private const val MSHOP_PRODUCTION_HOST: String = "store.example"
        private const val MSHOP_PRODUCTION_BACKUP_HOST: String = "store-backup.example"
    }

    /**
     * No other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    /**
     * The two JavaScript bridge classes this component contributes.
     */
    override val jsInterfaces: Set<KClass<*>> = setOf(MSDKJsInterface::class, WebViewJsInterface::class)

    override fun create(context: Context) {
        super<JsInterfaceComponent>.create(context)
        val application = context.applicationContext as Application
        MSDK.application = application
        LazyInitializerManager.discover(application)
        application.registerActivityLifecycleCallbacks(ActivityLifecycleMonitor)

        // API host settings
        ApiHostManager.addHost(ApiHostType.COMMON, CommonApiHost())
        // The shop service gets only a production host plus a backup host.
        ApiHostManager.addProductionHost(
            ApiHostType.MSHOP,
            ApiProductionHost(MSHOP_PRODUCTION_HOST, MSHOP_PRODUCTION_BACKUP_HOST, false)
        )
        // Push is registered with both a test host and a production host.
        ApiHostManager.addHost(
            ApiHostType.PUSH,
            ApiHost(
                testHost = PUSH_TEST_HOST,
                productionHost = ApiProductionHost(PUSH_PRODUCTION_HOST)
            )
        )
    }
}
