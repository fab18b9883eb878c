/*
 * Signs the user out by clearing cookies, taking either the one unauth handler for the given type
 * or every handler from the factory, and running them on the main thread behind a loading dialog;
 * it returns true only when every handler returns true.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginUnAuthManager(private val activity: Activity) {

    @JacocoExcludeGenerated
    private fun createLoadingDialog(activity: Activity): LoadingDialog {
        return LoadingDialog(activity)
    }

    suspend fun unAuthorize(type: Int? = null): Boolean {
        CookieManagerCompat.removeAllCookies()
        val handlers: List<LoginUnAuthHandler> = if (type != null) {
            // A type with no handler leaves the list empty, and all() on an empty list returns
            // true.
            listOf(type).mapNotNull { LoginHandlersFactory.getUnAuthHandler(activity, it) }
        } else {
            LoginHandlersFactory.getUnAuthHandlers(activity)
        }
        var result = false
        // The dialog is created and shown on the main thread; immediate avoids redispatching when
        // the caller is already there.
        withContext(Dispatchers.Main.immediate) {
            val loadingDialog = createLoadingDialog(activity)
            loadingDialog.showSafely()
            try {
                // map runs every handler before all() checks the results, so a false does not stop
                // later handlers; an exception leaves result false.
                result = handlers.map { it.unAuthorize() }.all { it }
            } catch (e: Exception) {
                Logger.e(e)
            } finally {
                loadingDialog.dismiss()
            }
        }
        Logger.i("unAuthorize result: $result")
        return result
    }
}
