/*
 * Draws a play/pause button, seek bar and time labels over a MediaPlayerControl. Making the view
 * visible calls show, which refreshes progress, posts posterRunnable to update about once per
 * playback second and schedules hideRunnable to hide after hideTimeoutInMs; hiding stops the
 * progress updates. The seek bar uses a 0 to 1000 scale mapped to the player's duration, and the
 * dragging flag stops automatic updates while the user drags.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.view.isVisible
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.core.R
import com.ixtefen.sdk.android.share.core.databinding.LayoutVideoControlBinding
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Formatter

@JacocoExcludeGenerated
class VideoControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RelativeLayout(context, attrs, defStyle) {

    private var player: MediaController.MediaPlayerControl? = null
    private var dragging = false
    private val binding = LayoutVideoControlBinding.inflate(LayoutInflater.from(context), this)
    private var hideTimeoutInMs = 3000L
    /**
     * Reschedules itself to land just after the next whole second: at 2350 ms it waits 1000 - 350
     * = 650 ms. It stops once dragging, hidden or paused.
     */
    private val posterRunnable: Runnable = object : Runnable {
        override fun run() {
            val pos = setProgress()
            if (!dragging && visibility == VISIBLE && player?.isPlaying == true) {
                postDelayed(this, (1000 - pos % 1000).toLong())
            }
        }
    }
    /**
     * Setting isVisible goes through the setVisibility override, so auto-hide also runs hide().
     */
    private val hideRunnable = Runnable { isVisible = false }
    private val formatBuilder = StringBuilder()
    /**
     * formatBuilder is cleared in stringForTime before each format so output does not accumulate.
     */
    private val formatter = Formatter(formatBuilder, LocaleUtils.locale)

    private fun disableUnsupportedButtons() {
        // A null player counts as unsupported because the checks compare against true; buttons
        // disabled here are never re-enabled.
        if (player?.canPause() != true) {
            binding.playButton.isEnabled = false
        }

        if (player?.canSeekBackward() != true && player?.canSeekForward() != true) {
            binding.progress.isEnabled = false
        }
    }

    /**
     * Only stops the progress updates; the visibility change itself happens in setVisibility.
     */
    private fun hide() {
        if (visibility == VISIBLE) {
            removeCallbacks(posterRunnable)
        }
    }

    private fun initView() {
        binding.playButton.apply {
            requestFocus()
            setOnClickListener { pauseResume(); show() }
        }
        binding.progress.apply {
            setOnSeekBarChangeListener(mSeekListener)
            max = 1000
        }
    }

    private fun pauseResume() {
        if (player != null && player?.isPlaying == true) {
            player?.pause()
        } else {
            player?.start()
        }
        updatePausePlay()
    }

    private fun setProgress(): Int {
        if (player == null || dragging) {
            return 0
        }
        val position = player?.currentPosition ?: 0
        val duration = player?.duration ?: 0
        if (duration > 0) {
            // Scales the position to the 0 to 1000 bar using Long to avoid overflow: 30000 ms of
            // 120000 ms gives 250.
            val readPos = 1000L * position / duration
            binding.progress.progress = readPos.toInt()
        }
        val percent = player?.bufferPercentage ?: 0
        // bufferPercentage runs 0 to 100, so times 10 fits the same 0 to 1000 scale.
        binding.progress.secondaryProgress = percent * 10
        binding.totalTime.text = stringForTime(duration)
        binding.currentTime.text = stringForTime(position)
        // Returned so posterRunnable can align its next tick; 0 when there is no player or a drag
        // is in progress.
        return position
    }

    private fun show() {
        // setVisibility calls show before super.setVisibility, so isVisible still holds the old
        // value and the full refresh runs only when becoming visible.
        if (!isVisible) {
            setProgress()
            binding.playButton.requestFocus()
            disableUnsupportedButtons()
        }
        updatePausePlay()
        post(posterRunnable)

        // A timeout of zero or less keeps the controls shown until tapped again; otherwise each
        // show restarts the countdown.
        if (hideTimeoutInMs > 0) {
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, hideTimeoutInMs)
        }
    }

    private val mSeekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            show()
            // show posts posterRunnable, so it is removed after dragging is set to keep the bar
            // from jumping under the finger.
            dragging = true
            removeCallbacks(posterRunnable)
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            dragging = false
            setProgress()
            updatePausePlay()
            show()
            post(posterRunnable)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            // setProgress also fires this listener, so only user moves seek the player.
            if (!fromUser) {
                return
            }
            val duration = player?.duration?.toLong() ?: 0L
            // Progress 250 on a 120000 ms video seeks to 30000 ms.
            val newPosition = duration * progress / 1000L
            player?.seekTo(newPosition.toInt())
            binding.currentTime.text = stringForTime(newPosition.toInt())
        }
    }

    init {
        initView()
    }

    private fun stringForTime(timeMs: Int): String {
        // 3725000 ms gives 3725 s and prints 1:02:05; under an hour only minutes and seconds
        // print, as 02:05.
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    private fun updatePausePlay() {
        if (player?.isPlaying == true) {
            binding.playButton.setImageResource(R.drawable.video_pause_button)
        } else {
            binding.playButton.setImageResource(R.drawable.video_play_button)
        }
    }

    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE) {
            show()
        } else {
            hide()
        }
        super.setVisibility(visibility)
    }

    fun setHideTimeout(hideTimeoutInMs: Long) {
        this.hideTimeoutInMs = hideTimeoutInMs
    }

    fun setMediaPlayer(player: MediaController.MediaPlayerControl) {
        // Stores the player without refreshing progress, which waits for the next show.
        this.player = player
        updatePausePlay()
    }
}
