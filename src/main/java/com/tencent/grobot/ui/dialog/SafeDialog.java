/*
 * Base dialog that drops the title bar and runs subclass setup only while its context can host a
 * window. The constructor calls initView then initData; dismissCustomDialog runs the destoryView
 * hook before dismiss, and it and showCustomDialog log failures instead of throwing.
 */
package com.tencent.grobot.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;

public abstract class SafeDialog extends Dialog {
	protected Context context ;

	public SafeDialog(Context context) {
		this(context,0);
	}

	public SafeDialog(Context context, int themeResId) {
		super(context, themeResId);
		try {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// A non-Activity context, or a finishing or destroyed activity, returns before context
			// is stored and before initView and initData run; an exception in these checks is
			// logged and setup continues.
			if (!(context instanceof Activity)) {
				return;
			}
			if(((Activity) context).isFinishing()){
				return ;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (((Activity) context).isDestroyed()) {
					return;
				}

			}
		}catch (Exception e){
			TLog.d("TGClubDialog", ".isFinishing "+e);
		}
		this.context = context ;
		initView();
		initData();
	}

	protected void destoryView(){

	}
	
	public void dismissCustomDialog() {
		try {
			TLog.d("TGClubVDialog", "dismissCustomDialog");
			destoryView();
			dismiss();
		}catch (Exception e){
			TLog.e("TGClubVDialog", "mDialog.dismiss();"+e);
		}
	}

	protected abstract void initView();

	protected void initData(){

	}

	/**
	 * Copies the screen's pixel size into the window attributes; false changes nothing.
	 */
	public void setFullScreen(boolean fullScreen){
		if (fullScreen){
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.width = ViewUtils.getScreenWithPixels(context);
			attributes.height = ViewUtils.getScreenHeightPixels(context);
		}
	}

	@Override
	public void onBackPressed() {
		// After the default handling, back also goes through dismissCustomDialog so destoryView
		// runs.
		super.onBackPressed();
		dismissCustomDialog();
	}

	public void showCustomDialog() {
		try {
			// show is called only when the dialog is not already visible.
			if (!this.isShowing()){
				show();
			}
		}catch (Exception e){
			TLog.e("TGClubVDialog", "mDialog.show();"+e);
		}
	}

}
