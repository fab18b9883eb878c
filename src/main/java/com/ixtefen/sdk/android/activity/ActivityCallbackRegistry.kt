package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.exts.whenDestroy
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry for callbacks keyed per registration, with the key stored in a [Bundle].
 */
internal open class ActivityCallbackRegistry<T> {

    companion object {
        private const val EXTRA_CALLBACK_KEY = "EXTRA_CALLBACK_KEY"
    }

    /**
     * Stores callbacks by their key.
     */
    private val callbacks: ConcurrentHashMap<String, T> = ConcurrentHashMap()

    private fun getKey(bundle: Bundle) = bundle.getString(EXTRA_CALLBACK_KEY)

    /**
     * Null when the bundle has no key or the callback was already unregistered.
     */
    fun getCallback(bundle: Bundle) = callbacks[getKey(bundle)]

    fun register(activity: Activity, bundle: Bundle, callback: T) {
        // One key per registration, so several registrations from the same activity each keep
        // their own callback.
        val key  = "${activity::class.simpleName.orEmpty()}:${activity.hashCode()}:${UUID.randomUUID()}"
        callbacks[key] = callback
        bundle.putString(EXTRA_CALLBACK_KEY, key)
        // Entries never outlive the registering activity, even if no result arrives.
        activity.whenDestroy { unregister(bundle) }
    }

    fun unregister(bundle: Bundle) {
        callbacks.remove(getKey(bundle))
    }
}
