/*
 * Runs one share request in its own activity and reports the outcome to a caller's callback. The
 * companion share method packs the platform type and content into an intent, launches this
 * activity through ActivityCompat.registerForActivityResult, and turns the returned ActivityResult
 * plus any serialized MSDKError extra back into a Result. Inside, onCreate checks the extras, gets
 * a handler from ShareHandlersFactory and either starts sharing or restores the handler after
 * recreation. The handler reports back through onResult, which finishes with RESULT_OK, or with
 * RESULT_CANCELED and an error extra.
 */
package com.ixtefen.sdk.android.share.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareContentOwner
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.ShareContent

@JacocoExcludeGenerated
internal class ShareProxyActivity : AppCompatActivity(), ShareContentOwner {

    companion object {
        private const val EXTRA_PLATFORM_TYPE_KEY = "EXTRA_PLATFORM_TYPE_KEY"
        private const val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"
        private const val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        fun share(
            activity: Activity,
            platformType: Int,
            content: ShareContent,
            callback: Callback<String>,
        ) {
            val intent = Intent(activity, ShareProxyActivity::class.java)
            intent.putExtra(EXTRA_PLATFORM_TYPE_KEY, platformType)
            intent.putExtra(EXTRA_CONTENT_KEY, content)
            // The error extra is only written on failure, so a RESULT_OK finish carries no intent
            // and error stays null here.
            val started = ActivityCompat.registerForActivityResult(activity, intent) { result ->
                val error = result.data?.getErrorExtra()
                callback.onResult(result.mapToResult(data = Result.SUCCESS.data, e = error))
            }
            // A false return means the activity was not started, so the callback is failed
            // directly with CANNOT_START_ACTIVITY.
            if (!started) {
                callback.onResult(Result.Failure(PlatformError.CANNOT_START_ACTIVITY))
            }
        }

        @Suppress("DEPRECATION")
        private fun Intent.getErrorExtra(): MSDKError? {
            // Android 13 brought the typed overload; older versions use the untyped call with a
            // safe cast, which gives null for a missing or non-MSDKError extra.
            return if (BuildEnv.Version.isAndroid13orAbove()) {
                getSerializableExtra(RESULT_ERROR_KEY, MSDKError::class.java)
            } else {
                getSerializableExtra(RESULT_ERROR_KEY) as? MSDKError
            }
        }
    }

    private var pendingHandler: ShareContentHandler<ShareContent>? = null
    private val activityResultCaller = ActivityResultCallerCompat(this)
    private val activityCompat = ActivityCompat(this)

    /**
     * Read from the intent on every access rather than cached; handlers reach it through
     * ShareContentOwner.
     */
    override val content: ShareContent? get() = intent.getContentExtra()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing platform extra defaults to UNKNOWN, which counts as invalid just like missing
        // content, and onResult then finishes the activity at once.
        val platformType = intent.getIntExtra(EXTRA_PLATFORM_TYPE_KEY, PlatformType.UNKNOWN)
        val content = content
        if (platformType == PlatformType.UNKNOWN || content == null) {
            onResult(Result.Failure(CommonError.INVALID_PARAMETERS))
            return
        }
        onBackPressed {
            activityCompat.cancel()
        }
        pendingHandler = ShareHandlersFactory.getShareContentHandler(
            activity = this,
            activityResultCaller = activityResultCaller,
            platformType = platformType,
            content = content,
        )
        // A fresh start begins sharing, while a recreated activity lets the handler restore its
        // state instead of sharing a second time. A null handler means the factory has none for
        // this platform and content, which fails with INVALID_PARAMETERS.
        pendingHandler?.apply {
            if (savedInstanceState == null) {
                share(content)
            } else {
                onRestoreSavedInstanceState(savedInstanceState)
            }
        }
            ?: onResult(Result.Failure(CommonError.INVALID_PARAMETERS))
    }

    /**
     * Success sends no data intent, so the caller's getErrorExtra yields null; failure stores the
     * MSDKError in a new intent under RESULT_ERROR_KEY.
     */
    override fun onResult(result: Result<String>) {
        val activityResult: ActivityResult = when (result) {
            is Result.Success -> {
                ActivityResult(
                    Activity.RESULT_OK,
                    null
                )
            }
            is Result.Failure -> {
                ActivityResult(
                    Activity.RESULT_CANCELED,
                    Intent().putErrorExtra(result.error)
                )
            }
        }
        activityCompat.finish(activityResult)
    }

    @Suppress("DEPRECATION")
    private fun Intent.getContentExtra(): ShareContent? {
        return if (BuildEnv.Version.isAndroid13orAbove()) {
            getParcelableExtra(EXTRA_CONTENT_KEY, ShareContent::class.java)
        } else {
            getParcelableExtra(EXTRA_CONTENT_KEY) as? ShareContent
        }
    }

    /**
     * Returns the same intent so it can be built inline in the ActivityResult constructor.
     */
    private fun Intent.putErrorExtra(error: MSDKError): Intent {
        putExtra(RESULT_ERROR_KEY, error)
        return this
    }
}
