package com.ixtefen.sdk.android.utils

/**
 * This object holds all possible event identifiers that can be used for internal communications.
 */
internal object Events {
    /**
     * Values must stay distinct so each event can be told apart.
     */
    const val LOGIN = 1
    const val LOGOUT = 2
}
