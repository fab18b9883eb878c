package com.ixtefen.sdk.android.http

/**
 * Keys for ApiHostManager, where each type maps to at most one host.
 */
enum class ApiHostType {
    /**
     * this is the common host used for apis
     */
    COMMON,

    /**
     * this host is for Auth apis
     */
    OAUTH,

    /**
     * this host is for Marketplace
     */
    MSHOP,

    /**
     * this host is for GOP logging apis
     */
    GOP_LOGGING,

    /**
     * this host is for Push sdk
     */
    PUSH
}
