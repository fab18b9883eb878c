/*
 * Runs one login flow inside its own activity and returns the outcome to the activity that
 * launched it. The companion's login stores the LoginParams in an intent extra and registers a
 * result handler. onCreate reads those params back and starts or restores authorization through
 * LoginAuthManager, while onResult packs a token or an error into the result intent and finishes.
 * The registered handler then reads the same extra keys back into a Result for the callback, so
 * the keys written in onResult and read in login must stay identical.
 */
package com.ixtefen.sdk.android.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.LoginAuthManager
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthOwner
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.webview.CustomTabsManager
import java.io.Serializable

@JacocoExcludeGenerated
class LoginProxyActivity : AppCompatActivity(), LoginAuthOwner {

    /**
     * The activity is passed in as the LoginAuthOwner, whose loginParams and onResult it overrides
     * below.
     */
    private val authManager = LoginAuthManager(this)
    private val activityCompat = ActivityCompat(this)

    override val loginParams: LoginParams?
        get() {
            // Android 13 and later use the typed overload; older versions use the untyped getter,
            // where the safe cast turns a missing or wrongly typed extra into null instead of
            // throwing.
            return if (BuildEnv.Version.isAndroid13orAbove()) {
                intent.getParcelableExtra("EXTRA_LOGIN_PARAMS_KEY", LoginParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("EXTRA_LOGIN_PARAMS_KEY") as? LoginParams
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup cookie manager life cycle
        lifecycle.addObserver(CookieManagerCompat.LifecycleObserver())

        // Back presses go through activityCompat.cancel rather than the default finish, so the
        // launcher's non-OK branch handles them.
        onBackPressed {
            activityCompat.cancel()
        }

        val loginParams = this.loginParams
        // A recreated activity restores the running flow instead of calling authorize again. On a
        // fresh start with no params, nothing is started.
        if (savedInstanceState != null) {
            authManager.onRestoreSavedInstanceState(loginParams)
        } else if (loginParams != null) {
            authManager.authorize(loginParams)
        }
    }

    /** The browser tab's redirect (the gop<appId>://auth/ deep link) comes back here. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The redirect arrives as a new intent on this existing instance, so it is forwarded to
        // CustomTabsManager to finish the browser step.
        CustomTabsManager.onNewIntent(this, intent)
    }

    override fun onResult(result: Result<AuthToken>) {
        Logger.d("Auth complete")
        val resultIntent = Intent()
        // A success stores the token under RESULT_TOKEN_KEY as Serializable, matching the
        // getSerializableExtra reads in login. A failure stores the error under RESULT_ERROR.
        when (result) {
            is Result.Success -> resultIntent.putExtra("RESULT_TOKEN_KEY", result.data as Serializable)
            is Result.Failure -> resultIntent.putExtra("RESULT_ERROR", result.error)
        }
        // The result code is the only thing the launcher branches on: RESULT_CANCELED for any
        // failure and RESULT_OK for a success.
        activityCompat.finish(
            ActivityResult(
                if (result is Result.Failure) RESULT_CANCELED else Activity.RESULT_OK,
                resultIntent,
            )
        )
    }

    @JacocoExcludeGenerated
    companion object {

        fun login(
            activity: Activity,
            loginParams: LoginParams,
            callback: Callback<AuthToken>
        ) {
            val loginIntent = Intent(activity, LoginProxyActivity::class.java)
            loginIntent.putExtra("EXTRA_LOGIN_PARAMS_KEY", loginParams)
            ActivityCompat.registerForActivityResult(activity, loginIntent) { result ->
                val callbackResult = if (result.resultCode == Activity.RESULT_OK) {
                    val resultData = result.data
                    val token = if (resultData != null) {
                        if (BuildEnv.Version.isAndroid13orAbove()) {
                            resultData.getSerializableExtra("RESULT_TOKEN_KEY", AuthToken::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            resultData.getSerializableExtra("RESULT_TOKEN_KEY") as? AuthToken
                        }
                    } else null
                    if (token != null) Result.Success(token) else {
                        Result.Failure(LoginError.INVALID_TOKEN)
                    }
                } else {
                    val resultData = result.data
                    // Any other code is a failure. It uses the MSDKError from RESULT_ERROR, or
                    // USER_CANCELLED when none is present, for example when no data intent comes
                    // back.
                    val error = (if (resultData != null) {
                        if (BuildEnv.Version.isAndroid13orAbove()) {
                            resultData.getSerializableExtra("RESULT_ERROR", MSDKError::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            resultData.getSerializableExtra("RESULT_ERROR") as? MSDKError
                        }
                    } else null) ?: CommonError.USER_CANCELLED
                    Result.Failure(error)
                }
                callback.onResult(callbackResult)
            }
        }
    }
}
