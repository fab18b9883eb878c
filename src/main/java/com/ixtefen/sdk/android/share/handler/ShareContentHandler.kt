/*
 * Base for platform share handlers. When the hosting activity implements ShareContentOwner, it
 * supplies both the default callback and the current content. Subclasses implement share for their
 * content type.
 */
package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class ShareContentHandler<in T : ShareContent>(activity: Activity) {

    private val owner = activity as? ShareContentOwner

    var callback: Callback<String>? = owner

    protected val content: ShareContent? get() = owner?.content

    open fun onRestoreSavedInstanceState(savedInstanceState: Bundle?) {
        // no-op
    }

    abstract fun share(content: T)

}
