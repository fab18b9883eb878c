/*
 * Binds the activity_login_web_auth layout, whose FrameLayout root holds two TextViews and a
 * WebViewCore, into one object with final fields. Both inflate overloads funnel into bind, which
 * looks up each required child by ID in a fixed order. It either returns a fully filled binding or
 * throws, so no field is ever null.
 */
package com.ixtefen.sdk.android.login.web.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.login.web.R;
import com.ixtefen.sdk.android.webview.WebViewCore;

public final class ActivityLoginWebAuthBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvBack;

    @NonNull
    public final TextView tvClose;

    @NonNull
    public final WebViewCore webview;

    private ActivityLoginWebAuthBinding(
            @NonNull FrameLayout rootView,
            @NonNull TextView tvBack,
            @NonNull TextView tvClose,
            @NonNull WebViewCore webview
    ) {
        this.rootView = rootView;
        this.tvBack = tvBack;
        this.tvClose = tvClose;
        this.webview = webview;
    }

    @NonNull
    public static ActivityLoginWebAuthBinding bind(@NonNull View rootView) {
        int id;
        // The label lets each failed lookup jump straight to the error path while id still holds
        // the ID just tried; if tv_back is found but tv_close is not, the message names tv_close
        // and webview is never searched.
        missingId:
        {
            id = R.id.tv_back;
            TextView tvBack = ViewBindings.findChildViewById(rootView, id);
            if (tvBack == null) {
                break missingId;
            }

            id = R.id.tv_close;
            TextView tvClose = ViewBindings.findChildViewById(rootView, id);
            if (tvClose == null) {
                break missingId;
            }

            id = R.id.webview;
            WebViewCore webview = ViewBindings.findChildViewById(rootView, id);
            if (webview == null) {
                break missingId;
            }

            return new ActivityLoginWebAuthBinding((FrameLayout) rootView, tvBack, tvClose, webview);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityLoginWebAuthBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginWebAuthBinding inflate(
            @NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // When attachToParent is true, parent must be non-null for the addView below.
        View view = inflater.inflate(R.layout.activity_login_web_auth, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return ActivityLoginWebAuthBinding.bind(view);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
