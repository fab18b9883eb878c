/*
 * Helpers for both androidx and platform fragments. They remove a fragment from its manager and
 * read the orientation. They start activities only after PackageManagerUtils accepts the intent,
 * and they add a one-shot back-press hook.
 */
package com.ixtefen.sdk.android.exts

import android.content.Intent
import android.content.res.Configuration

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.ixtefen.sdk.android.utils.PackageManagerUtils

fun Fragment.finish() {
    // A fragment that is not added has no manager to remove it from, and asking for
    // parentFragmentManager would then throw.
    if (!isAdded) {
        return
    }

    // commitAllowingStateLoss lets the removal run even after state is saved. The cost is that the
    // removal may be lost when the activity is restored.
    parentFragmentManager.beginTransaction()
        .remove(this)
        .commitAllowingStateLoss()
}

val Fragment.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val android.app.Fragment.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun android.app.Fragment.startActivitySafely(intent: Intent): Boolean {
    // Returns false without starting anything when the intent is rejected, so the caller can react
    // to the result.
    return if (!PackageManagerUtils.isIntentValid(intent)) {
        false
    } else {
        startActivity(intent)
        true
    }
}

fun android.app.Fragment.startActivityForResultSafely(intent: Intent, requestCode: Int): Boolean {
    return if (!PackageManagerUtils.isIntentValid(intent)) {
        false
    } else {
        startActivityForResult(intent, requestCode)
        true
    }
}

fun Fragment.onBackPressed(block: (OnBackPressedCallback) -> Unit) {
    // block runs on the first back press. The callback then disables itself and replays the press,
    // so the next handler or the default behaviour handles it. Disabling first keeps the replay
    // from re-entering this callback.
    val activity = requireActivity()
    activity.onBackPressed {
        block(this)
        isEnabled = false
        activity.onBackPressed()
    }
}

fun Fragment.startActivitySafely(intent: Intent): Boolean {
    return if (!PackageManagerUtils.isIntentValid(intent)) {
        false
    } else {
        startActivity(intent)
        true
    }
}

fun android.app.Fragment.finish() {
    if (!isAdded) {
        return
    }

    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}
