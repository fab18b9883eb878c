package com.ixtefen.sdk.android.model

/**
 * Where and how large a view is shown, in pixels.
 */
open class DisplayRect(val x: Float, val y: Float, val width: Float, val height: Float)
