/*
 * Runs the shared flow for sending content to the LINE app. share validates the content, checks
 * that LINE is installed, then builds an intent, starts it and reports the activity result through
 * the callback. Subclasses supply the validity check and extend buildIntent with the type and
 * extras for their content.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val LINE_PACKAGE_NAME = "jp.naver.line.android"

internal abstract class LineShareContentHandler<T : ShareContent>(
    open val activity: Activity
) : ShareContentHandler<T>(activity) {
    override fun share(content: T) {
        // Without a callback the share is dropped entirely, before any check or launch.
        val callback: Callback<String> = callback ?: return
        // Validation runs before the install check, so bad content fails with invalid parameters
        // even when LINE is missing.
        if (checkParamsInvalid(content)) {
            val invalidParamError = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
            callback.onResult(Result.Failure(invalidParamError))
            return
        }

        if (!AppManager.isInstalled(PlatformType.LINE)) {
            val appNotFoundError = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(appNotFoundError))
            return
        }
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val intent = buildIntent(content)
            val result: Result<String> =
                activity.startActivityWithResult(intent)
            callback.onResult(result)
        }
    }

    /**
     * This is a suspend function, so overrides can prepare content asynchronously inside the
     * launched coroutine; the base only sets ACTION_SEND aimed at the LINE package.
     */
    protected open suspend fun buildIntent(content: T): Intent {
        return Intent(Intent.ACTION_SEND).setPackage(LINE_PACKAGE_NAME)
    }

    protected abstract fun checkParamsInvalid(content: T): Boolean
}
