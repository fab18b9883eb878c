/*
 * MIME type strings. IMAGE, VIDEO and ANY are wildcards that match any subtype.
 */
package com.ixtefen.sdk.android.model

object MimeType {
    const val JSON = "application/json"
    const val PLAIN_TEXT = "text/plain"
    const val IMAGE = "image/*"
    const val VIDEO = "video/*"
    const val BINARY = "application/octet-stream"
    const val ANY = "*/*"
}
