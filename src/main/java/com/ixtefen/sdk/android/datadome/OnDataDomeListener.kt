package com.ixtefen.sdk.android.datadome

/**
 * Callback listener for DataDome services.
 */
interface OnDataDomeListener {
    /**
     * Called when the challenge is cancelled.
     */
    fun onCancelled() {}

    /**
     * Called when the user has solved the challenge.
     */
    fun onSuccess() {}

    /**
     * Called when the captcha is dismissed.
     */
    fun onDismissed() {}

    /**
     * Called when an error occurs.
     */
    fun onError(code: Int, message: String?) {}
}
