/*
 * Shows a WebView's fullscreen video view in a container, switches the activity window to
 * fullscreen, and undoes all of it when playback ends or back is pressed. onShowCustomView stores
 * the view and its callback, enables the back handler, attaches the view, hooks an end-of-playback
 * signal, and then calls FullscreenMode.enter. That signal comes from a native VideoView's
 * completion listener or from injected JavaScript calling VideoPlayHandler. Both paths end in
 * onHideCustomView. onHideCustomView detaches the view, removes the script listener, notifies the
 * callback, and restores the window.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.VideoView

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CoroutineScope is delegated to activity.getLifecycleScope(), so launch calls in VideoPlayHandler
 * run in that scope.
 */
@JacocoExcludeGenerated
internal class VideoPlayController(
    private val activity: Activity,
    private val webView: WebViewCore
) : InternalWebChromeClient.OnCustomViewListener, CoroutineScope by activity.getLifecycleScope()
{
    private val fullscreenMode = FullscreenMode()

    /**
     * When this is null, getWebViewContainer falls back to the WebView's parent.
     */
    private var webViewContainer: ViewGroup? = null
    /**
     * This is non-null only between show and hide, so a second hide removes nothing.
     */
    private var fullScreenView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var onPlayVideoListener: OnPlayVideoListener? = null
    private var onBackPressedCallback: OnBackPressedCallback? = null

    init {
        // The bridge is registered under JS_HANDLER_NAME, and the injected script calls it by that
        // same name. addJavascriptInterface only affects pages loaded after this call.
        webView.addJavascriptInterface(VideoPlayHandler(), JS_HANDLER_NAME)
        // For a plain Activity the cast fails and no back handler exists, so back presses never
        // close fullscreen here.
        onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed(false) {
            onHideCustomView()
        }
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // When the WebView is not visible, we should not enter fullscreen mode
        if (!webView.isShown) return

        fullScreenView = view
        customViewCallback = callback

        // The handler is active only while a video is fullscreen, and onHideCustomView disables it
        // again.
        onBackPressedCallback?.isEnabled = true

        val webViewContainer = getWebViewContainer()

        webViewContainer?.apply {
            // -1 is MATCH_PARENT in both dimensions, so the video fills the container.
            addView(view, ViewGroup.LayoutParams(-1, -1))
            visibility = View.VISIBLE
        }

        (view as? FrameLayout)?.apply {
            // Only the focused child is checked. A view that is not a FrameLayout gets neither the
            // native listener nor the script listener.
            val focusedChild = focusedChild
            // If a (native) video view is provided, set on completion listener otherwise inject the Javascript to detect video ended event
            if (focusedChild is VideoView) {
                focusedChild.setOnCompletionListener(VideoViewListener())
            } else {
                webView.evaluateJavascript(addPlayVideoCompletedListener(), null)
            }
        }

        // This runs last, after the view is attached, and it also fires onEnterFullscreen.
        fullscreenMode.enter()
    }

    override fun onHideCustomView() {
        fullScreenView?.also {
            getWebViewContainer()?.removeView(it)
            fullScreenView = null
        }

        // remove video ended listener after the view is removed
        webView.evaluateJavascript(removePlayVideoCompletedListener(), null)

        customViewCallback?.also {
            // If class name contains ".chromium.", don't call it
            if (!it.javaClass.name.contains(".chromium.")) {
                it.onCustomViewHidden()
            }
            customViewCallback = null
        }

        // exit is guarded by isFullScreen, so a back press plus a completion event restores the
        // window only once.
        fullscreenMode.exit()
        onBackPressedCallback?.isEnabled = false
    }

    fun setOnPlayVideoListener(listener: OnPlayVideoListener) {
        onPlayVideoListener = listener
    }

    /**
     * Passing null goes back to using the WebView's parent.
     */
    fun setWebViewContainer(webViewContainer: ViewGroup?) {
        this.webViewContainer = webViewContainer
    }

    /**
     * window.lastVideoElement prevents a second 'ended' listener on the same element when
     * fullscreen is shown again. Only the first video element in the document is watched.
     */
    private fun addPlayVideoCompletedListener(): String {
        return """
        if (typeof window.lastVideoElement === 'undefined') {
            window.lastVideoElement = null;
        }
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement !== window.lastVideoElement) {
            window.lastVideoElement = currentVideoElement;
            
            function onPlayVideoCompleted() {
                console.log("Video ended event triggered");
            
                // Must match Javascript interface name and method
                $JS_HANDLER_NAME.$FUNCTION_ON_PLAY_VIDEO_COMPLETED(); 
            }
            
            currentVideoElement.addEventListener('ended', onPlayVideoCompleted);
            
            // Store the handler function for later removal
            currentVideoElement.onPlayVideoCompleted = onPlayVideoCompleted;
            
            console.log("Add video ended listener");
        }
    """
    }

    /**
     * This removes the function stored on the element and clears lastVideoElement, so the next
     * show can attach the listener again.
     */
    private fun removePlayVideoCompletedListener(): String {
        return """
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement.onPlayVideoCompleted) {
            currentVideoElement.removeEventListener('ended', currentVideoElement.onPlayVideoCompleted);
            
            // Clean up the stored reference
            delete currentVideoElement.onPlayVideoCompleted;
            window.lastVideoElement = null;
            
            console.log("Remove video ended listener");
        }
    """
    }

    private fun getWebViewContainer(): ViewGroup? {
        var container = webViewContainer

        if (container == null) {
            // fall back to the WebView's parent as container
            val parent = webView.parent
            container = parent as? ViewGroup
        }

        return container
    }

    /**
     * On the native path, the end of playback closes fullscreen directly.
     */
    private inner class VideoViewListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            onHideCustomView()
        }
    }

    /**
     * enter saves the current flags, system UI visibility and action bar state before changing
     * them. exit writes those saved values back.
     */
    private inner class FullscreenMode {
        private var isFullScreen = false
        private var originalWindowFlags: Int = 0
        private var originalSystemUiVisibility: Int = 0
        private var originalActionBarShowing = false

        fun enter() {
            isFullScreen = true

            val window = activity.window

            val attributes = window.attributes
            originalWindowFlags = attributes.flags
            originalSystemUiVisibility = window.decorView.systemUiVisibility

            // Set fullscreen flags
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

            window.attributes = attributes

            // Hide system UI
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            // Hide ActionBar
            if (activity is AppCompatActivity) {
                activity.supportActionBar?.let { supportActionBar ->
                    originalActionBarShowing = supportActionBar.isShowing
                    supportActionBar.hide()
                }
            }

            onPlayVideoListener?.onEnterFullscreen()
        }

        fun exit() {
            if (!isFullScreen) return
            isFullScreen = false

            val window = activity.window

            // Restore original window flags
            val attributes = window.attributes
            attributes.flags = originalWindowFlags
            window.attributes = attributes

            // Restore system UI visibility
            window.decorView.systemUiVisibility = originalSystemUiVisibility

            // Restore ActionBar
            if (activity is AppCompatActivity && originalActionBarShowing) {
                activity.supportActionBar?.show()
            }

            onPlayVideoListener?.onExitFullscreen()
        }
    }

    inner class VideoPlayHandler {
        @JavascriptInterface
        fun onPlayVideoCompleted() {
            launch(Dispatchers.Main) {
                onHideCustomView()
            }
        }
    }

    companion object {
        /**
         * Both constants are put into the injected script, so renaming either one also changes the
         * JavaScript call.
         */
        private const val JS_HANDLER_NAME = "WebViewVideoPlayHandler"
        private const val FUNCTION_ON_PLAY_VIDEO_COMPLETED = "onPlayVideoCompleted"
    }
}
