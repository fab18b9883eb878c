/*
 * Carries the permission names to request in one call plus an optional string resource for a
 * rationale dialog; the default Resources.ID_NULL means PermissionUtils shows no dialog.
 */
package com.ixtefen.sdk.android.permission

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
@SuppressLint("SupportAnnotationUsage")
@Parcelize
class PermissionRequest(
        val names: Array<String>,

        @StringRes
        val rationaleRes: Int = Resources.ID_NULL,
) : Parcelable
