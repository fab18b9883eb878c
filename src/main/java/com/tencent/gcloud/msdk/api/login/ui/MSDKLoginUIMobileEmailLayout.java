/*
 * Drives the mobile/email sign-in form. The constructor inflates its layout into the ViewStub,
 * finds the account and password inputs, the login button and two text links, and handles all
 * three clicks itself. A login click validates the account and password and shows a toast for the
 * first problem found. Otherwise it packs the entries into JSON, calls MSDKPlatform.Login.login,
 * then tells the optional OnClickListener. Register and forgot-password clicks are only forwarded
 * to the listener. After destoryView the getters return "", while setVisibility and the login
 * branch of onClick still need the views.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginUIMobileEmailLayout implements View.OnClickListener {
    /**
     * onLoginButtonClick fires only after the login call has been issued. The other two callbacks
     * are forwarded with no checks.
     */
    public interface OnClickListener {
        void onLoginButtonClick();
        void onRegisterButtonClick();
        void onForgetPasswordClick();
    }

    private Activity mActivity;

    private OnClickListener listener;

    private ViewStub mLoginUIMobileEmailViewStub;
    private ViewGroup mMobileEmailLayout;

    private MSDKLoginUIClearableEditTextView mMobileEmailEnterEditText;
    private MSDKLoginUIEditTextView mPasswordEnterEditText;

    private Button mLoginButton;
    private TextView mRegisterTextView;
    private TextView mForgetPasswordTextView;

    public MSDKLoginUIMobileEmailLayout(Activity activity, ViewStub loginUIMobileEmailViewStub) {
        mActivity = activity;
        mLoginUIMobileEmailViewStub = loginUIMobileEmailViewStub;
        mLoginUIMobileEmailViewStub.setLayoutResource(R.layout.layout_msdk_mobile_email_input);
        // A ViewStub can be inflated only once, so each instance needs a stub that has not been
        // inflated yet.
        mMobileEmailLayout = (ViewGroup) mLoginUIMobileEmailViewStub.inflate();
        mMobileEmailEnterEditText = (MSDKLoginUIClearableEditTextView) mMobileEmailLayout.findViewById(R.id.msdk_login_ui_mobile_email_enter);
        mPasswordEnterEditText = (MSDKLoginUIEditTextView) mMobileEmailLayout.findViewById(R.id.msdk_login_ui_password_enter);
        // Set in code, this input type replaces the layout's own, so the password is masked.
        mPasswordEnterEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mLoginButton = (Button) mMobileEmailLayout.findViewById(R.id.msdk_login_ui_login_btn);
        mLoginButton.setOnClickListener(this);
        mRegisterTextView = (TextView) mMobileEmailLayout.findViewById(R.id.msdk_login_ui_register_btn);
        mRegisterTextView.setOnClickListener(this);
        mForgetPasswordTextView = (TextView) mMobileEmailLayout.findViewById(R.id.msdk_login_ui_forgot_password);
        mForgetPasswordTextView.setOnClickListener(this);
    }

    // destroy this view layout object
    public void destoryView() {
        MSDKLog.d("MSDKLoginUIMobileEmailLayout destroyed.");

        // The three clickable views hold this object as their listener, so each is unhooked before
        // its reference is dropped.
        mMobileEmailEnterEditText = null;
        mPasswordEnterEditText = null;

        if (mForgetPasswordTextView != null) {
            mForgetPasswordTextView.setOnClickListener(null);
            mForgetPasswordTextView = null;
        }

        if (mLoginButton != null) {
            mLoginButton.setOnClickListener(null);
            mLoginButton = null;
        }

        if (mRegisterTextView != null) {
            mRegisterTextView.setOnClickListener(null);
            mRegisterTextView = null;
        }

        mMobileEmailLayout = null;
        mLoginUIMobileEmailViewStub = null;
    }

    public String getLoginPassword() {
        return mPasswordEnterEditText != null ? mPasswordEnterEditText.getText().toString() : "";
    }

    public String getMobileEmailText() {
        return mMobileEmailEnterEditText != null ? mMobileEmailEnterEditText.getText().toString() : "";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.msdk_login_ui_login_btn) {
            MSDKLog.d("MSDKLoginUI - login button clicked");
            // The inputs are read only in this branch, so register and forgot-password clicks work
            // without touching them.
            String accountNumber = mMobileEmailEnterEditText.getText().toString();
            String password = mPasswordEnterEditText.getText().toString();

            // check the account input
            // the input is empty
            if (IT.isEmpty(accountNumber)) {
                MSDKLog.d("the input account is empty");

                String logInfoStr = "please_enter_mobile_email";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);

                return;
            }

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

            // check the password input
            if (IT.isEmpty(password) || password.length() < 8) {
                MSDKLog.d("the input password is too short");

                String logInfoStr = "please_enter_login_password";
                int resId = ResourceUtil.getStringId(mActivity, logInfoStr);
                String logInfo = mActivity.getResources().getString(resId);

                MSDKLoginUIToast.getInstance().showToast(mActivity, logInfo);
            }
            else if(!MSDKLoginUIUtils.isValidPassword(password)) {
                MSDKLog.d("the input password is invalid");

                // This toast is given the resource id itself rather than the resolved string.
                int resId = ResourceUtil.getStringId(mActivity, "entered_password_contain_invalid_charaters");
                MSDKLoginUIToast.getInstance().showToast(mActivity, resId);
            }
            else {
                // The JSON carries type "login", the account, the plain password and the account
                // type (2 for "SMS", otherwise 1). If put throws, the exception is only printed
                // and login still runs with the keys added so far.
                JSONObject extraJsonData = new JSONObject();
                try {
                    extraJsonData.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "login");
                    extraJsonData.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, accountNumber);
                    extraJsonData.put(MSDKLoginUIConst.MSDK_LOGIN_UI_PASSWORD, password);

                    int accountTypeNum = accountType.equals("SMS") ? 2 : 1;
                    extraJsonData.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, accountTypeNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // call the api for login using the username and password
                MSDKPlatform.Login.login("Passport", "", "", extraJsonData.toString());

                // notify the app through OnClickListener
                if (listener == null) {
                    MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
                } else {
                    listener.onLoginButtonClick();
                }
            }
        }
        else if (viewId == R.id.msdk_login_ui_register_btn) {
            MSDKLog.d("MSDKLoginUI - register button clicked");

            // notify the app through OnClickListener
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onRegisterButtonClick();
            }
        }
        else if (viewId == R.id.msdk_login_ui_forgot_password) {
            MSDKLog.d("MSDKLoginUI - forget password clicked");

            // notify the app through OnClickListener
            if (listener == null) {
                MSDKLog.d("Please set MSDKLoginUIMobileEmailLayout.OnClickListener if you want to handle the click event");
            } else {
                listener.onForgetPasswordClick();
            }
        }
    }

    /**
     * May be set or replaced at any time. With null, a valid login click still calls the platform
     * and only logs.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the inflated layout, so it must not be called after destoryView.
     */
    public void setVisibility(int visibility) {
        mMobileEmailLayout.setVisibility(visibility);
    }
}
