/*
 * Base for platform authorization handlers. It reads the callback and login parameters from the
 * hosting activity when that activity is a LoginAuthOwner.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams

@JacocoExcludeGenerated
internal abstract class LoginAuthHandler(activity: Activity) {

    /**
     * The safe cast gives null for any other activity; callback and loginParams are then null too.
     */
    private val owner = activity as? LoginAuthOwner
    /**
     * The owner itself serves as the callback.
     */
    val callback: Callback<AuthToken>? = owner
    // Read from the owner on every access
    protected val loginParams: LoginParams?
        get() = owner?.loginParams

    abstract fun authorize(loginParams: LoginParams)

    /**
     * Optional for each [LoginAuthHandler] subclass
     */
    open fun onRestoreSavedInstanceState() {}
}
