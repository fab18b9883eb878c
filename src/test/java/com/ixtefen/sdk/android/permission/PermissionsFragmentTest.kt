/*
 * Checks the requestForPermissions extension under Robolectric. Permissions the app already holds
 * come back as granted without asking. A permission flagged for rationale first shows an
 * AlertDialog with the rationale text. After its positive button, an activity is started for
 * result, and its answer comes back through the callback. Each test builds a bare Activity, stores
 * the callback's PermissionResult list in a local, and polls the main thread with awaitMain until
 * the list is set.
 */
package com.ixtefen.sdk.android.permission

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.exts.requestForPermissions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionsFragmentTest {

    @Test
    fun grantedPermissionsAreAnsweredWithoutAsking() {
        val app = SdkStart.start()
        // Both permissions are granted before the request, so each must come back as granted.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var results: List<PermissionResult>? = null

        activity.requestForPermissions(arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), R.string.recover_guest_permission_rationale) {
            results = it
        }
        // The callback may run on a later main-thread turn, so the test polls rather than reading
        // results at once.
        awaitMain { results != null }

        // One PermissionResult per requested name, in the order of the requested array.
        assertEquals(listOf(PermissionResult(WRITE_EXTERNAL_STORAGE, true), PermissionResult(READ_EXTERNAL_STORAGE, true)), results)
    }

    @Test
    fun deniedPermissionIsAskedAfterTheRationaleAndTheAnswerComesBack() {
        val app = SdkStart.start()
        // The permission is not granted, and shouldShowRequestPermissionRationale returns true for
        // it; that is what brings up the rationale dialog before the system request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var results: List<PermissionResult>? = null

        activity.requestForPermissions(arrayOf(READ_EXTERNAL_STORAGE), R.string.recover_guest_permission_rationale) { results = it }
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog shows the string resolved from the resource id passed to
        // requestForPermissions.
        assertEquals(app.getString(R.string.recover_guest_permission_rationale), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        var asked: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the entry it returns, so also{} keeps it in asked
        // from inside the polling lambda.
        awaitMain { shadowOf(activity).nextStartedActivityForResult?.also { asked = it } != null }
        // Replies in the platform's permission-result form: names under
        // EXTRA_REQUEST_PERMISSIONS_NAMES and grant codes under the results extra.
        // PERMISSION_DENIED here must turn into granted = false.
        shadowOf(activity).receiveResult(
            asked!!.intent, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(READ_EXTERNAL_STORAGE))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED))
        )
        awaitMain { results != null }

        assertEquals(listOf(PermissionResult(READ_EXTERNAL_STORAGE, false)), results)
        // After answering, the PermissionsFragment must remove itself from the activity's fragment
        // manager.
        awaitMain { activity.fragmentManager.fragments.none { it is PermissionsFragment } }
    }
}
