/*
 * Checks and requests runtime permissions. Each public requestPermissions overload wraps its
 * platform call in a lambda and passes it to the private requestPermissions. That method records
 * the grant state of every name and runs the lambda only if a permission is missing, possibly
 * behind a rationale dialog. It returns the state from before asking, so the user's answer reaches
 * the caller only through its own result callback or launcher.
 */
package com.ixtefen.sdk.android.permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

object PermissionUtils {

    /**
     * Below Android 6 there are no runtime grants, so every name counts as granted without a
     * query.
     */
    fun checkPermissionGranted(context: Context, permissionName: String): Boolean {
        return !BuildEnv.Version.isAndroid6orAbove() ||
                ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * skipCheck defaults to true, which returns true without checking; only an explicit false
     * queries the grant.
     */
    fun checkReadExternalStoragePermission(
        context: Context,
        skipCheck: Boolean = true
    ): Boolean {
        return if (skipCheck) true
        else checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Returns false on Android 10 and above, whatever the grant state.
     */
    fun checkReadPhoneStatePermission(context: Context): Boolean {
        return if (BuildEnv.Version.isAndroid10orAbove()) false
        else checkPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * True when skipCheck is set or on Android 11 and above. For example, skipCheck false on
     * Android 9 queries WRITE_EXTERNAL_STORAGE.
     */
    fun checkWriteExternalStoragePermission(
        context: Context,
        skipCheck: Boolean = true
    ): Boolean {
        return if (checkWriteExternalStorageCompat(skipCheck)) true
        else checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun checkWriteExternalStorageCompat(
        skipCheck: Boolean,
    ): Boolean {
        return when {
            skipCheck -> true
            BuildEnv.Version.isAndroid11orAbove() -> true
            else -> false
        }
    }

    @Suppress("DEPRECATION")
    fun requestPermissions(
        fragment: Fragment,
        request: PermissionRequest,
        requestCode: Int = 0,
    ): List<PermissionResult> {
        // Throws NullPointerException if the fragment is not attached to an activity.
        val activity = fragment.activity!!
        return requestPermissions(activity, request) {
            // Grant state is read from the host activity, but on API 23 and above the request goes
            // through the fragment, so the fragment's own result callback receives the answer.
            if (BuildEnv.Version.isAndroid6orAbove()) {
                /* Can only call on Fragment class on API level 23 and above */
                fragment.requestPermissions(request.names, requestCode)
            } else {
                ActivityCompat.requestPermissions(activity, request.names, requestCode)
            }
        }
    }

    @Suppress("DEPRECATION")
    fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        requestCode: Int = 0,
    ): List<PermissionResult> = requestPermissions(activity, request) {
        ActivityCompat.requestPermissions(activity, request.names, requestCode)
    }

    fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        launcher: ActivityResultLauncher<Array<String>>,
    ): List<PermissionResult> = requestPermissions(activity, request) {
        launcher.launch(request.names.toList().toTypedArray())
    }

    private fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        requestFunction: () -> Unit,
    ): List<PermissionResult> {
        val permissionResultList = request.names.map { name ->
            PermissionResult(
                name,
                checkPermissionGranted(activity, name)
            )
        }
        // When every name is granted, or names is empty, nothing is requested.
        val shouldRequest = permissionResultList.any { !it.isGranted }
        if (shouldRequest) {
            // The dialog needs a rationale resource, the config flag turned on, and the system
            // asking for a rationale on at least one name.
            val showRationaleDialog = request.rationaleRes != Resources.ID_NULL
                    && MSDK.configs.enablePermissionRationaleDialog
                    && permissionResultList.any { shouldShowRationale(activity, it.name) }
            if (showRationaleDialog) {
                showRationaleDialog(activity, request.rationaleRes, requestFunction)
            } else {
                requestFunction()
            }
        }
        // For example, with two names and only the second denied, this returns [true, false] and
        // requests both names, not just the missing one.
        return permissionResultList
    }

    @JacocoExcludeGenerated
    private fun showRationaleDialog(
        activity: Activity?,
        rationaleRes: Int,
        requestFunction: () -> Unit,
    ) {
        // The request runs only from the positive button; cancelling the dialog, such as with the
        // back button, skips it.
        AlertDialog
            .Builder(activity)
            .setMessage(rationaleRes)
            .setPositiveButton(R.string.okay) { dialogInterface, which ->
                dialogInterface.dismiss()
                requestFunction()
            }
            .show()
    }

    @JacocoExcludeGenerated
    private fun shouldShowRationale(activity: Activity, permissionName: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)
    }
}
