/*
 * Static wrappers, callable from Java, over the Facebook SDK's app-event settings and event
 * logging.
 */
package com.ixtefen.sdk.android.login.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

object FacebookLogger {

    @JvmStatic
    fun enableAutoLog(enable: Boolean) {
        FacebookSdk.setAutoLogAppEventsEnabled(enable)
    }

    @JvmStatic
    fun enableCollectAdvertiserID(enable: Boolean) {
        FacebookSdk.setAdvertiserIDCollectionEnabled(enable)
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(
        context: Context,
        eventName: String,
        value: Double? = null,
        bundle: Bundle? = null
    ) {
        // A new AppEventsLogger is made on every call.
        val logger = AppEventsLogger.newLogger(context)
        // A null value selects the overload that takes no value, so no amount is logged with the
        // event.
        if (value == null) {
            logger.logEvent(eventName, bundle)
        } else {
            logger.logEvent(eventName, value, bundle)
        }
    }

}
