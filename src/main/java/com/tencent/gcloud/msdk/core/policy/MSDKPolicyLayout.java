/*
 * Shows a policy prompt by inflating its layout into this view, routing the reject and confirm
 * buttons to a listener the caller supplies, and filling the text view with plain or HTML content.
 * The constructors require an Activity context, because initPolicyLayout casts to it. Button
 * clicks are forwarded only after setOnClickListener has been called, and clicks before that are
 * ignored. onDestroy drops every reference, after which the content and visibility setters
 * silently do nothing.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.core.R;

/**
 * <h1>MSDK Policy Layout</h1>
 * MSDK 平台隐私协议弹窗布局
 */
public class MSDKPolicyLayout extends RelativeLayout {

    /**
     * Set by the cast in initPolicyLayout and used here only as the logging context for button
     * clicks.
     */
    private Activity mContext;
    private RelativeLayout mPolicyLayout;

    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

    /**
     * Stays null until setOnClickListener runs and again after onDestroy; while it is null, both
     * button handlers return without logging or forwarding.
     */
    private OnClickListener mListener;

    /**
     * Callback pair with one method per button, called on the UI thread from the buttons' own
     * click handlers.
     */
    public interface OnClickListener {
        void onRejectBtnClick();
        void onConfirmBtnClick();
    }

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }
    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        // A non-Activity context, such as an application context, throws ClassCastException here
        // and the view cannot be built.
        mContext = (Activity) context;

        // Because a non-null root is passed, inflate attaches the layout's children to this view
        // and returns this view itself, so mPolicyLayout and this are the same object.
        mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.msdk_policy_layout, this);

        mPolicyContentTV = mPolicyLayout.findViewById(R.id.msdk_policy_content_tv);
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod lets link spans in the text respond to taps; clickable is then cleared
        // so the text view itself is not treated as a clickable view.
        mPolicyContentTV.setClickable(false);

        mPolicyRejectBtn = mPolicyLayout.findViewById(R.id.msdk_policy_reject_btn);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Reject Button Click");
                    mListener.onRejectBtnClick();
                }
            }
        });

        mPolicyConfirmBtn = mPolicyLayout.findViewById(R.id.msdk_policy_confirm_btn);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Only the references are cleared; the inflated children stay in the view hierarchy, and
        // the null checks in the setters below make later calls no-ops.
        mContext = null;
        mListener = null;

        mPolicyLayout = null;

        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    /**
     * <h1>设置 MSDKPolicyLayout 的可见性</h1>
     * @param val {@link MSDKPolicyLayout#setVisibility} 参数
     */
    public void setLayoutVisibility(int val) {
        // mPolicyLayout is this view, so this changes the visibility of the whole prompt; the
        // check skips the call after onDestroy.
        if(mPolicyLayout != null) {
            mPolicyLayout.setVisibility(val);
        }
    }

    /**
     * <h1>设置 MSDKPolicyLayout 的点击监听器</h1>
     * @param onClickListener {@link MSDKPolicyLayout.OnClickListener}
     */
    void setOnClickListener(OnClickListener onClickListener) {
        // Package-private and single-slot: a second call replaces the earlier listener, and
        // passing null stops forwarding.
        mListener = onClickListener;
    }

    /**
     * <h1>设置隐私政策内容</h1>
     * @param policyContent CharSequence
     */
    public void setPolicyContent(CharSequence policyContent) {
        if(mPolicyContentTV != null) {
            // Replaces any earlier content; the surrounding check ignores the call after
            // onDestroy.
            mPolicyContentTV.setText(policyContent);
        }
    }

    /**
     * <h1>设置隐私政策内容</h1>
     * @param policyContentWithHtml String
     */
    public void setPolicyContentWithHtml(String policyContentWithHtml) {
        CharSequence policyContent;
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24, so older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            policyContent = Html.fromHtml(policyContentWithHtml, Html.FROM_HTML_MODE_COMPACT);
        } else{
            policyContent = Html.fromHtml(policyContentWithHtml);
        }
        // Routing through setPolicyContent keeps the same post-destroy guard for HTML content.
        setPolicyContent(policyContent);
    }
}
