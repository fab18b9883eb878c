/*
 * Fetch the default Display by a version-dependent route, and convert dp and sp values to pixels.
 * The conversions use the display metrics of MSDK.application rather than those of any given
 * context.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.util.TypedValue
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.Display
import android.view.Display.DEFAULT_DISPLAY
import android.view.WindowManager

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK

import kotlin.math.roundToInt

fun Context.getDefaultDisplay(): Display? {
    // On Android 11 and above the display is read from a display context. Earlier versions read
    // defaultDisplay from a WindowManager, and the result is null if the service is missing.
    return if (BuildEnv.Version.isAndroid11orAbove()) {
        (getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.getDisplay(DEFAULT_DISPLAY)
            ?.let { createDisplayContext(it) }?.display
    } else {
        (if (this is Activity) windowManager
            else getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
    }
}

/**
 * Rounds to the nearest pixel: 10 at density 2.75 gives 27.5, which becomes 28.
 */
fun Number.getDp(): Int {
    return TypedValue.applyDimension(
        COMPLEX_UNIT_DIP,
        this.toFloat(),
        MSDK.application.resources.displayMetrics
    ).roundToInt()
}

fun Number.getDpF(): Float {
    return TypedValue.applyDimension(
        COMPLEX_UNIT_DIP,
        this.toFloat(),
        MSDK.application.resources.displayMetrics
    )
}

fun Context.getScreenDensity(): Float {
    return resources.displayMetrics.density
}

fun Number.getSp(): Float {
    val number = this.toFloat()
    val displayMetrics = MSDK.application.resources.displayMetrics
    // From API 34, sp goes through applyDimension, which can scale large font sizes non-linearly.
    // Before that it is a plain multiply: 14 with scaledDensity 3.0 gives 42.
    return if (BuildEnv.Version.sdkInt >= 34) {
        TypedValue.applyDimension(COMPLEX_UNIT_SP, number, displayMetrics)
    } else {
        @Suppress("DEPRECATION")
        number * (displayMetrics.scaledDensity)
    }
}
