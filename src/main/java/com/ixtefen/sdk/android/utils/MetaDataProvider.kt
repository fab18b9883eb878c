/*
 * Reads SDK and third-party identifiers from the manifest meta-data bundle given by
 * PackageManagerUtils, re-reading it on each access through two private helpers. By default these
 * helpers treat an entry as required and throw IllegalStateException through check when it is
 * missing or invalid. The app key is the one value that a non-empty MSDK.configs setting can
 * override.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.toIntOrElse

internal object MetaDataProvider {

  private const val MSDK_APPLICATION_ID = "com.ixtefen.sdk.applicationId"
  private const val MSDK_APPLICATION_KEY = "com.ixtefen.sdk.applicationKey"
  private const val MSDK_VARIANT_PROPERTY = "com.ixtefen.sdk.applicationVariant"
  private const val MSDK_CHANNEL_SOURCE = "com.ixtefen.sdk.ApplicationSourceId"
  private const val MSDK_PAYMENT_PLATFORM_ID = "com.ixtefen.sdk.payment.platformId"
  private const val MSDK_PUSH_APP_KEY = "com.ixtefen.sdk.push.APP_KEY"

  private const val FACEBOOK_APPLICATION_ID = "com.facebook.sdk.ApplicationId"
  private const val TWITTER_KEY = "com.ixtefen.sdk.twitter.key"
  private const val TWITTER_SECRET = "com.ixtefen.sdk.twitter.secret"

  private const val GOOGLE_CLIENT_ID = "com.ixtefen.sdk.google_client_id"
  private const val HUAWEI_APP_ID = "com.huawei.hms.client.appid"

  private const val LINE_CHANNEL_ID = "com.ixtefen.sdk.line.channelId"
  private const val GOOGLE_PLAY_GAMES_APP_ID = "com.google.android.gms.games.APP_ID"
  private const val GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID = "com.ixtefen.sdk.gms.games.OAUTH_CLIENT_ID"
  private const val TIKTOK_CLIENT_KEY = "com.ixtefen.sdk.tiktok_client_key"

  const val INVALID_APPLICATION_ID = -1

  /**
   * Passes INVALID_APPLICATION_ID to toIntOrElse as its fallback; a missing id has already thrown
   * inside appId.
   */
  val appIdInt: Int
    get() = appId.toIntOrElse(INVALID_APPLICATION_ID)

  val channelSource: Int
    get() = getIntegerMetadata(MSDK_CHANNEL_SOURCE, 2)

  val appVariant: String
    get() = getStringMetadata(MSDK_VARIANT_PROPERTY, false)

  val pushAppKey: String
    get() = getStringMetadata(MSDK_PUSH_APP_KEY)

  val googleClientId: String
    get() = getStringMetadata(GOOGLE_CLIENT_ID)

  val huaweiAppId: String
    get() = getStringMetadata(HUAWEI_APP_ID)

  val twitterKey: String
    get() = getStringMetadata(TWITTER_KEY)

  val twitterSecret: String
    get() = getStringMetadata(TWITTER_SECRET)

  val lineChannelId: String
    get() = getIntegerMetadata(LINE_CHANNEL_ID).toString()

  val paymentPlatformId: Int
    get() = getIntegerMetadata(MSDK_PAYMENT_PLATFORM_ID)

  val facebookAppId: String
    get() = getStringMetadata(FACEBOOK_APPLICATION_ID)

  @Suppress("UNUSED")
  val googlePlayGamesClientId: String
    get() = getStringMetadata(GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID)

  val tiktokClientKey: String
    get() = getStringMetadata(TIKTOK_CLIENT_KEY)

  @Suppress("UNUSED")
  fun hasGooglePlayGameAppId(): Boolean {
    val playAppId = getStringMetadata(GOOGLE_PLAY_GAMES_APP_ID, false)
    return playAppId.isNotEmpty()
  }

  val appId: String
    get() = getIntegerMetadata(MSDK_APPLICATION_ID).toString()

  /**
   * A non-empty appKey in MSDK.configs wins; otherwise the manifest value is used, and with
   * isRequired false a missing key gives an empty string instead of throwing.
   */
  fun getAppKey(isRequired: Boolean = true): String {
    val inputConfig = MSDK.configs.appKey
    return if (inputConfig.isEmpty()) {
      getStringMetadata(MSDK_APPLICATION_KEY, isRequired)
    } else {
      inputConfig
    }
  }

  private fun checkMetadata(condition: Boolean, metaDataName: String) = check(condition) {
    """
      Forget add <meta-data android:name="$metaDataName" android:value="xxx"/> in your AndroidManifest?
      """.trimIndent()
  }

  /**
   * A missing key returns defVal, so with the default -1 and isRequired it throws; any negative
   * value is rejected, while 0 passes.
   */
  private fun getIntegerMetadata(name: String, defVal: Int = -1, isRequired: Boolean = true): Int {
    val value = PackageManagerUtils.metaDataBundle.getInt(name, defVal)

    if (isRequired) {
      checkMetadata(value >= 0, name)
    }

    return value
  }

  private fun getStringMetadata(name: String, isRequired: Boolean = true): String {
    // A missing key becomes an empty string, which the required check rejects.
    val value = PackageManagerUtils.metaDataBundle.getString(name).orEmpty()

    if (isRequired) {
      checkMetadata(value.isNotEmpty(), name)
    }
    return value
  }
}
