/*
 * Wraps the root of the loading_dialog layout, a FrameLayout with no looked-up children, so
 * callers can inflate it or bind an existing view and get the root back through getRoot.
 */
package com.ixtefen.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.R;

public final class LoadingDialogBinding {
    @NonNull
    private final FrameLayout rootView;

    private LoadingDialogBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static LoadingDialogBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view passed in is not a FrameLayout.
        return new LoadingDialogBinding((FrameLayout) rootView);
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingDialogBinding inflate(
            @NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with attach false lets parent, if given, supply layout params; attachToParent
        // true needs a non-null parent for addView.
        View view = inflater.inflate(R.layout.loading_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return LoadingDialogBinding.bind(view);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
