/*
 * Second permission page built on the first. It inflates its own layout through the protected
 * constructor, adds setting and quit buttons, and routes all three buttons to its own three-method
 * listener.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gcloud.msdk.core.R;

/** The page shown after a permission was denied: ask again, open the app's settings, or quit. */
public class MSDKPermissionLayoutSecond extends MSDKPermissionLayout {

    public interface OnClickListener {
        void onConfirmBtnClick();

        void onSettingBtnClick();

        void onQuitBtnClick();
    }

    /**
     * This field is separate from the base class's private listener, and the base listener is
     * never consulted on this page because onConfirm is overridden.
     */
    private OnClickListener mListener;

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.msdk_permission_layout_second);
        findViewById(R.id.msdk_permission_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSettingBtnClick();
            }
        });
        findViewById(R.id.msdk_permission_quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onQuitBtnClick();
            }
        });
    }

    @Override
    protected void onConfirm() {
        if (mListener != null) mListener.onConfirmBtnClick();
    }

    /**
     * This is an overload, not an override, because the listener type differs; passing the base
     * listener type would set a listener this page ignores.
     */
    void setOnClickListener(OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    public void enableConfirmButton(boolean enable) {
        mConfirmBtn.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
