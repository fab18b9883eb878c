/*
 * Static entry point for the login flow. Loading the class loads a native library, which backs
 * checkKey and the two deprecated page launchers. showTokenLoginPage opens a LoginDialog that is
 * tracked through a weak reference. onResult reads the login Intent and, on success, runs
 * CkeyFetchTask to exchange the returned code for a key, notify the listener and start the
 * heartbeat. validateLogin checks the network and the stored credential, then runs KeepAliveTask
 * to test the key. The heartbeat is a repeating alarm broadcast.
 */
package com.tencent.itlogin.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.tencent.itlogin.activity.LoginDialog;
import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.deviceinfo.DeviceMem;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.network.ApiClient;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.util.CredentialStore;
import com.tencent.itlogin.util.NetworkState;
import com.tencent.itlogin.util.SdkContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class ITLoginSDK {
	public static final String ERROR_DEVICE_ERROR = "device error";
	public static final String ERROR_PARAMS = "params not complete, check username & password input";
	public static final String ERROR_KEY_EXPIRE = "key expired or not found, please relogin";
	public static final String ERROR_DEVICE_STATUS_CHANGE = "device status changed, please relogin";
	public static final String ERROR_APPKEY_NOT_FOUND = "system key missing, check manifest.xml";
	public static final String ERROR_DEVICE_FORBID = "this device is forbidden, check device status";
	public static final String ERROR_DEVICE_EXIST = "this device is possesed, not other user allowed";
	public static final String ERROR_ACCOUNT = "account not exists or permission denied";
	public static final String ERROR_LOGIN_CANCELLED = "login cancelled";
	public static final String ERROR_UNKNOWN = "unknown login error";
	private static final String BROADCAST_STR = "com.tencent.itlogin";
	/**
	 * Fallback listener that onResult uses when no listener is passed; set through
	 * setLoginListener.
	 */
	private static ITLoginListener mLoginListener;
	
	/**
	 * Set to true by every onResult call and exposed through getReturn and setReturn.
	 */
	private static boolean SSO_RETURN = false;
	private static String title = "员工登录";
	private static int icon = -1;
	private static int themeType = -1;
	/**
	 * Starts empty, so get() returns null until a dialog is shown; every user null-checks it
	 * because the dialog may already have been collected.
	 */
	private static WeakReference<LoginDialog> reference = new WeakReference<LoginDialog>(null);
	
	static {
		// Runs once when the class is first used; the native methods declared below cannot be
		// called unless this library has loaded.
		System.loadLibrary("itlogin");
	}
	
	public static native boolean checkKey(String checkKey);
	
	/**
	 * ITLoginSDK提供配置登录的UI等元素的能力
	 * 使用时可在调用
	 * showTokenLoginPage(Activity activity, int requestCode)之前调用
	 * 
	 * @param theme 弹窗主题
	 * @param title 自定义登录弹窗标题
	 * @param icon 默认icon
	 * @param requestCode 登录界面返回的请求码
	 */
	public static void configITLogin(int theme, String title, int icon, int requestCode) {
		// A null title keeps the previous one, while a negative icon or theme resets it to -1, the
		// unset value that the getters report.
		if (title != null){
			ITLoginSDK.title = title;
		}
		if (icon < 0){
			ITLoginSDK.icon = -1;
		} else {
			ITLoginSDK.icon = icon;
		}
		if (theme < 0) {
            ITLoginSDK.themeType = -1;
		} else {
            ITLoginSDK.themeType = theme;
		}
		// The request code goes to both config fields; onResult later compares the Intent's
		// requestCode extra against REQUEST_CODE.
		LoginConfig.REQUEST_CODE = requestCode;
		LoginConfig.loginPageParam = requestCode;
	}

	private static PendingIntent createClockTickIntent(Context context) {
		// Each call builds an equal PendingIntent (same action, request code 0), so the one made
		// in stopHeartbeat matches the alarm set in startHeartbeat and can cancel it.
		return PendingIntent.getBroadcast(context, 0, new Intent("com.tencent.itlogin"), 0);
	}

	public static void disableOutlookLogin(boolean disable) {
		LoginConfig.IS_DISABLE_OUTLOOK = disable;
	}
	
	/**
	 * gatherDeviceInfo
	 * @param paramContext
	 * #invoke  该函数建议在app启动时首先调用，保证获取终端信息
	 */
	public static void gatherDeviceInfo(Context paramContext) {
		// SdkContext is initialised with the application context before device data is gathered.
		SdkContext.init(paramContext.getApplicationContext());
		DeviceMem paramIAuthenDeviceInfo = DeviceMem.getInstance(paramContext);
		paramIAuthenDeviceInfo.gatherDeviceInfo();
	}

	public static String getITLoginVersion() {
		return "1.3.2";
	}
	public static int getIcon() {
		return icon;
	}


	/**
	 * 返回登录成功后返回的凭据Credential
	 * @param context
	 * @return token 解析失败时返回null
	 * 
	 */
	public static Credential getLoginInfo(Context context) {
		CredentialStore paramCredentialStore = new CredentialStore(context);
		Credential token = null;
		try {
			// A ParseException is printed and swallowed, so a stored credential that cannot be
			// parsed is reported as null.
			token = paramCredentialStore.getCredential();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return token;
	}

	public static boolean getReturn() {
		return SSO_RETURN;
	}
	
	public static int getTheme() {
		return themeType;
	}

	public static String getTitle() {
		return title;
	}
	
	private static boolean hasCachedKey(Context paramContext) {
		return new CredentialStore(paramContext).hasKey();
	}

	public static boolean isMOAInstalled(Context paramContext) {
		boolean paramBoolean = false;
		try {
			// getApplicationInfo throws when the package is absent; any exception is read as "not
			// installed".
			paramContext.getPackageManager().getApplicationInfo("myworkspace.mobile.clients.android", 8192);
			paramBoolean = true;
		} catch (Exception localException) {
			return false;
		}
		return paramBoolean;
	}

	public static boolean isMOARegistered(Context paramContext) {
		// True when either of the two schemes resolves to the checked package.
		return (isSchemeRegistered(paramContext, "itlogin-moa:")) || (isSchemeRegistered(paramContext, "moa-itlogin3:"));
	}

	public static boolean isSchemeRegistered(Context paramContext, String paramString) {
		boolean paramBoolean = false;
		Uri localUri = Uri.parse(paramString);
		Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
		List localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
		// No resolving activity, whether the list is null or empty, means false right away.
		if ((localList == null) || (localList.size() == 0)) {
			return false;
		}
		for (int i = 0;; i++) {
			if (i >= localList.size()) {
				break;
			}
			// Only a handler from that specific package counts; another app registered for the
			// same scheme leaves the result false.
			if (((ResolveInfo) localList.get(i)).activityInfo.packageName.equals("myworkspace.mobile.clients.android")) {
				paramBoolean = true;
				break;
			}
		}
		return paramBoolean;
	}

	/*
	 * 删除本地的凭据，相当于注销登录
	 */
	public static boolean logout(Context paramContext) {
		// Removing the stored credential is the whole logout; the result is whatever clear
		// reports.
		return new CredentialStore(paramContext).clear();
	}

	private static native void nativeStartActivity(Context paramContext, int paramInt);
	private static native void nativeStartActivityWithParams(Context paramContext, int paramInt, String paramString1, String paramString2);
	
	
	/**
	 * 登录弹窗取消
	 */
	public static void onLoginCancel() {
		// Pending log output is flushed before the dialog, if still showing, is dismissed.
		Logger.flush();
		LoginDialog loginDialog = reference.get();
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		} 
	}

	public static void onResult(int paramInt, Intent paramIntent, Context context) {
		onResult(paramInt, paramIntent, null, context);
	}

	public static void onResult(int paramInt, Intent paramIntent, ITLoginListener listener, Context context) {
		if (listener==null){
			// With neither a passed listener nor a registered one, the listener calls below have
			// no target.
			listener=mLoginListener;
		}
		SSO_RETURN = true;
		ITLoginError iTLoginError = new ITLoginError();
		// A missing Intent, or a requestCode extra that differs from the configured one, counts as
		// failure; for example, with REQUEST_CODE 100, an Intent without the extra reads 0 and
		// fails here.
		if (paramIntent == null || paramIntent.getIntExtra("requestCode", 0) != LoginConfig.REQUEST_CODE) {
			if (paramInt == Activity.RESULT_CANCELED) {
				iTLoginError.setStatus_id(-1);
				iTLoginError.setMsg(ERROR_LOGIN_CANCELLED);
			} else {
				iTLoginError.setStatus_id(-1);
				iTLoginError.setMsg("未知错误");
			}
			listener.onLoginFailure(iTLoginError);
			// Only the loading state is hidden; the dialog stays open so the user can try again.
			LoginDialog loginDialog = reference.get();
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.hideLoading();
			} 
			return;
		}

		if (paramIntent.hasExtra("success")) {
			if (!paramIntent.getBooleanExtra("success", false)) {
				// The status comes from the Intent, defaulting to -1; a cancelled result replaces
				// the returned message with the cancel text.
				iTLoginError.setStatus_id(paramIntent.getIntExtra("status_id", -1));
				if (paramInt == Activity.RESULT_CANCELED) {
					iTLoginError.setMsg(ERROR_LOGIN_CANCELLED);
				} else {
					iTLoginError.setMsg(paramIntent.getStringExtra("msg"));
				}
				listener.onLoginFailure(iTLoginError);
				LoginDialog loginDialog = reference.get();
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.hideLoading();
				} 

			} else {
				// Success carries a code that the background task exchanges for a key; the
				// listener hears nothing until that task finishes.
				String code = paramIntent.getStringExtra("code");
				new CkeyFetchTask(context, listener).execute(code);
			}
		} else {
			// An Intent that matches the request code but has no "success" extra is reported as a
			// generic failure.
			iTLoginError.setMsg("未知错误");
			iTLoginError.setStatus_id(-1);
			listener.onLoginFailure(iTLoginError);
		}
	}

	public static void setLoginListener(ITLoginListener listener) {
		mLoginListener = listener;
	}
	
	public static void setReturn(boolean paramBoolean) {
		SSO_RETURN = paramBoolean;
	}
	
	@Deprecated
	public static void showTokenLoginPage(Activity activity, int requestCode) {
		// Recording the code here lets onResult accept the result this launch produces.
		LoginConfig.REQUEST_CODE = requestCode;
		nativeStartActivity(activity, requestCode);
	}

	public static void showTokenLoginPage(Activity activity, int requestCode, ITLoginListener listener) {
		LoginConfig.REQUEST_CODE = requestCode;
		// A dialog that is already showing is brought forward and keeps its original listener;
		// otherwise a new one is created and replaces the weak reference.
		if (reference.get() != null && reference.get().isShowing()){
			reference.get().show();
		} else {
			LoginDialog paramDialog = new LoginDialog(activity, listener);
			reference = new WeakReference<LoginDialog>(paramDialog);
			paramDialog.show();
		}
	}
	
	@Deprecated
	public static void showTokenLoginPage(Activity activity, int requestCode, String username, String password) {
		LoginConfig.REQUEST_CODE = requestCode;
		nativeStartActivityWithParams(activity, requestCode, username, password);
	}

	/**
	 * 统一使用ITLoginBaseActivityManager里的startHeartbeat和stopHeartbeat控制keepalive
	 * @param context
	 * @descripton 启动周期为15分钟
	 */
	public static void startHeartbeat(Context context) {
		Logger.log("startHeartbeat");
		// Cancelling first makes each call replace the previous alarm instead of adding another.
		stopHeartbeat(context);  //保证每次heartbeat调动是覆盖动作
		AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The start time is rounded to a minute: 10:20:57.300 becomes 10:20:57.000, then 10:21:02
		// after adding 5 s, then 10:21:00; at 10:20:30 it ends at 10:20:00, a time already past,
		// which the alarm treats as due.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.SECOND, 5);
		calendar.set(Calendar.SECOND, 0);
		// RTC alarms do not wake the device; 60 * 15 * 1000 ms gives one broadcast every 15
		// minutes.
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60 * 15 * 1000, createClockTickIntent(context.getApplicationContext()));
	}

	public static void stopHeartbeat(Context context) {
		Logger.log("stopHeartbeat");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(createClockTickIntent(context.getApplicationContext()));
	}

	public static void validateLogin(Activity activity, ITLoginAuthListener iTLoginAuthListener) {
		int netState = NetworkState.getNetworkType(activity);
		// A network type of -1 fails at once with status -2, and no request is made.
		if (netState == -1) {
			ITLoginError iTLoginError = new ITLoginError();
			iTLoginError.setStatus_id(-2);
			iTLoginError.setMsg("网络连接异常");
			iTLoginAuthListener.onAuthFailure(iTLoginError);
			
		} else if (hasCachedKey(activity.getApplicationContext())) {
			// A key is known to exist, but parsing the credential can still fail, which is
			// reported as status 2002; no cached key at all gives 2003.
			CredentialStore paramCredentialStore = new CredentialStore(activity.getApplicationContext());
			try {
				Credential iTLoginCredentail = paramCredentialStore.getCredential();
				
				// The stored key is the only parameter passed to the keep-alive request.
				new KeepAliveTask(activity, iTLoginAuthListener).execute(iTLoginCredentail.getKey());
			} catch (ParseException e1) {
				e1.printStackTrace();
				ITLoginError iTLoginError = new ITLoginError();
				iTLoginError.setStatus_id(2002);
				iTLoginError.setMsg("sdk appkey错误或者失效");
				iTLoginAuthListener.onAuthFailure(iTLoginError);
			}
		} else {
			ITLoginError iTLoginError = new ITLoginError();
			iTLoginError.setStatus_id(2003);
			iTLoginError.setMsg("credentialkey已经过期或不存在，需重新token验证");
			iTLoginAuthListener.onAuthFailure(iTLoginError);
		}
	}

	/**
	 * Exchanges the login code for a key off the main thread: onPreExecute shows loading,
	 * doInBackground makes the request, and onPostExecute updates the dialog and notifies the
	 * listener.
	 */
	private static class CkeyFetchTask extends AsyncTask<String, Void, ITLoginError> {

		private Context context;
		private ITLoginListener listener;

		private CkeyFetchTask(Context context, ITLoginListener listener) {
			this.context = context;
			this.listener = listener;
		}

		protected ITLoginError fetchCkey(String... parmas) {
			ApiClient apiClient = null;
			ITLoginError iTLoginKeyGet = new ITLoginError();
			try {
				apiClient = ApiClient.create("https://sso.example/get_ckey",
						context, parmas);
				iTLoginKeyGet = apiClient.request();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				iTLoginKeyGet.setStatus_id(-2);
				iTLoginKeyGet.setMsg("网络连接异常");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				iTLoginKeyGet.setStatus_id(-2);
				iTLoginKeyGet.setMsg("网络连接异常");
				e.printStackTrace();
			}
			// The context is dropped once the request is done, so the finished task no longer
			// holds it.
			context = null;
			return iTLoginKeyGet;
		}

		protected void handleCkeyResult(ITLoginError iTLoginKeyGet) {

			// Only status 0 counts as success; the dialog closes, the listener is told, and the
			// heartbeat starts through the activity manager.
			if (iTLoginKeyGet.getStatus_id() == 0) {
				LoginDialog loginDialog = reference.get();
				if (loginDialog != null && loginDialog.isShowing()) {
					loginDialog.hideLoading();
					loginDialog.dismiss(); //登录成功，直接关闭
				} 
				listener.onLoginSuccess();
				ITLoginBaseActivityManager.getInstance().startHeartbeat();

			} else {
				LoginDialog loginDialog = reference.get();
				if (loginDialog != null && loginDialog.isShowing()) {
					// On failure the dialog stays open with loading hidden, so the user can retry.
					loginDialog.hideLoading();
				} 
				listener.onLoginFailure(iTLoginKeyGet);
			}
			context = null;
		}

		@Override
		protected ITLoginError doInBackground(String... params) {
			return fetchCkey(params);
		}

		@Override
		protected void onPostExecute(ITLoginError result) {
			handleCkeyResult(result);
		}

		@Override
		protected void onPreExecute() {
			LoginDialog loginDialog = reference.get();
			// Loading is shown on any dialog still referenced, whether or not it is showing.
			if (loginDialog != null) {
				loginDialog.showLoading();
			} 
			super.onPreExecute();
		}

	}

	/**
	 * Checks a stored key against the keep-alive endpoint in the background and reports the result
	 * to an auth listener.
	 */
	private static class KeepAliveTask extends AsyncTask<String, Void, ITLoginError> {
		private Context context;
		private ITLoginAuthListener listener;

		private KeepAliveTask(Context context, ITLoginAuthListener listener) {
			this.context = context;
			this.listener = listener;
		}

		protected ITLoginError fetchKeepAlive(String... parmas) {
			ApiClient apiClient = null;
			ITLoginError iTLoginKeyGet = new ITLoginError();
			try {
				apiClient = ApiClient.create("https://api.example/api/user/keepalive.php", context, parmas);
				iTLoginKeyGet = apiClient.request();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				iTLoginKeyGet.setStatus_id(-2);
				iTLoginKeyGet.setMsg("网络连接异常");
			} catch (PackageManager.NameNotFoundException e) {
				iTLoginKeyGet.setStatus_id(-2);
				iTLoginKeyGet.setMsg("网络连接异常");
				e.printStackTrace();
			} catch (IOException e) {
				iTLoginKeyGet.setStatus_id(-2);
				iTLoginKeyGet.setMsg("网络连接异常");
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A NullPointerException during the request is reported as status -1 with a
				// generic error message instead of crashing the task.
				iTLoginKeyGet.setStatus_id(-1);
				iTLoginKeyGet.setMsg("未知错误");
			}
			context = null;
			return iTLoginKeyGet;
		}

		protected void handleKeepAliveResult(ITLoginError iTLoginKeyGet) {

			if (listener != null) {
				int status = iTLoginKeyGet.getStatus_id();

				// Any status from 0 to 99 counts as valid: 0 or 42 succeed, while 100 or -2 fail.
				if (status < 100 && status >= 0) {
					listener.onAuthSuccess();
				} else {
					listener.onAuthFailure(iTLoginKeyGet);
				}
				// Clearing the listener means each task reports its result at most once.
				listener = null;
			}
		}

		@Override
		protected ITLoginError doInBackground(String... params) {
			return fetchKeepAlive(params);
		}

		@Override
		protected void onPostExecute(ITLoginError result) {
			handleKeepAliveResult(result);
		}
	}

}
