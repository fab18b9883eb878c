/*
 * unwrap returns the inner loginParams of a WrappedLoginParams, and otherwise the receiver itself.
 */
@file:JvmName("LoginParamsKt")

package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal fun LoginParams.unwrap() = if (this is WrappedLoginParams) loginParams else this
