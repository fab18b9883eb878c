/*
 * Caps a ScrollView's measured height at a pixel value read from the maxHeight attribute or set in
 * code; a value of zero or less leaves measuring untouched.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * ScrollView with maxHeight attribute.
 *
 * How to config:
 * ```
 * app:maxHeight=""
 * ```
 */
@JacocoExcludeGenerated
class MaxHeightScrollView : ScrollView {

    private var maxHeight = 0

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView).apply {
            try {
                // The attribute is read in pixels, and an absent attribute gives 0, meaning no
                // cap.
                maxHeight = getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive cap replaces the parent's height spec with AT_MOST maxHeight, e.g. a 300px
        // cap lets the view size to its content up to 300px.
        val measureSpec = if (maxHeight > 0) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, measureSpec)
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }
}
