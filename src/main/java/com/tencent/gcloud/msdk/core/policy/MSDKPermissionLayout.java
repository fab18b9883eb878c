/*
 * Permission explanation page. The constructor inflates a layout, finds the content text and the
 * confirm button, and routes confirm clicks through the overridable onConfirm to the registered
 * listener. Content is set from HTML with tappable links, and onDestroy drops the listener and the
 * text view so later calls do nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.core.R;

/** The page that explains the permissions the game asks for, with a confirm button. */
public class MSDKPermissionLayout extends RelativeLayout {

    public interface OnClickListener {
        void onConfirmBtnClick();
    }

    private TextView mContentTV;
    protected Button mConfirmBtn;
    private OnClickListener mListener;

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.msdk_permission_layout);
    }

    /**
     * Subclasses pass their own layout here, and it must contain views with the content and
     * confirm ids, since both are used without a null check.
     */
    protected MSDKPermissionLayout(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layout, this);
        mContentTV = findViewById(R.id.msdk_permission_content_tv);
        // Without a link movement method, links in the HTML text would show but would not respond
        // to taps.
        mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mConfirmBtn = findViewById(R.id.msdk_permission_confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    protected void onConfirm() {
        if (mListener != null) mListener.onConfirmBtnClick();
    }

    void setOnClickListener(OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    public void setLayoutVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void setPermissionContentWithHtml(String html) {
        if (mContentTV != null) mContentTV.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * After this call, confirm clicks and content updates are ignored, because both fields are
     * null-checked before use.
     */
    public void onDestroy() {
        mListener = null;
        mContentTV = null;
    }
}
