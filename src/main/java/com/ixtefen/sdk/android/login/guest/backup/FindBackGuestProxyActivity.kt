/*
 * Wraps the system document picker in a proxy activity so a caller can get back the Uri of a guest
 * backup file. request starts this activity through ActivityCompat and waits for its result.
 * onCreate then launches an ACTION_OPEN_DOCUMENT intent aimed at the backup folder, and the
 * picker's result goes straight back through activityCompat.finish. If no picker can be started,
 * onResult finishes with a cancelled result carrying a PlatformError, which request turns back
 * into a failure.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.map
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Proxies the document picker UI to recover a guest account from a backup file outside the app's
 * sandbox directory.
 */
@JacocoExcludeGenerated
internal class FindBackGuestProxyActivity : AppCompatActivity() {

    private val activityCompat = ActivityCompat(this)

    /**
     * Registered as a field so that registration happens before the activity starts. It forwards
     * the picker's ActivityResult unchanged, so the chosen Uri stays in its data.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        activityCompat.finish(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressed { activityCompat.cancel() }
        // Runs only on first creation. After recreation the registered launcher still delivers the
        // pending result, so launching again would open a second picker.
        if (savedInstanceState == null) {
            try {
                launcher.launch(buildIntent())
            } catch (e: ActivityNotFoundException) {
                onResult(PlatformError.CANNOT_START_ACTIVITY)
            }
        }
    }

    private fun buildIntent() = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "application/octet-stream"
        putExtra(DocumentsContract.EXTRA_INITIAL_URI, getDocumentsDirectoryUri())
    }

    /**
     * With a storage prefix "abc", for example, the document id becomes "primary:Documents/abc/"
     * on the primary volume. The picker takes it only as a starting hint.
     */
    private fun getDocumentsDirectoryUri(): Uri {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.android.externalstorage.documents")
            .appendPath("document")
            .appendPath("primary:${GuestLocalBackupFileManager.getRelativeFilePath()}")
            .build()
    }

    private fun onResult(error: MSDKError) {
        activityCompat.finish(
            ActivityResult(
                RESULT_CANCELED,
                Intent().putExtra(RESULT_ERROR, error)
            )
        )
    }

    companion object {

        private const val RESULT_ERROR = "RESULT_ERROR"

        /**
         * The error extra exists only when onResult set it. The typed getSerializableExtra is used
         * from Android 13 and the untyped one before. The mapped value is the picked Uri, which
         * can be null.
         */
        fun request(activity: Activity, callback: Callback<Uri?>) {
            val intent = Intent(activity, FindBackGuestProxyActivity::class.java)
            ActivityCompat.registerForActivityResult(activity, intent) {
                callback.onResult(
                    it.mapToResult(
                        it.data?.run {
                            if (BuildEnv.Version.isAndroid13orAbove()) {
                                getSerializableExtra(RESULT_ERROR, MSDKError::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                getSerializableExtra(RESULT_ERROR) as? MSDKError
                            }
                        }
                    ).map { _ -> it.data?.data }
                )
            }
        }
    }
}
