/*
 * Converts locales to strings with the legacy Indonesian code "in" rewritten to "id", and takes
 * the current locale from app resources on Android 13+ or the JVM default otherwise.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import java.util.Locale

internal object LocaleUtils {
  private const val LANGUAGE_CODE_INDONESIAN_OLD = "in"
  private const val LANGUAGE_CODE_INDONESIAN_NEW = "id"

  fun convertToString(locale: Locale): String {
    val value = locale.toString()
    return if (locale.language.equals(LANGUAGE_CODE_INDONESIAN_OLD, true)) {
      // Example: the locale in_ID becomes id_ID.
      value.replace(LANGUAGE_CODE_INDONESIAN_OLD, LANGUAGE_CODE_INDONESIAN_NEW, true)
    } else {
      value
    }
  }

  val locale: Locale
    get() = if (BuildEnv.Version.isAndroid13orAbove()) {
      MSDK.application.resources.configuration.locales[0] ?: Locale.getDefault()
    } else {
      @Suppress("DEPRECATION")
      Locale.getDefault()
    }
}
