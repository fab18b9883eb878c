/*
 * Shows a dialog that fills the screen with one web view. onCreate removes the title, dims what
 * lies behind at 0.6, centers the window and makes its background transparent. It then calls
 * setupWebView and puts the resulting webView into a FrameLayout as the content view. Subclasses
 * that override setupWebView must still assign webView, because onCreate adds it straight after. A
 * window-close event from the page dismisses the dialog.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.adjustInputResize
import com.ixtefen.sdk.android.exts.setZoomByGesture
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.widget.BaseDialog

@JacocoExcludeGenerated
internal abstract class BaseWebDialog constructor(
    private val activity: Activity
): BaseDialog(activity) {

    protected lateinit var webView: InternalWebView

    /**
     * Tablets get 1.25 times the size, so 40 becomes 50.0; on other devices 40 becomes 40.0.
     */
    protected fun adjustSizeByDevice(size: Int): Float {
        return if (DeviceUtils.isTablet) {
            size * 1.25f
        } else {
            size.toFloat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called before setContentView, because Android requires window features to be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.run {
            setDimAmount(0.6f)
            setWindowAnimations(0)
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        setupWebView()

        val container: ViewGroup = FrameLayout(activity)
        container.addView(webView)
        setContentView(container)
    }

    protected open fun setupWebView() {
        webView = InternalWebView(activity)
        webView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.setOnWindowCloseListener { dismiss() }
        webView.setZoomByGesture(false)
        window?.let { it.adjustInputResize(webView) }
    }

    override fun show() {
        super.show()
        window?.run {
            // Each time the dialog is shown, the window is resized to match the parent in both
            // directions.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
