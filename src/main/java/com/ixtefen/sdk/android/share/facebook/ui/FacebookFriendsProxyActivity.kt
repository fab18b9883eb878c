/*
 * Runs a Facebook game request dialog in its own activity and reports the outcome to the caller's
 * Callback. The companion start puts the content into the launch intent and registers for the
 * activity result. The activity reads the content back, shows the dialog and finishes through
 * setResult. Success finishes with RESULT_OK and no data. Each dialog failure finishes with
 * RESULT_CANCELED and an MSDKError under RESULT_ERROR_KEY, which start's result handler decodes
 * and passes to mapToResult.
 */
package com.ixtefen.sdk.android.share.facebook.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.model.GameRequestContent
import com.facebook.share.widget.GameRequestDialog
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError

@JacocoExcludeGenerated
internal class FacebookFriendsProxyActivity : AppCompatActivity() {

    companion object {
        private val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"
        private val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        fun start(activity: Activity, gameRequestContent: GameRequestContent, callback: Callback<String>) {
            val intent = Intent(activity, FacebookFriendsProxyActivity::class.java)
            intent.putExtra(EXTRA_CONTENT_KEY, gameRequestContent)
            val started = ActivityCompat.registerForActivityResult(activity, intent) { activityResult ->
                val resultIntent = activityResult.data
                // A missing result intent, as after a back press cancel, leaves the error null.
                // Before Android 13 the untyped lookup plus a safe cast also turns a value that is
                // not an MSDKError into null.
                val error = if (resultIntent != null) {
                    if (BuildEnv.Version.isAndroid13orAbove()) {
                        resultIntent.getSerializableExtra(RESULT_ERROR_KEY, MSDKError::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        resultIntent.getSerializableExtra(RESULT_ERROR_KEY) as? MSDKError
                    }
                } else {
                    null
                }
                // The result code and the decoded error, possibly null, are combined with
                // Result.SUCCESS.data as the success payload.
                callback.onResult(activityResult.mapToResult(data = Result.SUCCESS.data, e = error))
            }
            // A false return means the activity was not launched, so the caller is told here with
            // CANNOT_START_ACTIVITY instead of through the result handler.
            if (!started) {
                callback.onResult(Result.Failure(PlatformError.CANNOT_START_ACTIVITY))
            }
        }
    }

    private val activityCompat = ActivityCompat(this)

    private var content: GameRequestContent? = null

    /**
     * A null error finishes with RESULT_OK and no intent. Any error finishes with RESULT_CANCELED
     * and carries the error under the same key that start reads.
     */
    private fun setResult(error: MSDKError?) {
        activityCompat.finish(
            if (error == null) {
                ActivityResult(Activity.RESULT_OK, null)
            } else {
                ActivityResult(Activity.RESULT_CANCELED, Intent().putExtra(RESULT_ERROR_KEY, error))
            }
        )
    }

    private fun showFacebookGameRequestDialog(content: GameRequestContent) {
        // If the dialog cannot be shown, the activity finishes at once with APP_NOT_INSTALLED and
        // never builds a dialog.
        if (!GameRequestDialog.canShow()) {
            setResult(error = CommonError.APP_NOT_INSTALLED)
            return
        }
        val dialog = GameRequestDialog(this)
        dialog.registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<GameRequestDialog.Result> {
            override fun onCancel() {
                setResult(error = CommonError.USER_CANCELLED)
            }

            override fun onError(error: FacebookException) {
                // A FacebookOperationCanceledException counts as a user cancel, just like
                // onCancel. Any other exception becomes UNKNOWN_ERROR carrying the exception's
                // message.
                if (error is FacebookOperationCanceledException) {
                    setResult(error = CommonError.USER_CANCELLED)
                } else {
                    setResult(CommonError.UNKNOWN_ERROR.withCauseMessage(error.message))
                }
            }

            override fun onSuccess(result: GameRequestDialog.Result) {
                setResult(null)
            }
        })
        dialog.show(content)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the content comes from the launch intent. After recreation it comes
        // from the bundle written by onSaveInstanceState, so the dialog is shown again with the
        // same content.
        val content: GameRequestContent? = if (savedInstanceState == null) {
            if (BuildEnv.Version.isAndroid13orAbove()) {
                intent.getParcelableExtra(EXTRA_CONTENT_KEY, GameRequestContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_CONTENT_KEY) as? GameRequestContent
            }
        } else {
            if (BuildEnv.Version.isAndroid13orAbove()) {
                savedInstanceState.getParcelable(EXTRA_CONTENT_KEY, GameRequestContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_CONTENT_KEY) as? GameRequestContent
            }
        }
        // Absent or wrongly typed content ends the activity with INVALID_PARAMETERS before any
        // back handler or dialog is set up.
        if (content == null) {
            setResult(error = CommonError.INVALID_PARAMETERS)
            return
        }
        this.content = content
        // Back goes through activityCompat.cancel, not setResult, so no error extra is attached,
        // and start decodes a null error.
        onBackPressed {
            activityCompat.cancel()
        }
        showFacebookGameRequestDialog(content = content)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the field set in onCreate, which stays null if onCreate returned early for
        // invalid parameters.
        outState.putParcelable(EXTRA_CONTENT_KEY, this.content)
    }

}
