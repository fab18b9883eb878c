package com.ixtefen.sdk.android.model

enum class FileType {
    DEFAULT,
    IMAGE,
    VIDEO;

    /**
     * Returns the MIME type for this file type
     */
    fun toMimeType(): String = when (this) {
        VIDEO -> MimeType.VIDEO
        IMAGE -> MimeType.IMAGE
        // DEFAULT maps to text/plain, not to a wildcard type.
        DEFAULT -> MimeType.PLAIN_TEXT
    }
}
