/*
 * Stacks one button for each parsed channel, with no cap on the count, over a dark background and
 * ends the column with a cancel button. Channel buttons come from the channel row's helper, so
 * each one starts the sign-in before telling the listener its channel. Cancel only tells the
 * listener.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.gcloud.msdk.core.R;

/** The list of every channel, shown by "more"; a channel signs in with it, cancel goes back. */
public class MSDKLoginUIMoreChannelsListLayout extends LinearLayout {
    public interface OnClickListener {
        void onChannelButtonClicked(String channel);

        void onCancelButtonClicked();
    }

    private OnClickListener listener;

    public MSDKLoginUIMoreChannelsListLayout(Activity activity, String channelsList) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF202A36);
        // Uses the same parsing as the channel row, so a null or blank list leaves only cancel.
        for (String channel : MSDKLoginUIChannelsLayout.channels(channelsList)) {
            addView(MSDKLoginUIChannelsLayout.channelButton(activity, channel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onChannelButtonClicked((String) v.getTag());
                }
            }));
        }
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setId(R.id.msdk_login_ui_more_channels_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancelButtonClicked();
            }
        });
        addView(cancel);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener and every child button, so the column is empty afterwards.
     */
    public void destroyView() {
        listener = null;
        removeAllViews();
    }
}
