/*
 * Stacks a LifecycleVideoView under a VideoControlView that uses it as its media player. The
 * controls start hidden, and any tap on the layout toggles them, which through
 * VideoControlView.setVisibility starts or stops their progress updates and auto-hide.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class VideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    val videoView = LifecycleVideoView(context)
    val controlView = VideoControlView(context)

    init {
        addView(videoView)
        controlView.apply {
            visibility = GONE
            setMediaPlayer(videoView)
        }
        addView(controlView)
        setOnClickListener {
            controlView.isVisible = !controlView.isVisible
        }
    }
}
