/*
 * Inflates the channel row from a view stub and fills it with one button for each of the first
 * three names parsed from the list, plus a "more" button when the list is longer. Each channel
 * button starts the sign-in itself and then forwards its channel name to the listener, while
 * "more" only forwards the word "more". The listener is set after construction and cleared by
 * destroyView, so every click checks it for null.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * The row of channel buttons under the account form, from the comma-separated channel list: up to
 * three channels, and "more" when there are others. A channel button signs in with that channel.
 */
public class MSDKLoginUIChannelsLayout {
    public interface OnClickListener {
        void onChannelButtonClicked(String channel);
    }

    /**
     * Five channels give three buttons and "more"; exactly three give three buttons and no "more".
     */
    static final int SHOWN_CHANNELS = 3;
    private ViewGroup mChannelsLayout;
    private OnClickListener listener;

    public MSDKLoginUIChannelsLayout(Activity activity, ViewStub viewStub, String channelsList) {
        viewStub.setLayoutResource(R.layout.layout_msdk_login_ui_channels);
        mChannelsLayout = (ViewGroup) viewStub.inflate();
        String[] channels = channels(channelsList);
        for (int i = 0; i < channels.length && i < SHOWN_CHANNELS; i++) {
            mChannelsLayout.addView(channelButton(activity, channels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onChannelButtonClicked((String) v.getTag());
                }
            }));
        }
        if (channels.length > SHOWN_CHANNELS) {
            Button more = new Button(activity);
            more.setText(R.string.msdk_login_ui_more_channels);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onChannelButtonClicked("more");
                }
            });
            mChannelsLayout.addView(more);
        }
    }

    /**
     * Null or blank input gives no channels. Otherwise the trimmed list is split on commas with
     * the spaces around them dropped, so " a , b,c " becomes a, b and c.
     */
    static String[] channels(String channelsList) {
        return channelsList == null || channelsList.trim().isEmpty() ? new String[0] : channelsList.trim().split("\\s*,\\s*");
    }

    /** A button that signs in with the channel, then tells the listener (the tag is the channel). */
    static Button channelButton(Activity activity, final String channel, final View.OnClickListener then) {
        Button button = new Button(activity);
        button.setText(channel);
        button.setTag(channel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKLog.d("MSDKLoginUI - channel " + channel + " clicked");
                // The sign-in starts before the listener hears of the click, and the other
                // arguments are passed as empty strings.
                MSDKPlatform.Login.login(channel, "", "", "");
                then.onClick(v);
            }
        });
        return button;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        mChannelsLayout.setVisibility(visibility);
    }

    /**
     * Only drops the listener, so later clicks still sign in but tell no one.
     */
    public void destroyView() {
        listener = null;
    }
}
