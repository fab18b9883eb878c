/*
 * Gives the system AccountManager a handler for the guest account type. Every operation here
 * returns null or echoes its input, except account removal, which uses the base class's default.
 */
package com.ixtefen.sdk.android.login.guest

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Minimal authenticator backing the guest account type; only account removal uses the default behaviour.
 */
@JacocoExcludeGenerated
class AccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

  /**
   * No property editor is offered, so the framework gets no result bundle.
   */
  override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? = null

  /**
   * Returns null, so no add-account flow or intent is supplied for this type.
   */
  @Throws(NetworkErrorException::class)
  override fun addAccount(
    response: AccountAuthenticatorResponse,
    accountType: String,
    authTokenType: String,
    requiredFeatures: Array<String?>,
    options: Bundle,
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun confirmCredentials(
    response: AccountAuthenticatorResponse,
    account: Account,
    options: Bundle,
  ): Bundle? = null

  /**
   * No auth token is issued for guest accounts.
   */
  @Throws(NetworkErrorException::class)
  override fun getAuthToken(
    response: AccountAuthenticatorResponse,
    account: Account,
    authTokenType: String,
    options: Bundle?,
  ): Bundle? = null

  /**
   * The label is the token type unchanged; for example, "guest" yields "guest".
   */
  override fun getAuthTokenLabel(authTokenType: String): String = authTokenType

  @Throws(NetworkErrorException::class)
  override fun updateCredentials(
    response: AccountAuthenticatorResponse,
    account: Account,
    authTokenType: String,
    options: Bundle,
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun hasFeatures(
    response: AccountAuthenticatorResponse,
    account: Account,
    features: Array<String?>,
  ): Bundle? = null

  @Throws(NetworkErrorException::class)
  override fun getAccountRemovalAllowed(response: AccountAuthenticatorResponse, account: Account): Bundle {
    // The base implementation returns a bundle whose KEY_BOOLEAN_RESULT is true, so removing a
    // guest account is always allowed.
    return super.getAccountRemovalAllowed(response, account)
  }
}
