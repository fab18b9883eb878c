/*
 * Drives the forgot-password form. The constructor inflates its layout into the given ViewStub,
 * finds four inputs and two buttons, and registers itself as the buttons' click handler. onClick
 * validates the fields and shows a toast for the first problem found. Otherwise it asks
 * MSDKPlatform.Account to send a verification code or reset the password, then tells the optional
 * OnClickListener. Sending a code disables the send button behind a one-second-step countdown,
 * which onFinish or cancelTimer ends by re-enabling it. After destoryView the getters return "",
 * but onClick, clearAllEditTextContents and setVisibility still need the views, so they must run
 * before it.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

public class MSDKLoginUIForgetPasswordLayout implements View.OnClickListener {

    /**
     * Each callback fires only after validation has passed and the matching platform request has
     * been issued, not when its result arrives.
     */
    public interface OnClickListener {
        void onSendVerificationCodeButtonClick();

        void onResetPasswordButtonClick();
    }

    private Activity mActivity;

    /**
     * Null until the first code is sent. Each send replaces it with a new, already started timer.
     */
    private CountDownTimer timer;
    /**
     * Length of the countdown in seconds. It is multiplied by 1000 when the timer is built.
     */
    private int mCountDownTime;
    private OnClickListener listener;

    private ViewStub mForgotPasswordViewStub;
    private ViewGroup mForgetPasswordLayout;

    private MSDKLoginUIClearableEditTextView mEnterMobileEmailEditText;
    private MSDKLoginUIEditTextView mEnterPasswordEditText;
    private MSDKLoginUIEditTextView mEnterPasswordAgainEditText;
    private MSDKLoginUIEditTextView mEnterVerificationCodeEditText;
    private Button mSendVerificationCodeButton;
    private Button mResetPasswordButton;

    public MSDKLoginUIForgetPasswordLayout(Activity activity, ViewStub forgotPasswordViewStub, int countDownTime) {
        mActivity = activity;
        mCountDownTime = countDownTime;

        mForgotPasswordViewStub = forgotPasswordViewStub;
        // A ViewStub can be inflated only once, so each instance needs a stub that has not been
        // inflated yet.
        mForgotPasswordViewStub.setLayoutResource(R.layout.layout_msdk_forget_password);
        mForgetPasswordLayout = (ViewGroup) mForgotPasswordViewStub.inflate();
        // These casts rely on the layout declaring these exact view types. A mismatch throws
        // ClassCastException here.
        mEnterMobileEmailEditText = (MSDKLoginUIClearableEditTextView) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_mobile_email);
        mEnterPasswordEditText = (MSDKLoginUIEditTextView) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password);
        // Set in code, this input type replaces whatever the layout gave the field, so the
        // characters are masked.
        mEnterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterPasswordAgainEditText = (MSDKLoginUIEditTextView) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_password_again);
        mEnterPasswordAgainEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEnterVerificationCodeEditText = (MSDKLoginUIEditTextView) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_enter_verfication_code);
        mSendVerificationCodeButton = (Button) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_send_verification_code);
        mSendVerificationCodeButton.setOnClickListener(this);
        mResetPasswordButton = (Button) mForgetPasswordLayout.findViewById(R.id.msdk_forget_password_reset_button);
        mResetPasswordButton.setOnClickListener(this);
    }

    // stop the countdown and re-enable the send button
    public void cancelTimer() {
        // timer is still null if no code was ever requested. The button is re-enabled and
        // relabelled either way.
        if (timer != null) timer.cancel();
        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setEnabled(true);
            mSendVerificationCodeButton.setText(R.string.resend_verification_code);
        }
    }

    // clear all the edit text contents
    public void clearAllEditTextContents() {
        mEnterMobileEmailEditText.setText("");
        mEnterPasswordEditText.setText("");
        mEnterPasswordAgainEditText.setText("");
        mEnterVerificationCodeEditText.setText("");
    }

    // destroy this view layout object
    public void destoryView() {
        MSDKLog.d("MSDKLoginUIForgetPasswordLayout destroyed.");

        // Only the buttons hold this object as a listener, so only they are unhooked. A timer
        // still running keeps ticking, but its callbacks find the null button and do nothing.
        mEnterMobileEmailEditText = null;
        mEnterPasswordEditText = null;
        mEnterPasswordAgainEditText = null;
        mEnterVerificationCodeEditText = null;

        if (mSendVerificationCodeButton != null) {
            mSendVerificationCodeButton.setOnClickListener(null);
            mSendVerificationCodeButton = null;
        }

        if (mResetPasswordButton != null) {
            mResetPasswordButton.setOnClickListener(null);
            mResetPasswordButton = null;
        }

        mForgetPasswordLayout = null;
        mForgotPasswordViewStub = null;
    }

    public String getLoginPassword() {
        // Once destoryView has run, each getter returns "" instead of text.
        return mEnterPasswordEditText != null ? mEnterPasswordEditText.getText().toString() : "";
    }

    public String getLoginPasswordAgain() {
        return mEnterPasswordAgainEditText != null ? mEnterPasswordAgainEditText.getText().toString() : "";
    }

    public String getMobileEmailText() {
        return mEnterMobileEmailEditText != null ? mEnterMobileEmailEditText.getText().toString() : "";
    }

    public String getVerificationCode() {
        return mEnterVerificationCodeEditText != null ? mEnterVerificationCodeEditText.getText().toString() : "";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // All four fields are read before the branch on viewId, so any click needs the views still
        // present.
        String accountNumber = mEnterMobileEmailEditText.getText().toString();
        String password = mEnterPasswordEditText.getText().toString();
        String passwordAgain = mEnterPasswordAgainEditText.getText().toString();
        String authCode = mEnterVerificationCodeEditText.getText().toString();

        // click to send verification code
        if (R.id.msdk_forget_password_send_verification_code == viewId) {
            // An empty account only shows a toast. The rest of the branch sits in the else, so no
            // return is needed.
            if (IT.isEmpty(accountNumber)) {
                MSDKLog.d("the input account is empty");

                String logInfoStr = "please_enter_mobile_email";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
            }
            else {
                String accountType;

                // check whether the input is valid email
                if (MSDKLoginUIUtils.isValidEmail(accountNumber)) {
                    MSDKLog.d("the input is valid email: " + accountNumber);
                    accountType = "Email";
                }
                // check whether the input is valid mobile number
                else if(MSDKLoginUIUtils.isValidMobile(accountNumber)) {
                    MSDKLog.d("the input is valid mobile number: " + accountNumber);
                    accountType = "SMS";
                }
                // neither valid email or mobile number
                else {
                    MSDKLog.d("the email or mobile number is invalid: " + accountNumber);

                    String logInfoStr = "please_enter_valid_email_mobile_number";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
                    return;
                }

                // request for verify code
                JSONObject extraJsonData = new JSONObject();
                String codeType = accountType.equals("SMS") ? "2" : "1";
                MSDKPlatform.Account.requestVerifyCode("Passport", accountNumber, 1, Integer.valueOf(codeType), "en", "", extraJsonData.toString());

                // The button is disabled before the timer starts, so it can't send again until
                // onFinish or cancelTimer. With mCountDownTime 60 it first reads "60s".
                mSendVerificationCodeButton.setEnabled(false);
                mSendVerificationCodeButton.setText(mCountDownTime + "s");
                // Runs for mCountDownTime × 1000 ms in 1000 ms steps, e.g. 60000 ms for 60. The
                // label uses integer division, so about 59,900 ms left shows "59s".
                timer = new CountDownTimer(mCountDownTime * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The null check lets the timer outlive destoryView without touching a
                        // cleared button.
                        if (mSendVerificationCodeButton != null)
                            mSendVerificationCodeButton.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        if (mSendVerificationCodeButton != null) {
                            mSendVerificationCodeButton.setEnabled(true);
                            mSendVerificationCodeButton.setText(R.string.resend_verification_code);
                        }
                    }
                }.start();

                // notify the app through OnClickListener
                if (listener == null) {
                    MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                } else {
                    listener.onSendVerificationCodeButtonClick();
                }
            }
        }
        // click to reset password button
        else if (R.id.msdk_forget_password_reset_button == viewId) {
            // the auth code is empty
            if (IT.isEmpty(authCode)) {
                MSDKLog.d("the verification code is empty");

                String logInfoStr = "please_enter_verification_code";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);

                return;
            }

            int verificationCode;
            try {
                // Leading zeros are lost: "0123" becomes 123. Non-digit text, or a number outside
                // the int range, throws NumberFormatException and gets the toast below.
                verificationCode = Integer.parseInt(authCode);
            } catch (NumberFormatException e) {
                MSDKLog.d("verification code string to int error: " + e.getMessage());

                String logInfoStr = "please_enter_correct_verification_code";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
                return;
            }

            // the account is empty
            if (IT.isEmpty(accountNumber)) {
                MSDKLog.d("the input account is empty");

                String logInfoStr = "please_enter_mobile_email";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
            }
            else {
                String accountType;

                // check whether the input is valid email
                if (MSDKLoginUIUtils.isValidEmail(accountNumber)) {
                    MSDKLog.d("the input is valid email: " + accountNumber);
                    accountType = "Email";
                }
                // check whether the input is valid mobile number
                else if(MSDKLoginUIUtils.isValidMobile(accountNumber)) {
                    MSDKLog.d("the input is valid mobile number: " + accountNumber);
                    accountType = "SMS";
                }
                // neither valid email or mobile number
                else {
                    MSDKLog.d("the email or mobile number is invalid: " + accountNumber);

                    String logInfoStr = "please_enter_valid_email_mobile_number";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
                    return;
                }

                // new password
                if (IT.isEmpty(password)) {
                    MSDKLog.d("the input password is empty");

                    String logInfoStr = "please_enter_login_password";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);

                    return;
                }
                // password again
                else if (IT.isEmpty(passwordAgain)) {
                    MSDKLog.d("the input password again is empty");

                    String logInfoStr = "please_enter_login_password_again";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);

                    return;
                }
                else if (password.length() < 8
                        || passwordAgain.length() < 8) {
                    MSDKLog.d("the input password is too short");

                    String logInfoStr = "please_enter_login_password";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);

                    return;
                }

                // two passwords are different
                if (!password.equals(passwordAgain)) {
                    String logInfoStr = "two_password_are_different";
                    int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                    String logInfo = mActivity.getResources().getString(resId);

                    MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
                }
                // two passwords are same
                else {
                    // request to reset the password
                    JSONObject extraJsonData = new JSONObject();
                    // Same mapping as the send branch: "SMS" gives 2 and "Email" gives 1. It is
                    // passed with the new password and the parsed code.
                    String accountTypeNum = accountType.equals("SMS") ? "2" : "1";
                    MSDKPlatform.Account.resetPassword("Passport", 1, accountNumber, password, "", Integer.valueOf(accountTypeNum), verificationCode, "en", "", extraJsonData.toString());

                    // notify the app through OnClickListener
                    if (listener == null) {
                        MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                    } else {
                        listener.onResetPasswordButtonClick();
                    }
                }
            }
        }
    }

    /**
     * May be set or replaced at any time. With null, clicks still make the platform request and
     * only log.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the inflated layout, so it must not be called after destoryView.
     */
    public void setVisibility(int visibility) {
        mForgetPasswordLayout.setVisibility(visibility);
    }
}
