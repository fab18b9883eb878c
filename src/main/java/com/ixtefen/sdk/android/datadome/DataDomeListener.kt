/*
 * Adapts DataDome SDK callbacks to an OnDataDomeListener. For the three captcha events it calls
 * super first and then forwards. onError forwards the code and message without calling super.
 */
package com.ixtefen.sdk.android.datadome

import co.datadome.sdk.DataDomeSDKListener

internal class DataDomeListener(private val onDataDomeListener: OnDataDomeListener) :
    DataDomeSDKListener() {

    override fun onCaptchaCancelled() {
        super.onCaptchaCancelled()
        onDataDomeListener.onCancelled()
    }

    override fun onCaptchaDismissed() {
        super.onCaptchaDismissed()
        onDataDomeListener.onDismissed()
    }

    override fun onCaptchaSuccess() {
        super.onCaptchaSuccess()
        onDataDomeListener.onSuccess()
    }

    override fun onError(code: Int, message: String?) {
        onDataDomeListener.onError(code, message)
    }
}
