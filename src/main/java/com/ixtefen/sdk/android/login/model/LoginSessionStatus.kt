package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * A new session starts at TOKEN_AVAILABLE when given a cached token, otherwise at CREATED.
 */
@JacocoExcludeGenerated
enum class LoginSessionStatus {

    /**
     * Creation status of the session
     */
    CREATED,

    /**
     * To open or refresh the OpenSDK session
     */
    OPENING,

    /**
     * Success to getting the accessToken(openId)
     */
    TOKEN_AVAILABLE,

    /**
     * To close(expired/logout) of the OpenSDK session
     */
    CLOSED,

    /**
     * Failure session by closed from OpenSDK API
     */
    CLOSED_WITH_ERROR,

    /**
     * Failure session when inspection the login message
     */
    INSPECTION_WITH_ERROR
}
