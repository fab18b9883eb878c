/*
 * Shared base for handlers that send content through the Android share chooser and learn which
 * target the user picked. A subclass builds its send intent, wraps it with createChooser and
 * launches it, and calls registerUserSelectionReceiver only after a successful launch. On API 22
 * and up, the chooser fires a PendingIntent broadcast when a target is chosen; the local receiver
 * registered here stores the package and class name of that choice, then unregisters. The
 * chooser's activity result reports success and also removes the receiver, so whichever comes
 * first cleans up.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Build

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.annotation.RequiresApi

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.registerLocalBroadcast
import com.ixtefen.sdk.android.exts.toMutable
import com.ixtefen.sdk.android.exts.unregisterLocalBroadcast
import com.ixtefen.sdk.android.model.PendingIntentFlag
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.listener.ShareSheetUserSelectionReceiver
import com.ixtefen.sdk.android.share.model.ShareContent

/**
 * Abstract content handler of system share components
 */
abstract class AbsShareSheetContentHandler<T : ShareContent>(activity: Activity) :
    ShareContentHandler<T>(activity),
    ActivityResultCallback<ActivityResult> {
    /**
     * Filled from the selection broadcast; empty until a target is chosen or if the extra is
     * missing.
     */
    private var chosenPkgName = ""
    private var chosenPageName = ""
    /**
     * Non-null only while a receiver is registered; unregistering resets it, so a second call does
     * nothing.
     */
    private var shareSheetSelectionReceiver: BroadcastReceiver? = null

    @RequiresApi(value = 22)
    private fun createIntentSender(): IntentSender {
        // Set up an explicit intent for a BroadcastReceiver.
        val shareSheetUserSelection = Intent(
            MSDK.application,
            ShareSheetUserSelectionReceiver::class.java,
        )
        // Request code 0 with the same explicit intent yields the same PendingIntent on each call,
        // with the update-current flag applied.
        val pendingIntent = PendingIntent.getBroadcast(
            MSDK.application,
            0,
            shareSheetUserSelection,
            PendingIntentFlag.UPDATE_CURRENT.toMutable(),
        )
        return pendingIntent.intentSender
    }

    protected fun createChooser(shareIntent: Intent): Intent {
        val shareTitle = MSDK.application.getString(R.string.share_sheet_title)
        // The createChooser overload that takes an IntentSender exists only from API 22, so older
        // devices get a plain chooser and no selection broadcast.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On platforms running Android 5.1 or newer,a broadcast is
            // sent when the user makes a selection from ACTION_SEND.
            val intentSender = createIntentSender()
            Intent.createChooser(shareIntent, shareTitle, intentSender)
        } else {
            Intent.createChooser(shareIntent, shareTitle)
        }
    }

    protected fun registerUserSelectionReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == ACTION_BROADCAST) {
                    chosenPkgName = intent.getStringExtra(KEY_BROADCAST_EXTRA_PKG_NAME).orEmpty()
                    chosenPageName =
                        intent.getStringExtra(KEY_BROADCAST_EXTRA_LANDING_PAGE).orEmpty()
                    unregisterUserSelectionReceiver()
                }
            }
        }
        val intentFilter = IntentFilter(ACTION_BROADCAST)

        MSDK.application.registerLocalBroadcast(
            receiver,
            intentFilter,
        )
        shareSheetSelectionReceiver = receiver
    }

    private fun unregisterUserSelectionReceiver() {
        shareSheetSelectionReceiver?.let {
            MSDK.application.unregisterLocalBroadcast(
                it,
            )
        } ?: return
        shareSheetSelectionReceiver = null
    }

    /**
     * Reports success whatever the result code, then drops the selection receiver if it is still
     * registered.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(Result.SUCCESS)
        unregisterUserSelectionReceiver()
    }

    companion object {
        const val ACTION_BROADCAST = "android.intent.extra.CHOSEN_COMPONENT"

        /**
         * @see [Intent.EXTRA_CHOSEN_COMPONENT]
         */
        const val KEY_BROADCAST_EXTRA_PKG_NAME = "extra_package_name"

        /**
         * @see [Intent.EXTRA_CHOSEN_COMPONENT]
         */
        const val KEY_BROADCAST_EXTRA_LANDING_PAGE = "extra_class_name"
    }
}
