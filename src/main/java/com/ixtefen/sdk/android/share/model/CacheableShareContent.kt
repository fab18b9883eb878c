package com.ixtefen.sdk.android.share.model

/**
 * Content that must be written to a file before it can be shared; the file is written once and
 * its path kept here for later shares.
 */
abstract class CacheableShareContent : ShareContent {
    var cachedFilePath: String? = null
}
