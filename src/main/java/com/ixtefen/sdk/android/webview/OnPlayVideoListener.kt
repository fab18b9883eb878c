/*
 * Optional callbacks for when video playback enters and leaves fullscreen.
 */
package com.ixtefen.sdk.android.webview

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface OnPlayVideoListener {
    fun onEnterFullscreen() {}
    fun onExitFullscreen() {}
}
