/*
 * Each bind creates a new AccountAuthenticator and returns its binder.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AccountAuthenticatorService : Service() {
  override fun onBind(intent: Intent): IBinder = AccountAuthenticator(this).iBinder
}
