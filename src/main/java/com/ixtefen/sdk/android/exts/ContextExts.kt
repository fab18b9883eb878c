package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtefen.sdk.android.security.CryptoSharedPreference
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import java.io.File

/**
 * Preferences kept encrypted where the device allows it (see [CryptoSharedPreference]).
 */
fun Context.getCryptoSharedPreferences(name: String): SharedPreferences =
    CryptoSharedPreference(this, name).getSharedPreferences()

/**
 * The SDK's own folder in the app cache, shared through the SDK's FileProvider.
 */
fun getMSDKCacheDir(context: Context): File = File(context.cacheDir, "msdk")

/**
 * Starts [intent] when some activity can handle it; a non-activity context starts a new task.
 */
fun Context.startActivitySafely(intent: Intent): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) return false
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    return true
}

fun Context.registerLocalBroadcast(receiver: BroadcastReceiver, filter: IntentFilter) =
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

fun Context.unregisterLocalBroadcast(receiver: BroadcastReceiver) =
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)

fun Context.sendLocalBroadcast(intent: Intent): Boolean =
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
