/*
 * Builds the sign-in dialog from layout, string and view resources looked up by name in the host
 * app's package, taking theme, title and icon from ITLoginSDK. Both buttons show progress and open
 * the token login page with LoginConfig.REQUEST_CODE, and the account button also passes the two
 * typed fields. Cancelling tells the listener and then the SDK. moaReady is fixed in the
 * constructor and decides whether hideLoading re-enables the buttons.
 */
package com.tencent.itlogin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

/**
 * 员工登录弹窗：由MOA应用登录，或以Outlook账号登录（LoginConfig.IS_DISABLE_OUTLOOK可关闭）。
 * 两种方式都打开MOA的登录页，结果经SchemeLaunchActivity或onActivityResult交给ITLoginSDK.onResult。
 * 未安装MOA时只显示提示。标题、图标与主题来自ITLoginSDK.configITLogin；资源按名称查找（随应用资源合并）。
 */
public class LoginDialog extends Dialog {

	private final Activity activity;
	private final boolean moaReady;
	private final TextView message;
	private final View loading;
	private final View moaLogin;
	private final View outlookLogin;

	public LoginDialog(final Activity activity, final ITLoginListener listener) {
		// A negative theme from the SDK becomes 0, which makes Dialog use its default theme.
		super(activity, Math.max(ITLoginSDK.getTheme(), 0));
		this.activity = activity;
		setContentView(resource("itlogin_login_dialog", "layout"));
		((TextView) view("itlogin_title")).setText(ITLoginSDK.getTitle());
		// Only a non-negative icon replaces the image the layout already has.
		if (ITLoginSDK.getIcon() >= 0) {
			((ImageView) view("itlogin_icon")).setImageResource(ITLoginSDK.getIcon());
		}
		message = (TextView) view("itlogin_message");
		loading = view("itlogin_loading");
		moaLogin = view("itlogin_moa_login");
		outlookLogin = view("itlogin_outlook_login");
		view("itlogin_outlook").setVisibility(LoginConfig.IS_DISABLE_OUTLOOK ? View.GONE : View.VISIBLE);
		// Both checks must hold; otherwise the message is shown and hideLoading keeps both buttons
		// disabled.
		moaReady = ITLoginSDK.isMOAInstalled(activity) && ITLoginSDK.isMOARegistered(activity);
		if (!moaReady) {
			message.setText(resource("itlogin_moa_missing", "string"));
		}
		hideLoading();
		moaLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				ITLoginSDK.showTokenLoginPage(activity, LoginConfig.REQUEST_CODE);
			}
		});
		outlookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				ITLoginSDK.showTokenLoginPage(activity, LoginConfig.REQUEST_CODE,
						((EditText) view("itlogin_account")).getText().toString(),
						((EditText) view("itlogin_password")).getText().toString());
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The caller's listener hears of the cancel before the SDK does.
				listener.onLoginCancel();
				ITLoginSDK.onLoginCancel();
			}
		});
	}

	private int resource(String name, String type) {
		// getIdentifier returns 0 when the name is not found among this package's resources.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private View view(String id) {
		return findViewById(resource(id, "id"));
	}

	/** Shows progress and holds the sign-in buttons while the MOA app or the key request runs. */
	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		moaLogin.setEnabled(false);
		outlookLogin.setEnabled(false);
	}

	/** The sign-in buttons work only where the MOA app is installed and registered. */
	public void hideLoading() {
		loading.setVisibility(View.GONE);
		moaLogin.setEnabled(moaReady);
		outlookLogin.setEnabled(moaReady);
	}
}
