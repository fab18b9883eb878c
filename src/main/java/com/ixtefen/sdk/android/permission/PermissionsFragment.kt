/*
 * Runs a single runtime permission request from a headless fragment and reports the outcome to a
 * Kotlin callback. The companion's request puts the PermissionRequest into the fragment arguments,
 * sets the callback and attaches the fragment to the activity. onCreate reads the request back and
 * either waits for the system result or reports at once. onRequestPermissionsResult turns the
 * paired arrays into PermissionResult objects, invokes the callback and removes the fragment with
 * finish.
 */
package com.ixtefen.sdk.android.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Parcelable
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.addFragment
import com.ixtefen.sdk.android.exts.finish

@JacocoExcludeGenerated
internal class PermissionsFragment : Fragment() {

    companion object {
        /**
         * This code is passed to requestPermissions and checked again on the result, so results
         * that carry any other code are ignored.
         */
        private const val REQUEST_PERMISSION_CODE = 100

        private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"

        fun request(
            activity: Activity,
            request: PermissionRequest,
            callback: (List<PermissionResult>) -> Unit
        ) {
            val fragment = PermissionsFragment()
            Bundle().apply {
                putParcelable(EXTRA_PERMISSIONS, request)
            }.also {
                fragment.arguments = it
            }

            // The callback is set on the instance rather than in the Bundle because a lambda
            // cannot be stored in the arguments, so it lives only as long as this instance.
            fragment.callback = callback
            activity.addFragment(fragment)
        }
    }

    private var callback: ((List<PermissionResult>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep this instance, and with it the callback and pending request, across configuration
        // changes.
        retainInstance = true
        // API 33 added the typed getParcelable overload. Older versions use the untyped getter
        // with a safe cast, so a value of the wrong type gives null.
        val request: PermissionRequest? = arguments?.let { bundle ->
            if (BuildEnv.Version.isAndroid13orAbove()) {
                bundle.getParcelable(
                    EXTRA_PERMISSIONS,
                    PermissionRequest::class.java
                )
            } else {
                bundle.getParcelable<Parcelable>(EXTRA_PERMISSIONS) as? PermissionRequest
            }
        }

        if (request != null) {
            val result = PermissionUtils.requestPermissions(
                this,
                request,
                REQUEST_PERMISSION_CODE
            )
            // Wait for the system callback while some permissions are still pending
            if (result.any { !it.isGranted }) {
                return
            }
            // When nothing is pending, this rebuilds the system callback from the result so both
            // cases take one path, e.g. two granted permissions a and b become names [a, b] and
            // codes [GRANTED, GRANTED].
            onRequestPermissionsResult(
                REQUEST_PERMISSION_CODE,
                result.map { it.name }.toTypedArray(),
                result.map { if (it.isGranted) PERMISSION_GRANTED else PERMISSION_DENIED }
                    .toIntArray()
            )
        } else {
            // A missing or unreadable request still reports, with an empty list, and the fragment
            // finishes.
            onRequestPermissionsResult(REQUEST_PERMISSION_CODE, emptyArray(), intArrayOf())
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // permissions and grantResults are parallel arrays paired by index i, so grantResults
            // must be at least as long as permissions.
            val results = permissions.mapIndexed { i, s ->
                PermissionResult(
                    name = s,
                    permissionGrantResult = grantResults[i],
                )
            }
            callback?.invoke(results)
            finish()
        }
    }
}
