/*
 * Receives the results of the token validation that the manager starts when a base activity
 * resumes.
 */
package com.tencent.itlogin.component;

import com.tencent.itlogin.network.ITLoginError;

public interface ITLoginAuthListener {

	// 所有activity调用resume时自动调用，token验证成功回调
	public void onAuthSuccess();

	// 所有activity调用resume时自动调用，token验证失败回调
	public void onAuthFailure(ITLoginError error);
	
}
