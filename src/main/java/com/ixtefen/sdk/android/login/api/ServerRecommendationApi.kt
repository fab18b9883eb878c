/*
 * Asks the server which server to recommend for a logged-in user, through a signed Retrofit client
 * on the common host. The companion function maps an AuthToken and Locale onto the form fields,
 * runs the POST, unwraps the response and returns either the body or the failure as a Result
 * through runCatchingError.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.RecommendedServerResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.Locale

internal interface ServerRecommendationApi {
    /**
     * Form-encoded POST; the last three fields default to MetaDataProvider values and a fixed
     * client_type of "2", which the companion call leaves in place.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/info/server/recommendation")
    suspend fun getRecommendedServer(
        @Field("platform") platform: String,
        @Field("uid") uid: String?,
        @Field("access_token") token: String,
        @Field("locale") locale: String,
        @Field("open_id") openId: String,
        // Overridable params!
        @Field("app_id") appId: String = MetaDataProvider.appId,
        @Field("client_type") clientType: String = "2",
        @Field("source") source: String = MetaDataProvider.channelSource.toString(),
    ): Response<RecommendedServerResponse>

    companion object {
        // A getter, so each access calls RetrofitFactory and create again instead of storing the
        // service.
        private val commonRetrofit: ServerRecommendationApi
            get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON)
                .create(ServerRecommendationApi::class.java)

        suspend fun getRecommendedServer(
            token: AuthToken,
            uid: String?,
            locale: Locale,
        ): Result<RecommendedServerResponse> {
            return runCatchingError {
                // A missing openId is sent as an empty string, while a null uid stays null, so
                // Retrofit omits that field from the form.
                commonRetrofit.getRecommendedServer(
                    platform = token.originalPlatform.toString(),
                    uid = uid,
                    token = token.accessToken,
                    locale = LocaleUtils.convertToString(locale),
                    openId = token.openId ?: "",
                ).unwrap()
            }
        }
    }
}
