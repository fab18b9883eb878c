package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Android 11+ subtracts the navigation bar and display cutout insets from the bounds. Older
 * versions use the deprecated display size.
 */
fun WindowManager.getScreenWidth() = getSize().x

fun WindowManager.getScreenHeight() = getSize().y

@JacocoExcludeGenerated
@Suppress("DEPRECATION")
fun WindowManager?.getSize() = this?.run {
    if (BuildEnv.Version.isAndroid11orAbove()) {
        val windowMetrics: WindowMetrics = currentWindowMetrics
        val cutout = windowMetrics.windowInsets
        // Starts from the navigation bar insets. Cutout safe insets are merged in below only when
        // a cutout exists.
        var insets = Insets.toCompatInsets(cutout.getInsets(WindowInsets.Type.navigationBars()))

        windowMetrics.windowInsets.displayCutout?.let {
            insets = Insets.max(insets, Insets.of(
                it.safeInsetLeft,
                it.safeInsetTop,
                it.safeInsetRight,
                it.safeInsetBottom
            ))
        }

        // Example: 1080x2400 bounds with final insets of top 80 and bottom 126 give 1080x2194.
        val insetsWidth: Int = insets.left + insets.right
        val insetsHeight: Int = insets.top + insets.bottom

        Point(
            windowMetrics.bounds.width() - insetsWidth,
            windowMetrics.bounds.height() - insetsHeight
        )
    } else {
        // Before Android 11 no insets are subtracted here.
        Point().apply {
            defaultDisplay.getSize(this)
        }
    }
} ?: Point()

/**
 * An Activity supplies its own window manager. Otherwise this is null if the service is not a
 * WindowManager.
 */
fun Context.getWindowManager() =
    when (this) {
        is Activity -> windowManager
        else -> getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

fun Window.adjustInputResize(rootView: View) {
    // Android 11+ pads the root view from insets. Older versions let the window resize instead.
    if (BuildEnv.Version.isAndroid11orAbove()) {
        // Let controller know we're going handle adjusting the root
        // view's padding from the `WindowInsets`
        WindowCompat.setDecorFitsSystemWindows(this, false)

        val initialPaddingBottom: Int = rootView.paddingBottom

        // Add an OnApplyWindowInsetsListener to adjust the root view's padding
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
            // Get the bottom inset to apply as padding
            val bottomInset: Int = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom

            rootView.setPaddingRelative(
                rootView.paddingStart,
                rootView.paddingTop,
                rootView.paddingEnd,
                // Apply the bottom inset as padding
                initialPaddingBottom + bottomInset
            )

            // Since we've accounted for the space taken up by the bottom
            // inset, we clear it to avoid extra padding elsewhere
            WindowInsetsCompat.Builder(windowInsets).setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE).build()
        }
    } else {
        // Falls back to the window resizing itself for the keyboard.
        @Suppress("DEPRECATION")
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
