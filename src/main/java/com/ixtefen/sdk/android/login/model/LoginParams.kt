/*
 * Open Parcelable base holding the platform type; subclasses override platformType to add their
 * own fields.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlinx.parcelize.Parcelize

@JacocoExcludeGenerated
@Parcelize
open class LoginParams(
    open val platformType: Int
) : Parcelable
