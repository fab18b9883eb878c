/*
 * Holds the four string fields of a game request and can be created only through Builder, because
 * the constructor is private; each Builder setter returns the same Builder so calls chain, and any
 * field left unset reaches build() as an empty string.
 */
package com.ixtefen.sdk.android.share.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class GameRequestParams private constructor(
    val title: String,
    val message: String,
    val metaData: String,
    val objectId: String
) {

    @JacocoExcludeGenerated
    class Builder {
        private var title: String = ""
        private var message: String = ""
        private var metaData: String = ""
        private var objectId: String = ""

        fun build() = GameRequestParams(title, message, metaData, objectId)

        fun message(message: String) = apply { this.message = message }

        fun metaData(metaData: String) = apply { this.metaData = metaData }

        fun objectId(objectId: String) = apply { this.objectId = objectId }

        fun title(title: String) = apply { this.title = title }
    }
}
