/*
 * Holds an image as either a resource id or raw bytes.
 */
package com.ixtefen.sdk.android.model

class ImageResource @JvmOverloads constructor(
    val imageRes: Int = 0,
    val imageData: ByteArray? = null
) {
    /**
     * A zero id together with null bytes counts as invalid.
     */
    fun isValid() = imageRes != 0 || imageData != null
}
