/*
 * Runs the Facebook SDK login flow through an AndroidX activity-result launcher and reports an
 * access token, or a mapped error, to one callback. The constructor registers the launcher with
 * the SDK's login contract, which is bound to callbackManager and a random per-instance login ID.
 * It also unregisters callbackManager when the activity is destroyed. setCallback stores the
 * callback and registers a FacebookCallback that maps cancel, success and error. login then either
 * reuses a valid cached token or launches the permission request.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.facebook.model.FacebookLoginParams
import com.ixtefen.sdk.android.login.facebook.model.FacebookPermission
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.model.CommonError
import java.util.UUID

internal class FacebookAuthManager(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ActivityResultCallback<CallbackManager.ActivityResultParameters> {

    private val callbackManager = CallbackManager.Factory.create()
    private val launcher: ActivityResultLauncher<Collection<String>>
    private var callback: Callback<AccessToken>? = null
    /**
     * Random for each instance and passed to the login contract, so launches are tied to this
     * manager.
     */
    private val loginID = UUID.randomUUID().toString()

    init {
        // This runs in the constructor, and AndroidX requires registration before the caller
        // reaches STARTED, so the manager must be created early.
        launcher = activityResultCaller.registerForActivityResult(
            LoginManager.getInstance()
                .createLogInActivityResultContract(
                    callbackManager, loginID
                ), this
        )
        // On destroy, the FacebookCallback that setCallback registered on callbackManager is
        // removed, so it does not outlive the activity.
        activity.whenDestroy {
            LoginManager.getInstance().unregisterCallback(callbackManager)
        }
    }

    fun login(loginParams: LoginParams = LoginParams(3)) {
        // A non-null token that is not expired short-circuits: it is reported as success and
        // nothing is launched. With no callback set yet, it is lost.
        AccessToken.getCurrentAccessToken()?.takeIf { !it.isExpired }?.let {
            callback?.onResult(Result.Success(it))
            return
        }

        // Permissions come from FacebookLoginParams only when unwrap yields one with a non-empty
        // set. Any other params type, null permissions or an empty set falls back to
        // DEFAULT_AUTH_PERMISSION.
        val permissionList = (loginParams.unwrap() as? FacebookLoginParams)?.permissions
            ?.takeIf { it.isNotEmpty() }
            ?: DEFAULT_AUTH_PERMISSION
        launcher.launch(
            permissionList.map {
                // The launcher takes plain strings, so each FacebookPermission is mapped to its
                // value.
                it.value
            }
        )
    }

    override fun onActivityResult(result: CallbackManager.ActivityResultParameters) {
        // Login results are delivered through callbackManager
    }

    /**
     * Calling this again replaces the stored field. The FacebookCallback below uses the parameter
     * it captured, not the field.
     */
    fun setCallback(callback: Callback<AccessToken>) {
        this.callback = callback
        LoginManager.getInstance()
            .registerCallback(
                callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onCancel() {
                        // A cancel becomes USER_CANCELLED with no cause message.
                        callback.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
                    }

                    override fun onSuccess(result: LoginResult) {
                        // The result argument is not used; the token is read again, and a null or expired
                        // one gives INVALID_TOKEN.
                        AccessToken.getCurrentAccessToken()?.takeIf {
                            !it.isExpired
                        }?.run {
                            callback.onResult(
                                Result.Success(this)
                            )
                        } ?: run {
                            callback.onResult(
                                Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null))
                            )
                        }
                    }

                    override fun onError(error: FacebookException) {
                        // A null localized message becomes an empty string, which is used both in
                        // the log and as the cause message.
                        val errorMessage = error.localizedMessage ?: ""
                        Logger.e("FB login fail, exception: $errorMessage")
                        callback.onResult(
                            Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(errorMessage))
                        )
                    }

                })
    }

    companion object {
        /**
         * Used when the params give no permissions: profile, email and friends.
         */
        private val DEFAULT_AUTH_PERMISSION = setOf(
            FacebookPermission.PROFILE, FacebookPermission.EMAIL, FacebookPermission.FRIENDS
        )
    }

}
