/*
 * Passes zero for DisplayRect's first two arguments, followed by the given width and height.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class CenterDisplayRect(width: Float, height: Float) : DisplayRect(0f, 0f, width, height)
