/*
 * Binds the layout_video_control views, a play button, a SeekBar and two time labels, into final
 * fields. Unlike the other bindings, its inflate adds the layout straight into a required parent
 * and binds that parent. The root is therefore whatever ViewGroup the caller supplies, and bind
 * accepts any View without a cast.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.share.core.R;

public final class LayoutVideoControlBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView currentTime;

    @NonNull
    public final ImageView playButton;

    @NonNull
    public final SeekBar progress;

    @NonNull
    public final TextView totalTime;

    private LayoutVideoControlBinding(
            @NonNull View rootView,
            @NonNull TextView currentTime,
            @NonNull ImageView playButton,
            @NonNull SeekBar progress,
            @NonNull TextView totalTime
    ) {
        this.rootView = rootView;
        this.currentTime = currentTime;
        this.playButton = playButton;
        this.progress = progress;
        this.totalTime = totalTime;
    }

    @NonNull
    public static LayoutVideoControlBinding bind(@NonNull View rootView) {
        // Each lookup records its ID first so a miss is reported by name; the order is
        // current_time, play_button, progress, total_time.
        int id;
        missingId:
        {
            id = R.id.current_time;
            TextView currentTime = ViewBindings.findChildViewById(rootView, id);
            if (currentTime == null) {
                break missingId;
            }

            id = R.id.play_button;
            ImageView playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.progress;
            SeekBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.total_time;
            TextView totalTime = ViewBindings.findChildViewById(rootView, id);
            if (totalTime == null) {
                break missingId;
            }

            return new LayoutVideoControlBinding(rootView, currentTime, playButton, progress, totalTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutVideoControlBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // The parent is required because the inflated views are added to it and it becomes the
        // binding's root.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // With a non-null root and no attach flag, inflate attaches the views to parent
        // immediately.
        inflater.inflate(R.layout.layout_video_control, parent);
        // Binding parent rather than the inflated view means getRoot later returns the caller's
        // ViewGroup.
        return LayoutVideoControlBinding.bind(parent);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }
}
