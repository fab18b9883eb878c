/*
 * Exercises account binding inside a LoginRun that each test closes with use. The first test logs
 * in as guest, obtains a binding token by signing in on the web page, confirms the binding and
 * reads the bindings back. The other two check which platforms are offered and that binding
 * rejects a missing platform or a missing guest session. Callback results are waited for with
 * awaitMain or awaitResult, which keep the main looper running.
 */
package com.ixtefen.sdk.android.bind

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.bind.model.BoundedAccount
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginRun
import com.ixtefen.sdk.android.login.Statuses
import com.ixtefen.sdk.android.login.awaitResult
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountBinderTest {

    @Test
    fun guestBindsToAWebAccountAndListsItsBindings() {
        LoginRun().use { run ->
            run.guestLogin()
            val guestOpenId = AccountManager.getLastLoginRecord()!!.openId

            var bindToken: Result<LoginToken>? = null
            // The token is requested first and only delivered once the web sign-in has completed
            // and the main looper has run.
            run.accountManager.getGuestBindingTokenV2(1) { bindToken = it }
            run.signInOnWebPage("carol")
            awaitMain { bindToken != null }
            assertEquals(1, bindToken!!.unwrap().loginPlatform)

            val bound = Statuses()
            // Statuses collects the session status reports; here await gives TOKEN_AVAILABLE with
            // no error.
            run.accountManager.onBindGuestSuccess(bound)
            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, bound.await())
            // The guest's account now signs in with platform 1; the local guest is gone.
            val token = AccountManager.getLastLoginRecord()!!
            // The open id is still the guest's, so binding keeps the account and changes only its
            // sign-in platform.
            assertEquals(guestOpenId, token.openId)
            assertEquals(1, AccountManager.getLoginPlatformType())
            assertFalse(run.accountManager.hasGuestAccount())

            var info: Pair<List<BoundedAccount>, List<Int>>? = null
            run.accountManager.getPlatformBindingInfo(object : OnBindPlatformInfoListener {
                override fun onSuccess(boundAccountList: List<BoundedAccount>, platformTypes: List<Int>) {
                    info = boundAccountList to platformTypes
                }

                override fun onFailure(error: MSDKError) = throw AssertionError(error)
            })
            awaitMain { info != null }
            // Bound platforms are 1 and 4, the first carrying the guest's open id as uid; the
            // second list, 3, 8 and 13, is the available list 1, 3, 4, 8, 13 of the next test less
            // the bound 1 and 4.
            assertEquals(listOf(1, 4), info!!.first.map { it.platformType })
            assertEquals(guestOpenId, info!!.first.first().uid)
            assertEquals(listOf(3, 8, 13), info!!.second)
        }
    }

    @Test
    fun availablePlatformsAreThoseTheServerOffersAndAComponentServes() {
        LoginRun().use { run ->
            assertEquals(listOf(1, 3, 4, 8, 13), awaitResult(run.accountManager::getAvailableLoginPlatforms).unwrap())
        }
    }

    @Test
    fun bindingNeedsAPlatformAndAGuestSession() {
        LoginRun().use { run ->
            val noPlatform = awaitResult<LoginToken> { run.accountManager.getPlatformBindingToken(0, it) }
            assertEquals(CommonError.INVALID_PARAMETERS.code, noPlatform.getErrorInfo().code)

            val noSession = Statuses()
            run.accountManager.onBindGuestSuccess(noSession)
            assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR, noSession.await().first)
        }
    }
}
