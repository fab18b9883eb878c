/*
 * Binds the layout_share_dialog layout, a RelativeLayout root with eleven required children:
 * images for the avatar, close button, logo and shared picture, text views for the names,
 * remaining characters and send, an editable share text, a divider and a VideoLayout. Callers
 * inflate or bind it and then reach each child through its public final field instead of repeated
 * ID lookups. Both inflate overloads end in bind, so a binding exists only when all eleven
 * children were found.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.share.core.R;
import com.ixtefen.sdk.android.share.widget.VideoLayout;

public final class LayoutShareDialogBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView displayName;

    /**
     * Typed as plain View, so any widget with this ID passes the lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView remainingCharCount;

    /**
     * Held as a TextView, so the lookup accepts any TextView subclass with this ID.
     */
    @NonNull
    public final TextView sendButton;

    /**
     * The only EditText in the binding, so it is the one child that accepts typed input.
     */
    @NonNull
    public final EditText shareContent;

    @NonNull
    public final ImageView shareImage;

    /**
     * A custom VideoLayout; if the view found under this ID is another type, the typed assignment
     * in bind throws ClassCastException.
     */
    @NonNull
    public final VideoLayout shareVideoLayout;

    @NonNull
    public final TextView userName;

    /**
     * Private so the only way to get an instance is bind, which passes non-null views.
     */
    private LayoutShareDialogBinding(
            @NonNull RelativeLayout rootView,
            @NonNull ImageView avatar,
            @NonNull ImageView closeButton,
            @NonNull TextView displayName,
            @NonNull View divider,
            @NonNull ImageView logo,
            @NonNull TextView remainingCharCount,
            @NonNull TextView sendButton,
            @NonNull EditText shareContent,
            @NonNull ImageView shareImage,
            @NonNull VideoLayout shareVideoLayout,
            @NonNull TextView userName
    ) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.closeButton = closeButton;
        this.displayName = displayName;
        this.divider = divider;
        this.logo = logo;
        this.remainingCharCount = remainingCharCount;
        this.sendButton = sendButton;
        this.shareContent = shareContent;
        this.shareImage = shareImage;
        this.shareVideoLayout = shareVideoLayout;
        this.userName = userName;
    }

    @NonNull
    public static LayoutShareDialogBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order from avatar to userName and stop at the first miss; id is
        // overwritten before each one, so after a break it holds exactly that missing ID. If
        // avatar and divider both lack their views, only avatar is reported.
        missingId:
        {
            id = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.displayName;
            TextView displayName = ViewBindings.findChildViewById(rootView, id);
            if (displayName == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.remainingCharCount;
            TextView remainingCharCount = ViewBindings.findChildViewById(rootView, id);
            if (remainingCharCount == null) {
                break missingId;
            }

            id = R.id.sendButton;
            TextView sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }

            id = R.id.shareContent;
            EditText shareContent = ViewBindings.findChildViewById(rootView, id);
            if (shareContent == null) {
                break missingId;
            }

            id = R.id.shareImage;
            ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            id = R.id.shareVideoLayout;
            VideoLayout shareVideoLayout = ViewBindings.findChildViewById(rootView, id);
            if (shareVideoLayout == null) {
                break missingId;
            }

            id = R.id.userName;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            // The root cast requires the bound view itself to be a RelativeLayout.
            return new LayoutShareDialogBinding((RelativeLayout) rootView, avatar, closeButton, displayName, divider,
                    logo, remainingCharCount, sendButton, shareContent, shareImage, shareVideoLayout, userName);
        }
        // The exception text is built from the resource entry name, not the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LayoutShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutShareDialogBinding inflate(
            @NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent with attach false applies the parent's layout params without adding the
        // view yet.
        View view = inflater.inflate(R.layout.layout_share_dialog, parent, false);
        if (attachToParent) {
            // Here parent must be non-null, or addView throws NullPointerException.
            parent.addView(view);
        }

        return LayoutShareDialogBinding.bind(view);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
