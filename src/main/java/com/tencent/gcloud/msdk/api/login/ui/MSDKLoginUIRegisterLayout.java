/*
 * Inflates the register form from a view stub and handles both of its buttons in one onClick, told
 * apart by view ID. The send button checks the account, asks the account service for a code, then
 * disables itself for a countdown of mCountDownTime seconds. The register button checks the code,
 * the account and the passwords in turn and signs in to Passport with them as JSON. A failed check
 * shows a toast and stops there. destoryView cancels the countdown and clears the button
 * reference, which is why the timer's callbacks check that reference for null.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The register form: email or mobile number, password twice and the verification code sent to
 * the account; registering signs in with the new Passport account.
 */
public class MSDKLoginUIRegisterLayout implements View.OnClickListener {
    public interface OnClickListener {
        void onRegisterAccountButtonClick();

        void onSendVerificationButtonClick();
    }

    private final Activity mActivity;
    private final int mCountDownTime;
    private OnClickListener listener;
    private ViewGroup mRegisterLayout;
    private TextView mAccount;
    private TextView mPassword;
    private TextView mPasswordAgain;
    private TextView mVerificationCode;
    private Button mSendButton;
    private CountDownTimer timer;

    public MSDKLoginUIRegisterLayout(Activity activity, ViewStub viewStub, int countDownTime) {
        mActivity = activity;
        mCountDownTime = countDownTime;
        viewStub.setLayoutResource(R.layout.layout_msdk_register_account);
        mRegisterLayout = (ViewGroup) viewStub.inflate();
        mAccount = (TextView) mRegisterLayout.findViewById(R.id.msdk_register_enter_mobile_email);
        mPassword = (TextView) mRegisterLayout.findViewById(R.id.msdk_register_enter_password);
        mPasswordAgain = (TextView) mRegisterLayout.findViewById(R.id.msdk_register_enter_password_again);
        mVerificationCode = (TextView) mRegisterLayout.findViewById(R.id.msdk_register_enter_verification_code);
        mSendButton = (Button) mRegisterLayout.findViewById(R.id.msdk_register_send_verification_code);
        mSendButton.setOnClickListener(this);
        mRegisterLayout.findViewById(R.id.msdk_register_button).setOnClickListener(this);
    }

    /**
     * Resolves the message as a string resource looked up by name.
     */
    private void toast(String name) {
        MSDKLoginUIToast.getInstance().showToast(mActivity, ResourceUtil.getStringId(mActivity, name));
    }

    /** 1 for an email, 2 for a mobile number, 0 (after telling the user) for anything else. */
    private int accountType(String account) {
        if (IT.isEmpty(account)) {
            toast("please_enter_mobile_email");
            return 0;
        }
        // Email is tested first, so a string that passes both tests counts as an email.
        if (MSDKLoginUIUtils.isValidEmail(account)) return 1;
        if (MSDKLoginUIUtils.isValidMobile(account)) return 2;
        toast("please_enter_valid_email_mobile_number");
        return 0;
    }

    @Override
    public void onClick(View v) {
        String account = mAccount.getText().toString();
        if (v.getId() == R.id.msdk_register_send_verification_code) {
            int accountType = accountType(account);
            // accountType has already shown the reason, so nothing more is done.
            if (accountType == 0) return;
            MSDKPlatform.Account.requestVerifyCode("Passport", account, 0, accountType, "en", "", "{}");
            // The button stays disabled until the countdown ends, so it cannot request a second
            // code in the meantime.
            mSendButton.setEnabled(false);
            timer = new CountDownTimer(mCountDownTime * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are divided down to whole seconds, so 59999 ms shows
                    // "59s".
                    if (mSendButton != null) mSendButton.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // destoryView sets mSendButton to null, so a callback that lands after it does
                    // nothing.
                    if (mSendButton != null) {
                        mSendButton.setEnabled(true);
                        mSendButton.setText(R.string.resend_verification_code);
                    }
                }
            }.start();
            if (listener != null) listener.onSendVerificationButtonClick();
            return;
        }
        String password = mPassword.getText().toString();
        String code = mVerificationCode.getText().toString();
        int accountType;
        // The checks run in this order and only the first failure is reported: code, account,
        // password length, password characters, then the repeated password.
        if (IT.isEmpty(code)) {
            toast("please_enter_verification_code");
        } else if ((accountType = accountType(account)) == 0) {
            return;
        } else if (password.length() < 8) {
            toast("please_enter_login_password");
        } else if (!MSDKLoginUIUtils.isValidPassword(password)) {
            toast("entered_password_contain_invalid_charaters");
        } else if (!password.equals(mPasswordAgain.getText().toString())) {
            toast("two_password_are_different");
        } else {
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "register")
                        .put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, account)
                        .put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, password)
                        .put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, accountType)
                        .put(MSDKLoginUIConst.MSDK_LOGIN_UI_VERIFY_CODE, code);
            } catch (JSONException e) {
                // A failure while building the JSON drops the registration silently, with no
                // sign-in and no listener call.
                return;
            }
            // The form's values go as the JSON argument marked with type "register", and the
            // listener hears of it only after the sign-in call.
            MSDKPlatform.Login.login("Passport", "", "", extraJson.toString());
            if (listener != null) listener.onRegisterAccountButtonClick();
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        mRegisterLayout.setVisibility(visibility);
    }

    public void destoryView() {
        if (timer != null) timer.cancel();
        listener = null;
        mSendButton = null;
    }
}
