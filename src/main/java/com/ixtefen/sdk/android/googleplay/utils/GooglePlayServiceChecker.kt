/*
 * Reports whether Google Play services can be reached without a compile-time dependency on them,
 * by looking up GoogleApiAvailability through reflection once, when the object is first used. The
 * init block picks one of two private proxies, and every getServiceState call is forwarded to it.
 * ActiveProxy asks the live instance for its connection code, wraps the code in a ConnectionResult
 * and reads isSuccess. InActiveProxy, used when no instance could be obtained, answers only from
 * the caller's isAvailable flag.
 */
package com.ixtefen.sdk.android.googleplay.utils

import android.content.Context
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingErrorBlocking
import com.ixtefen.sdk.android.utils.ReflectUtils

@JacocoExcludeGenerated
@Suppress("SwallowedException")
/**
 * Get service is available or not
 */
internal object GooglePlayServiceChecker : GooglePlayServiceAvailability {
    /**
     * Set once in init and never reassigned, so which proxy answers is decided for the object's
     * whole lifetime.
     */
    private val proxy: GooglePlayServiceAvailability

    init {
        // A null instance, or a result that is not Result.Success, both end up as InActiveProxy.
        val result = runCatchingErrorBlocking {
            val instance = ReflectUtils.callStaticMethod<Any?>(
                ReflectUtils.getClass(GOOGLE_API_AVAILABILITY_CLASS_NAME),
                GET_INSTANCE_METHOD_NAME
            )
            when (instance) {
                null -> InActiveProxy()
                else -> ActiveProxy(instance)
            }
        }
        proxy = (result as? Result.Success)?.data ?: InActiveProxy()
    }

    override fun getServiceState(
        isAvailable: Boolean
    ): Result<String> {
        return proxy.getServiceState(isAvailable)
    }

    private const val GOOGLE_API_AVAILABILITY_CLASS_NAME = "com.google.android.gms.common.GoogleApiAvailability"
    private const val CONNECTION_RESULT_CLASS_NAME = "com.google.android.gms.common.ConnectionResult"

    private const val GET_INSTANCE_METHOD_NAME = "getInstance"

    private const val IS_AVAILABLE_METHOD_NAME = "isGooglePlayServicesAvailable"

    private const val IS_SUCCESS_METHOD_NAME = "isSuccess"

    private class ActiveProxy(
        private val googleApiAvailabilityInstance: Any,
    ) : GooglePlayServiceAvailability {

        override fun getServiceState(
            isAvailable: Boolean
        ): Result<String> {
            // Get google play service state
            val successResult = runCatchingErrorBlocking {
                // MSDK.application is passed as the Context argument; a null return code skips the
                // ConnectionResult step and yields null.
                when (val state =
                    ReflectUtils.callMethod(
                        googleApiAvailabilityInstance,
                        methodName = IS_AVAILABLE_METHOD_NAME,
                        params = mapOf(Context::class.java to MSDK.application),
                    ) as Int?) {
                    // Null here makes the conversion below defer to InActiveProxy, so the caller's
                    // isAvailable flag decides the answer.
                    null -> null
                    else -> {
                        val connectionResultInstance =
                            ReflectUtils.newInstance(
                                ReflectUtils.getClass(CONNECTION_RESULT_CLASS_NAME),
                                mapOf(Int::class.java to state)
                            )
                        @Suppress("NON_NULL_ASSERTED_CALL")
                        ReflectUtils.callMethod(
                            connectionResultInstance!!,
                            methodName = IS_SUCCESS_METHOD_NAME,
                        ) as Boolean?
                    }
                }
            }

            // Convert result to error
            return when (val state = if (successResult is Result.Success) successResult.data else false) {
                // A failed reflective call maps to false rather than null, so it produces the
                // unavailable Failure below; only a null code or a null isSuccess reaches this
                // fallback.
                null -> InActiveProxy().getServiceState(isAvailable)
                else -> when (state) {
                    // Example: isSuccess true gives Result.SUCCESS, and false gives an
                    // UNSUPPORTED_OPERATION failure.
                    true -> Result.SUCCESS
                    else -> Result.Failure(
                        CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Google Play Service is unavailable")
                    )
                }
            }
        }
    }

    private class InActiveProxy : GooglePlayServiceAvailability {
        override fun getServiceState(
            isAvailable: Boolean
        ): Result<String> {
            // isAvailable defaults to false in the interface, so a caller that passes nothing gets
            // the "Class Not Found" failure.
            return when (isAvailable) {
                true -> Result.SUCCESS
                else -> Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Class Not Found")
                )
            }
        }
    }
}
