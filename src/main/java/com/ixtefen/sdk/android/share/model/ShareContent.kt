package com.ixtefen.sdk.android.share.model

import android.os.Parcelable

/**
 * What ShareManager.share hands on: it travels parcelled to ShareProxyActivity, whose share
 * components pick a handler by its type.
 */
interface ShareContent : Parcelable
