package com.tencent.gcloud.msdk.api.login.ui;

/** Keys of the JSON the sign-in screen sends with a Passport sign-in. */
public class MSDKLoginUIConst {
    /** "login" or "register". */
    public static final String MSDK_LOGIN_UI_TYPE = "type";
    public static final String MSDK_LOGIN_UI_ACCOUNT = "account";
    public static final String MSDK_LOGIN_UI_PASSWORD = "password";
    /** 1 email, 2 mobile. */
    public static final String MSDK_LOGIN_UI_ACCOUNT_TYPE = "accountType";
    public static final String MSDK_LOGIN_UI_VERIFY_CODE = "verifyCode";
}
