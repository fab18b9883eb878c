package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import f5.b_2
import f5.c_2

@JacocoExcludeGenerated
internal class GuestRegisterResponse {
    /**
     * Stays an empty string when no uid value is set.
     */
    @c_2("uid")
    @b_2(ULongJsonAdapter::class)
    var uid: String = ""
}
