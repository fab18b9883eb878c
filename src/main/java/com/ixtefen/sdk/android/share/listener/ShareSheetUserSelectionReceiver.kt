/*
 * Receives the chooser's broadcast naming the app the user picked in a share sheet, and passes its
 * package and class names on as a local broadcast for in-process listeners.
 */
package com.ixtefen.sdk.android.share.listener

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.exts.sendLocalBroadcast

internal class ShareSheetUserSelectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The chosen-component extra only exists from Android 5.1, so older versions are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return

        val componentName = if (BuildEnv.Version.isAndroid13orAbove()) {
            intent.getParcelableExtra(
                Intent.EXTRA_CHOSEN_COMPONENT,
                ComponentName::class.java
            )
        } else {
            @Suppress("DEPRECATION") val compName =
                intent.getParcelableExtra<Parcelable?>(Intent.EXTRA_CHOSEN_COMPONENT)
            // Older APIs return an untyped Parcelable, so anything other than a ComponentName is
            // treated as absent.
            if (compName !is ComponentName) null else compName
        }
        // Relay the component picked in the share sheet as a local broadcast
        componentName?.let {
            val packageName = it.packageName ?: return
            val className = it.className

            // The extra key constant is reused as the action, so local listeners must filter on
            // that same string.
            val localIntent = Intent(Intent.EXTRA_CHOSEN_COMPONENT)
            localIntent.putExtra("extra_package_name", packageName)
            localIntent.putExtra("extra_class_name", className)
            context.sendLocalBroadcast(localIntent)
        }
    }
}
