/*
 * Stand-in for the DataDome SDK's listener (the SDK is not served): told how a captcha ended.
 */
package co.datadome.sdk

open class DataDomeSDKListener {
    open fun onCaptchaSuccess() {}
    open fun onCaptchaCancelled() {}
    open fun onCaptchaDismissed() {}
    open fun onError(code: Int, message: String?) {}
}
