/*
 * Shares content through Facebook's share and Messenger dialogs, always asking the user to log in
 * first. share() only starts a login through FacebookAuthManager. The callback set in init then
 * either hands the handler's content to onLoginSuccess or reports the login error. Subclasses
 * build launchers with the protected factories. Each factory ties a dialog to one CallbackManager,
 * whose FacebookCallback turns cancel, error and success into a Result for the handler's callback.
 * AndroidX only accepts launcher registration before the caller is started, so subclasses must
 * create their launchers during construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.FacebookDialogBase
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.facebook.FacebookAuthManager
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.utils.ShareUtils

abstract class FacebookShareContentHandler<T : ShareContent>(
    private val activity: Activity,
    private val activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>(activity), ActivityResultCallback<CallbackManager.ActivityResultParameters> {

    /**
     * Shared by every dialog registered through registerForActivityResult, so results from all
     * launchers go through the same manager.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private val facebookAuthManager = FacebookAuthManager(activity, activityResultCaller)

    init {
        // Runs once per login attempt started by share(), and continues the share only on a
        // successful login.
        facebookAuthManager.setCallback { result ->
            if (result is Result.Success<*>) {
                // The handler's content is cast back to the subclass type. A null content or one
                // of another type fails the share with SHARE_FAILED instead of reaching
                // onLoginSuccess.
                val content = content as? T

                if (content == null) {
                    callback?.onResult(Result.Failure(ShareError.SHARE_FAILED.withCauseMessage(null)))
                    return@setCallback
                }

                onLoginSuccess(content)
            } else {
                // Any result that is not a success is handled as a Failure, and its error is
                // passed on unchanged.
                callback?.onResult(Result.Failure((result as Result.Failure).error.withCauseMessage(null)))
            }
        }
    }

    private fun buildShareCallback(): FacebookCallback<Sharer.Result> {
        return object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
            }

            override fun onError(error: FacebookException) {
                // Both kinds of cancellation map to USER_CANCELLED. Any other exception becomes
                // UNSUPPORTED_OPERATION carrying the exception message, or an empty string when
                // the exception has none.
                when (error) {
                    is FacebookOperationCanceledException -> {
                        callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
                    }
                    else -> {
                        callback?.onResult(
                            Result.Failure(
                                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(error.message ?: "")
                            )
                        )
                    }
                }
            }

            override fun onSuccess(result: Sharer.Result) {
                callback?.onResult(Result.SUCCESS)
            }
        }
    }

    /**
     * Attaches the share callback to the dialog, then registers a contract built from the shared
     * CallbackManager. Results arrive in the callback, and this handler's onActivityResult is only
     * passed as the required listener.
     */
    private fun <I> registerForActivityResult(contract: FacebookDialogBase<I, Sharer.Result>): ActivityResultLauncher<I> {
        contract.registerCallback(callbackManager, buildShareCallback())
        return activityResultCaller.registerForActivityResult(contract.createActivityResultContractForShowingDialog(callbackManager), this)
    }

    /**
     * Hook for subclasses, called with the content once login succeeds. By default it does
     * nothing, so the callback never fires.
     */
    protected open fun onLoginSuccess(content: T) {}

    /**
     * Returns null for a null tag. Otherwise it wraps the ShareUtils.formatHashtag output in a
     * ShareHashtag.
     */
    protected fun buildHashtag(hashtag: String?): ShareHashtag? {
        hashtag ?: return null
        return ShareHashtag.Builder()
            .setHashtag(ShareUtils.formatHashtag(hashtag))
            .build()
    }

    protected fun createMessengerLauncher(): ActivityResultLauncher<com.facebook.share.model.ShareContent<*, *>> {
        return registerForActivityResult(MessageDialog(activity))
    }

    protected fun createShareLauncher(): ActivityResultLauncher<com.facebook.share.model.ShareContent<*, *>> {
        return registerForActivityResult(ShareDialog(activity))
    }

    override fun onActivityResult(result: CallbackManager.ActivityResultParameters) {
        // Share results are delivered to the callback registered with the callback manager.
    }

    override fun share(content: T) {
        facebookAuthManager.login()
    }
}
