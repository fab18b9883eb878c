/*
 * Retrofit asks this factory about each service method. The factory claims only Call<Unit> return
 * types and wraps the call in SuppressedCall, which turns any non-2xx response into a success for
 * both execute and enqueue. Network failures still throw or reach onFailure.
 */
package com.ixtefen.sdk.android.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Calls whose result is Unit (reports whose answer nobody reads) end normally on an HTTP error
 * status instead of throwing HttpException. Calls that return a body or a Response keep
 * Retrofit's own handling.
 */
internal class SuppressHttpErrorCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its next factory. A raw Call with no type argument is
        // skipped.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, returnType)
        // getParameterUpperBound reduces Call<? extends Unit> to Unit, so the wildcard form
        // matches too.
        if (bodyType != Unit::class.java) return null
        return object : CallAdapter<Unit, Call<Unit>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Unit>): Call<Unit> = SuppressedCall(call)
        }
    }

    private class SuppressedCall(private val delegate: Call<Unit>) : Call<Unit> {
        /**
         * For example, a 404 becomes Response.success(Unit), with code 200, and its error body is
         * dropped.
         */
        private fun suppress(response: Response<Unit>): Response<Unit> =
            if (response.isSuccessful) response else Response.success(Unit)

        override fun execute(): Response<Unit> = suppress(delegate.execute())

        override fun enqueue(callback: Callback<Unit>) {
            delegate.enqueue(object : Callback<Unit> {
                // The callback is handed the wrapper, not the delegate, so a clone it makes keeps
                // the suppression.
                override fun onResponse(call: Call<Unit>, response: Response<Unit>) =
                    callback.onResponse(this@SuppressedCall, suppress(response))

                override fun onFailure(call: Call<Unit>, t: Throwable) = callback.onFailure(this@SuppressedCall, t)
            })
        }

        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        /**
         * A clone is wrapped again, so a retried call also suppresses errors.
         */
        override fun clone(): Call<Unit> = SuppressedCall(delegate.clone())
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
