/*
 * Singleton that the base activity classes drive from their lifecycle methods to decide when to
 * validate the login token, show the login page and forward SDK callbacks. On resume it validates
 * if checking is allowed or if more than 15 minutes have passed since the stored last check. It
 * then blocks further checks and registers a receiver. On pause it unregisters the receiver and
 * re-allows checks after one second. SDK results arrive through its own listener methods, which
 * show toasts, save timestamps, start the heartbeat and forward to the registered listeners. init
 * must run first because several of these use appContext.
 */
package com.tencent.itlogin.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.log.Logger;
import com.tencent.itlogin.util.FileUtil;
import com.tencent.itlogin.util.PermissionUtil;
import com.tencent.itlogin.deviceinfo.DeviceMem;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面基类的单例管理器，在Activity生命周期中处理IT登录SDK的验证、登录和注销流程。
 */
public class ITLoginBaseActivityManager implements ITLoginAuthListener,
		ITLoginListener {

	private static ITLoginBaseActivityManager instance = new ITLoginBaseActivityManager();
	private Context appContext;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Written both from the Timer thread and from the main thread.
	 */
	public boolean checkAllowed = true;
	private final long resetDelay = 1000;
	/**
	 * Set only in onActivityResume; onActivityPause, the receiver and onAuthFailure read it
	 * afterwards.
	 */
	private Activity currentActivity;
	private ITLoginAuthListener authListener;
	private ITLoginListener listener;

	public ITLoginAuthListener getITLoginAuthListener() {
		return authListener;
	}

	public void setITLoginAuthListener(ITLoginAuthListener listener) {
		authListener = listener;
	}

	public ITLoginListener getITLoginListener() {
		return listener;
	}

	public void setITLoginListener(ITLoginListener mListener) {
		listener = mListener;
		// The SDK's listener is replaced as well, so it always matches the most recent setter
		// call.
		ITLoginSDK.setLoginListener(mListener);
	}

	private ITLoginBaseActivityManager() {

	}

	/**
	 * 延时后放行验证
	 */
	private void allowCheckAfterDelay() {
		// Each pause creates a new Timer. If another base activity resumes within resetDelay,
		// disableCheck cancels it and checkAllowed stays false. For example, pause at 0 ms and
		// resume at 200 ms gives no validation unless the 15-minute rule applies.
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				checkAllowed = true;
			}
		};
		timer.schedule(timerTask, resetDelay);
	}

	/**
	 * 判断是否需要验证（距上次验证超过15分钟）
	 * 
	 * @param act
	 * @return
	 */
	private boolean needKeyCheck(Activity act) {
		boolean isNeed = false;
		SharedPreferences sp = act.getSharedPreferences("KeyCheckDate",
				Context.MODE_PRIVATE);
		Long lastCheckDate = sp.getLong("lastCheck", 0);
		Long currentTimeMillis = System.currentTimeMillis();

		// 1000*60*15 is 900000 ms. Because lastCheck defaults to 0, the first call always needs a
		// check, and storing the time here restarts the window.
		if (currentTimeMillis - lastCheckDate <= 1000 * 60 * 15) {
			Logger.log("no need to check key");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("lastCheck", currentTimeMillis);
			editor.commit();
			Logger.log("need to check key");
			isNeed = true;
		}
		return isNeed;
	}

	/**
	 * 暂停验证
	 */
	private void disableCheck() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		checkAllowed = false;
	}

	public static ITLoginBaseActivityManager getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		appContext = ctx.getApplicationContext();
		// 采集设备信息使用，一般放到最早的生命周期当中，提高设备信息采集的成功率
		ITLoginSDK.gatherDeviceInfo(appContext);
	}

	/**
	 * 注销，同时停止心跳
	 * 
	 * @param activity
	 */
	public void logout(Activity activity) {
		Logger.log("logout");
		// Uses appContext in stopHeartbeat, so init must already have run.
		boolean finishingLogout = ITLoginSDK.logout(activity
				.getApplicationContext());

		// 跳转到登陆页面
		ITLoginSDK.showTokenLoginPage(activity, LoginConfig.loginPageParam, this);
		// 停止心跳
		ITLoginSDK.stopHeartbeat(appContext);
		// 注销页面回调
		onFinishLogout(finishingLogout);
	}

	/**
	 * Activity创建时回调
	 * 
	 * @param act
	 */
	public void onActivityCreate(Context act) {
		Logger.log("onActivityCreate");

		// 先请求存储和电话权限，再采集设备信息
		try {
			// Only NameNotFoundException is caught; any other exception propagates into the
			// calling activity's onCreate.
			PermissionUtil
					.requestPermissions(act, new String[] {
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_PHONE_STATE" });
			DeviceMem dm = new DeviceMem(act.getApplicationContext());
			dm.gatherDeviceInfo();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String persisPath = FileUtil.getFullPath(FileUtil.PERSIST_DIR);
		boolean createDir = FileUtil.createDir(persisPath);
		Logger.log("createDir :" + createDir + " path:" + persisPath);
	}

	/**
	 * Activity退出的时候回调
	 */
	public void onActivityFinish() {
		Logger.log("onActivityFinish");
		ITLoginSDK.onLoginCancel();
	}

	/**
	 * Activity不可见前回调
	 */
	public void onActivityPause() {
		allowCheckAfterDelay();
		// Unregisters the receiver registered in the preceding onActivityResume on the same
		// activity.
		currentActivity.unregisterReceiver(validateReceiver);
	}

	/**
	 * Activity可见时回调，处理验证并暂停后续验证
	 * 
	 * @param act
	 */
	public void onActivityResume(Activity act) {
		Logger.log("onActivityResume");
		currentActivity = act;
		// && binds before ||, so needKeyCheck, and its timestamp write, runs only when the return
		// flag is set or checkAllowed is false.
		if (!ITLoginSDK.getReturn() && checkAllowed
				|| needKeyCheck(act)) {
			validateLogin(act);
		}
		// Cleared on every resume, so the return flag suppresses at most one check.
		ITLoginSDK.setReturn(false);
		disableCheck();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.itlogin");
		// With a null scheduler, onReceive runs on the main thread; any broadcast with this action
		// revalidates the current activity.
		currentActivity.registerReceiver(validateReceiver, filter, null,
				null);
	}

	private BroadcastReceiver validateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ITLoginSDK.validateLogin(currentActivity,
					ITLoginBaseActivityManager.this);
		}
	};

	// 登陆验证
	public void validateLogin(Activity act) {
		Logger.log("validateLogin");
		// 验证用户是否已登陆
		ITLoginSDK.validateLogin(act, this);
	}

	// 提供设置日志级别的方法,开发者使用
	public void setLogLevel(byte l) {
		try {
			Logger.setLevel(l);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 启动心跳
	public void startHeartbeat() {
		ITLoginSDK.startHeartbeat(appContext);
	}

	@Override
	@SuppressLint("NewApi")
	public void onAuthFailure(ITLoginError error) {
		// A positive status_id triggers the toast, the login page and the logout; the auth
		// listener is notified for every status.
		if (error.getStatus_id() > 0) {
			// 提示登录失败原因
			String secondKey = "credentialkey已经过期或不存在，需重新token验证";
			// The one fixed expired-credential message gets no toast, but the login page is still
			// shown.
			if (!secondKey.equals(error.getMsg())) {
				Toast.makeText(appContext,
						error.getMsg() + " (" + error.getStatus_id() + ")",
						Toast.LENGTH_SHORT).show();
			}
			// isDestroyed exists only from API 17, so older systems check isFinishing instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!currentActivity.isDestroyed()) {
					ITLoginSDK.showTokenLoginPage(currentActivity,
							LoginConfig.loginPageParam, this);
				}
			} else {
				if (!currentActivity.isFinishing()) {
					ITLoginSDK.showTokenLoginPage(currentActivity,
							LoginConfig.loginPageParam, this);
				}
			}
			
			ITLoginSDK.logout(appContext.getApplicationContext());
		}

		if (authListener != null) {
			authListener.onAuthFailure(error);
		}
	}

	@Override
	public void onAuthSuccess() {
		SharedPreferences sp = appContext.getSharedPreferences("KeyCheckDate",
				Context.MODE_PRIVATE);
		// A successful check restarts the 15-minute window used by needKeyCheck.
		sp.edit().putLong("lastCheck", System.currentTimeMillis()).commit();
		if (authListener != null) {
			authListener.onAuthSuccess();
		}
	}

	@Override
	public void onLoginSuccess() {
		if (listener != null) {
			listener.onLoginSuccess();
		}
		// The heartbeat starts after the listener has been notified and regardless of whether one
		// is set.
		startHeartbeat();
	}

	@Override
	public void onLoginFailure(ITLoginError error) {
		// No toast appears for an empty message or for status 2001, but the listener is still
		// notified.
		if (!"".equals(error.getMsg())
				&& 2001 != error.getStatus_id()) {
			String message = error.getMsg() + " (" + error.getStatus_id() + ")";
			Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
		}
		if (listener != null) {
			listener.onLoginFailure(error);
		}
	}

	@Override
	public void onLoginCancel() {
		if (listener != null) {
			listener.onLoginCancel();
		}
	}

	@Override
	public void onFinishLogout(boolean finishLogout) {
		// Also reached from logout, with the value returned by ITLoginSDK.logout.
		if (listener != null) {
			listener.onFinishLogout(finishLogout);
		}
	}

}
