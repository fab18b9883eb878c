/*
 * Builds Retrofit instances for API hosts and caches them in two maps, one plain and one whose
 * clients sign requests through AuthorizationInterceptor. Keys are the host's current base URL
 * rather than the type, so types sharing a URL share an instance and a changed URL gets a fresh
 * one.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.GsonFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    private val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.gson)
    private val suppressHttpErrorFactory = SuppressHttpErrorCallAdapterFactory()

    private val retrofits = ConcurrentHashMap<String, Retrofit>()
    private val signatureRetrofits = ConcurrentHashMap<String, Retrofit>()

    fun getRetrofit(type: ApiHostType) = retrofits.getOrPut(type) {
        createRetrofit(type)
    }

    fun getSignatureRetrofit(type: ApiHostType) = signatureRetrofits.getOrPut(type) {
        createSignatureRetrofit(type, FormUrlEncodedSignatureProvider())
    }

    @JacocoExcludeGenerated
    fun createRetrofit(type: ApiHostType, vararg interceptors: Interceptor): Retrofit = Retrofit.Builder()
        .baseUrl(ApiHostManager.getHost(type).baseUrl())
        .client(HttpClientManager.buildClient(*interceptors).build())
        .addConverterFactory(gsonConverterFactory)
        .addCallAdapterFactory(suppressHttpErrorFactory)
        .build()

    @JacocoExcludeGenerated
    fun createSignatureRetrofit(type: ApiHostType, signatureProvider: SignatureProvider) =
        createRetrofit(type, AuthorizationInterceptor(signatureProvider))

    /**
     * If two threads miss at once, both build; putIfAbsent keeps the first stored instance, and
     * the other caller returns that one and drops its own.
     */
    private fun ConcurrentMap<String, Retrofit>.getOrPut(type: ApiHostType, block: () -> Retrofit): Retrofit {
        return ApiHostManager.getHost(type).baseUrl().let { key ->
            get(key) ?: block().let { created ->
                putIfAbsent(key, created) ?: created
            }
        }
    }
}
