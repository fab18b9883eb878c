/*
 * Stand-in for the DataDome SDK's resource ids (the SDK is not served): the captcha screen's WebView.
 */
package co.datadome.sdk;

public final class R {
    public static final class id {
        public static final int webview = 0x0dd00001;
    }
}
