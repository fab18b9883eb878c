package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.flatFailure
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.permission.PermissionRequest
import com.ixtefen.sdk.android.permission.PermissionResult
import com.ixtefen.sdk.android.permission.PermissionsFragment
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns a key of the current activity in the format `ClassName:HashCode`.
 *
 * @receiver [Activity] The activity whose key is to be retrieved.
 * @return [String] A string format of `activityName:hashCode`.
 */
fun Activity.getKey(): String = "${this::class.simpleName ?: ""}:${hashCode()}"

/**
 * Returns the simple name of the current activity.
 *
 * @receiver [Activity] The activity whose name is to be retrieved.
 * @return [String] The simple name of the activity class, or an empty string if not available.
 */
fun Activity.getName(): String = this::class.simpleName ?: ""

/**
 * Launches the intent if it can be handled.
 *
 * @param intent The intent to start the next activity.
 * @return A success result when the intent can be handled. Otherwise, a failure result with [PlatformError.CANNOT_START_ACTIVITY].
 */
fun ActivityResultLauncher<Intent>.launchSafely(intent: Intent): Result<String> =
    if (PackageManagerUtils.isIntentValid(intent)) {
        // The launch happens only after the intent passes the check. Otherwise a failure is
        // returned and nothing is started.
        launch(intent)
        Result.SUCCESS
    } else Result.Failure(PlatformError.CANNOT_START_ACTIVITY)

/**
 * Adds a callback to be invoked when the back button is pressed.
 *
 * @param enabled Initial enabled value for this callback.
 * @param block The action to invoke when the back button is pressed.
 * @return The [OnBackPressedCallback] instance.
 */
inline fun OnBackPressedDispatcherOwner.onBackPressed(
    enabled: Boolean = true,
    crossinline block: OnBackPressedCallback.() -> Unit,
): OnBackPressedCallback = object : OnBackPressedCallback(enabled) {
    // The callback is passed to block so it can disable or remove itself and let back presses fall
    // through. It is registered with this owner's lifecycle, so the dispatcher drops it when that
    // lifecycle is destroyed.
    override fun handleOnBackPressed() = block(this)
}.also { onBackPressedDispatcher.addCallback(this, it) }


/**
 * React to [onActivityDestroyed] lifecycle event.
 *
 * @param block The action to invoke when [onActivityDestroyed] event of the activity.
 */
inline fun Activity.whenDestroy(crossinline block: () -> Unit): ActivityLifecycleCompat.ActivityLifecycleRegister =
    ActivityLifecycleCompat.observeActivityLifecycle(this, object : Application.ActivityLifecycleCallbacks by noOpDelegate() {
        // All other lifecycle events go to the no-op delegate. The activity argument is ignored
        // here.
        override fun onActivityDestroyed(activity: Activity): Unit = block()
    })

/**
 * Registers a callback to handle the result of an [Activity] startup.
 *
 * @param callback The callback to be invoked when the activity over. See [ActivityResultCaller.registerForActivityResult].
 */
fun ActivityResultCaller.registerForActivityResult(callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), callback)

/**
 * Registers a callback to handle the result of an permission granting prompt.
 *
 * @param callback The callback to be invoked when the granting prompt over. See [ActivityResultCaller.registerForActivityResult].
 */
fun ActivityResultCaller.registerForPermission(callback: ActivityResultCallback<Boolean>): ActivityResultLauncher<String> =
    registerForActivityResult(ActivityResultContracts.RequestPermission(), callback)

/**
 * Registers a callback to handle the result of an permissions granting prompt.
 *
 * @param callback The callback to be invoked when the granting prompt over. See [ActivityResultCaller.registerForActivityResult].
 */
fun ActivityResultCaller.registerForPermissions(callback: ActivityResultCallback<Map<String, Boolean>>): ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), callback)

/**
 * Requests the permissions.
 *
 * @param permissions The permissions that are requested.
 * @param rationaleStringRes The text shown before asking again for a permission the user denied.
 * @param callback The callback to receive the result of the permissions request.
 */
fun Activity.requestForPermissions(
    permissions: Array<String>,
    @StringRes rationaleStringRes: Int = Resources.ID_NULL,
    callback: (List<PermissionResult>) -> Unit,
): Unit = PermissionsFragment.request(this, PermissionRequest(permissions, rationaleStringRes), callback)

/**
 * Opens [url] in an app that can view it, such as a browser.
 *
 * @return A success result when an app was started, otherwise [PlatformError.CANNOT_START_ACTIVITY].
 */
fun Activity.openExternalBrowser(url: String, flags: Int = 0): Result<String> =
    if (startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags))) Result.SUCCESS
    else Result.Failure(PlatformError.CANNOT_START_ACTIVITY)

/**
 * Starts [intent] and waits for the started activity to finish.
 *
 * @return A success result when it finishes with RESULT_OK; see [mapToResult]. An activity that is
 * not a [ComponentActivity] cannot receive results: the result then only tells whether it started.
 */
suspend fun Activity.startActivityWithResult(intent: Intent): Result<String> {
    val caller = this as? ComponentActivity
        ?: return if (startActivitySafely(intent)) Result.SUCCESS else Result.Failure(PlatformError.CANNOT_START_ACTIVITY)
    return suspendCancellableCoroutine { continuation ->
        val launcher = ActivityResultCallerCompat(caller).registerForActivityResult {
            continuation.safeResume(it.mapToResult())
        }
        launcher.launchSafely(intent).flatFailure {
            launcher.unregister()
            continuation.safeResume(Result.Failure(it))
        }
    }
}

/**
 * Adds a [Fragment] with an optional [tag].
 */
fun Activity.addFragment(fragment: Fragment, tag: String? = null) {
    // The framework fragment is added without a container, identified only by tag. Allowing state
    // loss avoids a throw after state is saved, but the add can then be lost on restore.
    fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
}

/**
 * Adds a [androidx.fragment.app.Fragment] with an optional [tag].
 */
fun FragmentActivity.addFragment(fragment: androidx.fragment.app.Fragment, tag: String? = null) {
    // Unlike the framework variant, a plain commit throws if the activity has already saved its
    // state. The fragment is not attached yet when this returns.
    supportFragmentManager.beginTransaction().add(fragment, tag).commit()
}

/**
 * Replaces the content of the view with [containerId] with a [Fragment].
 * If [tag] is set, it is applied as well.
 */
fun FragmentActivity.showFragment(
    fragment: androidx.fragment.app.Fragment,
    @IdRes containerId: Int = android.R.id.content,
    tag: String? = null,
) {
    // Removes whatever fragments are already in containerId. By default that is the activity's
    // content root. The transaction is not added to the back stack, so back does not undo it.
    supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
}

/**
 * Safely casts the activity to a specific type [T].
 * Returns a failure result if the cast fails.
 *
 * @receiver [Activity] The activity to be cast.
 * @return [Result] containing the casted activity or a failure if casting is unsupported.
 */
internal inline fun <reified T : Activity> Activity.asActivity(): Result<T> =
    if (this !is T) {
        // A class without a simple name, such as an anonymous one, appears as "null" in this
        // message.
        val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
            "The activity ${this::class.simpleName} must be inherited from ${T::class.simpleName}",
        )
        Result.Failure(error)
    } else Result.Success(this)
