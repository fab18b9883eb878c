/*
 * Implemented by the host to learn login outcomes; a failure comes with the ITLoginError
 * describing it.
 */
package com.tencent.itlogin.sdk;

import com.tencent.itlogin.network.ITLoginError;

/**
 * 登录结果回调：登录成功、失败、取消，以及注销完成。
 */
public interface ITLoginListener {

	public void onLoginSuccess();

	public void onLoginFailure(ITLoginError error);

	public void onLoginCancel();

	public void onFinishLogout(boolean finishLogout);
}
