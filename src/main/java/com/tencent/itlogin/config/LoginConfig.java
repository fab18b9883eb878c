package com.tencent.itlogin.config;

/**
 * 登录配置：登录页的请求码与是否关闭Outlook登录。
 */
public class LoginConfig {

	/** The request code the login page answers with; onResult compares the "requestCode" extra with it. */
	public static int REQUEST_CODE = 1000;

	/** The request code the activity manager opens the login page with (set by configITLogin). */
	public static int loginPageParam = REQUEST_CODE;

	/** True hides the Outlook account sign-in in the login dialog. */
	public static boolean IS_DISABLE_OUTLOOK = false;
}
