/*
 * Fixed-size, non-cancelable loading indicator dialog whose display is gated by an SDK config
 * flag; showSafely from BaseDialog goes through the overridden show, so the flag applies there
 * too.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.ViewGroup
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.databinding.LoadingDialogBinding
import kotlin.math.roundToInt

@JacocoExcludeGenerated
class LoadingDialog(
    context: Context,
) : BaseDialog(context, R.style.LoadingDialog) {

    private val binding = LoadingDialogBinding.inflate(layoutInflater)

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The content is 84dp square converted to pixels, e.g. 168px at a density of 2.0, and the
        // transparent window background leaves only that content visible.
        setContentView(
            binding.root,
            ViewGroup.LayoutParams(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    84f,
                    MSDK.application.resources.displayMetrics,
                ).roundToInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    84f,
                    MSDK.application.resources.displayMetrics,
                ).roundToInt(),
            ),
        )
        // Neither back press nor an outside touch closes it, so the code that shows it must
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        if (MSDK.configs.loadingIndicatorEnable) {
            super.show()
        }
    }
}
