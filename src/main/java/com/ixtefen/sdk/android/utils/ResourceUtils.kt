/*
 * Looks up resources of the host application by name and type at runtime, falling back to a
 * default when none exists. Each typed getter hands its key and type to getResourceValue, which
 * resolves an id and only runs the reading lambda for a found id.
 */
package com.ixtefen.sdk.android.utils

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK

internal object ResourceUtils {

    fun getBooleanResourceValue(key: String, defaultValue: Boolean = false): Boolean =
        getResourceValue(key, "bool") { MSDK.application.resources.getBoolean(it) }
            ?: getStringResourceValue(key, defaultValue.toString()).toBoolean()

    fun getDrawableResourceValue(key: String, defaultValue: Drawable? = null): Drawable? =
        getResourceValue(key, "drawable") { ContextCompat.getDrawable(MSDK.application, it) }
            ?: defaultValue

    fun getIntegerResourceValue(key: String, defaultValue: Int = -1): Int =
        getResourceValue(key, "integer") { MSDK.application.resources.getInteger(it) }
            ?: defaultValue

    /**
     * Reads the resolved value of a known id instead of a name, and any lookup failure yields an
     * empty string.
     */
    fun getResourceFileName(resId: Int): CharSequence = runCatching {
        val value = TypedValue()
        MSDK.application.resources.getValue(resId, value, true)
        value.string
    }.getOrDefault("")

    fun getStringResourceValue(key: String, defaultValue: String = ""): String =
        getResourceValue(key, "string") { MSDK.application.resources.getString(it) }
            ?: defaultValue

    private val Resources.resourcePackageName: String
        get() {
            val resId = MSDK.application.applicationInfo.icon
            // An icon id of 0 means no icon, so the application's package name is used instead.
            return if (resId > 0) getResourcePackageName(resId) else MSDK.application.packageName
        }

    @SuppressLint("DiscouragedApi")
    private fun <T : Any> getResourceValue(
        key: String,
        type: String,
        action: (resId: Int) -> T?
    ): T? {
        val resources = MSDK.application.resources
        val id = resources.getIdentifier(key, type, resources.resourcePackageName)
        // getIdentifier returns 0 for an unknown name, so the reader lambda never sees an invalid
        // id.
        return if (id == 0) null else action(id)
    }
}
