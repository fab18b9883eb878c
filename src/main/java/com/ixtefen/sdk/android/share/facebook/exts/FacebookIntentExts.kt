/*
 * Intent helpers that add Facebook extras: the app id from the manifest metadata, and an optional
 * sticker URI.
 */
package com.ixtefen.sdk.android.share.facebook.exts

import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.exts.putExtraUri
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * Extensions for facebook share intent.
 */
internal fun Intent.setFacebookAppId() {
    putExtra("com.facebook.platform.extra.APPLICATION_ID", MetaDataProvider.facebookAppId)
}

internal fun Intent.setStickerUri(uri: Uri?) {
    // A null sticker leaves the intent untouched.
    uri ?: return
    putExtraUri("interactive_asset_uri", uri,
        "com.facebook.katana", "com.facebook.lite")
}
