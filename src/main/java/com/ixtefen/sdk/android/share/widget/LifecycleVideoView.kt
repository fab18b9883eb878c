/*
 * A VideoView that loops by default and, as a lifecycle observer, stores its playback position on
 * pause and seeks back to it on resume. The lifecycle is the one passed to setLifecycle, else the
 * view tree's owner; the observer is registered in setVideoURI and removed on detach.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class LifecycleVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : VideoView(context, attrs, defStyle), DefaultLifecycleObserver {

    private var lifecycle: Lifecycle? = null
        get() = field ?: viewTreeLifecycle
    private var isLoopPlay: Boolean = true
    private val viewTreeLifecycle: Lifecycle? by lazy {
        findViewTreeLifecycleOwner()?.lifecycle
    }

    fun setLifecycle(lifecycle: Lifecycle?) {
        this.lifecycle = lifecycle
    }

    fun setIsLoopPlay(isLoopPlay: Boolean) {
        this.isLoopPlay = isLoopPlay
    }

    override fun setVideoURI(uri: Uri?) {
        lifecycle?.apply {
            // Removing before adding keeps repeated setVideoURI calls from registering the view
            // twice.
            removeObserver(this@LifecycleVideoView)
            addObserver(this@LifecycleVideoView)
        }
        super.setVideoURI(uri)
    }

    init {
        // Looping is read when the player is prepared, so setIsLoopPlay takes effect at the next
        // prepare.
        setOnPreparedListener { it.isLooping = isLoopPlay }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (visibility == VISIBLE) {
            // The view's tag holds the saved position in milliseconds between onPause and
            // onResume.
            setTag(currentPosition)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (visibility == VISIBLE) {
            // With no saved position, for example before any pause, nothing is sought.
            tag ?: return
            seekTo(tag as Int)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycle?.removeObserver(this)
    }
}
