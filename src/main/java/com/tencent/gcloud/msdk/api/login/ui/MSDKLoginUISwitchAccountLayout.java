/*
 * Inflates the two-button choice from a view stub and acts on the pressed button before telling
 * the listener. Keep starts the automatic sign-in. Switch signs out of the current channel,
 * passing false as the last argument, and then starts the automatic sign-in. destroyView drops the
 * listener and the layout, and isVisible reports false after that.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;

/**
 * The choice when the game was woken with another account: keep the signed-in account (signs in
 * again with it) or switch (signs it out, which brings the sign-in screen back).
 */
public class MSDKLoginUISwitchAccountLayout implements View.OnClickListener {
    public interface OnClickListener {
        void onOriginalAccountButtonClicked();

        void onSwitchAccountButtonClicked();
    }

    private ViewGroup mSwitchAccountLayout;
    private OnClickListener listener;

    public MSDKLoginUISwitchAccountLayout(Activity activity, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.layout_msdk_switch_account);
        mSwitchAccountLayout = (ViewGroup) viewStub.inflate();
        mSwitchAccountLayout.findViewById(R.id.msdk_switch_account_original).setOnClickListener(this);
        mSwitchAccountLayout.findViewById(R.id.msdk_switch_account_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the keep button takes the switch path.
        if (v.getId() == R.id.msdk_switch_account_original) {
            MSDKPlatform.Login.autoLogin();
            if (listener != null) listener.onOriginalAccountButtonClicked();
        } else {
            // The channel is read from the stored sign-in before logout runs, so it names the
            // account being left.
            MSDKPlatform.Login.logout(MSDKPlatform.Login.getLoginRet().channel, "", false);
            // The automatic sign-in follows the logout in the same click, so it acts on the state
            // after the sign-out.
            MSDKPlatform.Login.autoLogin();
            if (listener != null) listener.onSwitchAccountButtonClicked();
        }
    }

    public boolean isVisible() {
        return mSwitchAccountLayout != null && mSwitchAccountLayout.getVisibility() == View.VISIBLE;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        mSwitchAccountLayout.setVisibility(visibility);
    }

    public void destroyView() {
        listener = null;
        mSwitchAccountLayout = null;
    }
}
