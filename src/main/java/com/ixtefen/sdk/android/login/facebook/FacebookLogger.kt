package com.ixtefen.sdk.android.login.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.v_2
import f1.o_2

object FacebookLogger {

    @JvmStatic
    fun enableAutoLog(enable: Boolean) {
        v_2.W(enable)
    }

    @JvmStatic
    fun enableCollectAdvertiserID(enable: Boolean) {
        v_2.V(enable)
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(
        context: Context,
        eventName: String,
        value: Double? = null,
        bundle: Bundle? = null
    ) {
        val logger = o_2.b.f(context)
        // A null value picks the call without a number; otherwise value is sent with the event and
        // bundle.
        if (value == null) {
            logger.c(eventName, bundle)
        } else {
            logger.b(eventName, value, bundle)
        }
    }

}
