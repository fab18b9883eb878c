/*
 * Runs a WebView login flow. onCreate reads the login params and a web auth config from the
 * launching intent, shows the optional back and close buttons and a title, then loads the auth
 * URL. Redirects caught by the WebView client become a token through LoginWebAuthHandler, and each
 * outcome goes through onResult, which stores a token or an error in the result intent and
 * finishes. Callers decode that intent with handleActivityResult, so the extra keys written in
 * onResult and read there must stay the same.
 */
package com.ixtefen.sdk.android.login.web.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.loadUrlWithAutoSwitch
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.login.web.LoginWebAuthHandler
import com.ixtefen.sdk.android.login.web.databinding.ActivityLoginWebAuthBinding
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.model.WebLoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.Serializable

@JacocoExcludeGenerated
open class LoginWebAuthActivity : AppCompatActivity() {

    @JacocoExcludeGenerated
    companion object {
        const val EXTRA_AUTH_CONFIG_KEY = "EXTRA_AUTH_CONFIG_KEY"

        /**
         * With RESULT_OK, a serializable AuthToken under the token key gives Success, and its
         * absence gives INVALID_TOKEN. Any other result code returns the stored MSDKError, or
         * USER_CANCELLED when there is no intent or no error extra.
         */
        fun handleActivityResult(result: ActivityResult): Result<AuthToken> {
            return if (result.resultCode == Activity.RESULT_OK) {
                val token = result.data?.let { data ->
                    if (BuildEnv.Version.isAndroid13orAbove()) {
                        data.getSerializableExtra("RESULT_TOKEN_KEY", AuthToken::class.java)
                    } else {
                        data.getSerializableExtra("RESULT_TOKEN_KEY") as? AuthToken
                    }
                }
                if (token != null) {
                    Result.Success(token)
                } else {
                    Result.Failure(LoginError.INVALID_TOKEN)
                }
            } else {
                val error = result.data?.let { data ->
                    if (BuildEnv.Version.isAndroid13orAbove()) {
                        data.getSerializableExtra("RESULT_ERROR", MSDKError::class.java)
                    } else {
                        data.getSerializableExtra("RESULT_ERROR") as? MSDKError
                    }
                } ?: CommonError.USER_CANCELLED
                Result.Failure(error)
            }
        }
    }

    private lateinit var binding: ActivityLoginWebAuthBinding
    private var webAuthConfig: WebAuthConfig? = null

    /**
     * Subclasses can override this to supply their own client. The callback passed in is how
     * redirects and load errors reach this activity.
     */
    protected open fun buildWebViewClient(
        webAuthConfig: WebAuthConfig,
        callback: LoginWebViewClient.Callback
    ): LoginWebViewClient {
        return LoginWebViewClient(webAuthConfig, callback)
    }

    private fun handleRedirectUri(url: String, platformType: Int) {
        // The redirect-to-token call runs in the activity's lifecycle scope, so it is cancelled if
        // the activity is destroyed before it finishes.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            onResult(LoginWebAuthHandler.handleRedirectUri(url, platformType))
        }
    }

    private fun retrieveTitle(params: LoginParams): String? {
        return (params.unwrap() as? WebLoginParams)?.pageTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra("EXTRA_LOGIN_PARAMS_KEY", LoginParams::class.java)
        } else {
            intent.getParcelableExtra<LoginParams>("EXTRA_LOGIN_PARAMS_KEY") as? LoginParams
        }
        val authConfig = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra(EXTRA_AUTH_CONFIG_KEY, WebAuthConfig::class.java)
        } else {
            intent.getParcelableExtra<WebAuthConfig>(EXTRA_AUTH_CONFIG_KEY) as? WebAuthConfig
        }
        // If either extra is missing, the activity ends at once with INVALID_PARAMETERS. This
        // happens before the layout is inflated, so binding stays uninitialized on this path.
        if (params == null || authConfig == null) {
            onResult(CommonError.INVALID_PARAMETERS)
            return
        }
        webAuthConfig = authConfig
        val platformType = params.platformType

        binding = ActivityLoginWebAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding.tvBack) {
            visibility = if (authConfig.enableBackButton) View.VISIBLE else View.GONE
            setOnClickListener {
                // Back goes through the dispatcher instead of calling finish, so any registered
                // back callbacks get the event first.
                onBackPressedDispatcher.onBackPressed()
            }
        }

        with(binding.tvClose) {
            visibility = if (authConfig.enableCloseButton) View.VISIBLE else View.GONE
            setOnClickListener {
                // Finishing without setResult leaves RESULT_CANCELED with no data, which
                // handleActivityResult reports as USER_CANCELLED.
                finish()
            }
        }

        val pageTitle = retrieveTitle(params)
        // A null or empty title hides the action bar completely instead of showing it blank.
        if (pageTitle.isNullOrEmpty()) {
            supportActionBar?.hide()
        } else {
            title = pageTitle
        }

        with(binding.webview) {
            // Cache and cookies are cleared before loading, so a login does not reuse a web
            // session left over from an earlier one.
            clearCache(true)
            CookieManagerCompat.removeAllCookies()
            interceptBackPressed(true)
            // Downloads are passed to an external browser instead of being handled inside the
            // WebView.
            setDownloadListener { url, _, _, _, _ ->
                openExternalBrowser(url!!, Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            settings.apply {
                builtInZoomControls = true
            }
            webViewClient = buildWebViewClient(authConfig, object : LoginWebViewClient.Callback {
                override fun handleRedirectUri(url: String) {
                    this@LoginWebAuthActivity.handleRedirectUri(url, platformType)
                }

                override fun onReceivedError(error: MSDKError) {
                    onResult(error)
                }
            })
            // Only a failed load ends the activity here. After a successful load, the activity
            // waits for the client callback to report a redirect or an error.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                val loadResult = loadUrlWithAutoSwitch(authConfig.toAuthUrl(params))
                if (loadResult is Result.Failure) {
                    onResult(loadResult)
                }
            }
        }
    }

    protected fun onResult(error: MSDKError) {
        onResult(Result.Failure(error))
    }

    private fun onResult(result: Result<AuthToken>) {
        val data = Intent()
        when (result) {
            is Result.Success -> {
                // The cast selects the Serializable overload of putExtra, which matches the
                // getSerializableExtra read in handleActivityResult.
                data.putExtra("RESULT_TOKEN_KEY", result.data as Serializable?)
            }

            is Result.Failure -> {
                data.putExtra("RESULT_ERROR", result.error)
            }
        }
        // Every failure, load errors included, is reported as RESULT_CANCELED. Callers can tell a
        // real error from a plain cancel only through the RESULT_ERROR extra.
        val resultCode = if (result is Result.Failure) RESULT_CANCELED else Activity.RESULT_OK
        setResult(resultCode, data)
        finish()
    }
}
