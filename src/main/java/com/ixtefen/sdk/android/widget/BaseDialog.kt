/*
 * Dialog base class whose showSafely skips showing once its Activity is finishing or destroyed,
 * and otherwise ties a dismiss to that Activity's destruction; non-Activity contexts show
 * directly.
 */
package com.ixtefen.sdk.android.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.whenDestroy

@JacocoExcludeGenerated
abstract class BaseDialog(
    private val context: Context,
    theme: Int = 0,
) : Dialog(context, theme) {

    fun disableDimBackground(): BaseDialog = apply {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun showSafely(): BaseDialog {
        // Returns this even when nothing was shown, so the call stays chainable.
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                return this
            }
            context.whenDestroy {
                dismiss()
            }
        }
        show()
        return this
    }
}
