/*
 * Runs the login lifecycle for one activity and fronts guest-account and platform-binding
 * operations. Public login calls go through doLogin, which checks the network, loads the stored
 * token, builds a LoginSession and then either verifies that token or launches a new auth flow.
 * State shared across instances lives in AccountManagerInternal (the active session and the last
 * login token), and the companion functions read it statically. AccountBinder receives doLogin
 * itself, so binding flows re-enter the same login path. Helpers are created lazily on first use,
 * and launched coroutines run in the scope passed at construction.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.GuestAccountManager
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LogoutHandler
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.utils.InternalEventBus
import com.ixtefen.sdk.android.utils.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to the constructor scope makes every launch in this class run in that
 * scope; the public constructor supplies the activity's lifecycle scope.
 */
public class AccountManager private constructor(
    private val activity: Activity,
    scope: CoroutineScope
) : CoroutineScope by scope {
    /**
     * Default constructor. It will create a normal lifecycle scope bound to an activity lifecycle
     * scope. It will be canceled automatically after the activity lifecycle ends.
     */
    public constructor(activity: Activity) : this(activity, activity.getLifecycleScope())

    private val accountBinder: AccountBinder by lazy {
        // Passing ::doLogin lets binding flows reuse the network check, token loading and session
        // handling below.
        AccountBinder(this, ::doLogin)
    }
    private val loginAuthLauncher: LoginAuthLauncher by lazy {
        LoginAuthLauncher(activity)
    }
    private val loginTokenVerifier: LoginTokenVerifier by lazy {
        // Passing ::invalidSession means a token the verifier rejects clears local login state and
        // invalidates the session.
        LoginTokenVerifier(activity, ::invalidSession)
    }
    private val guestAccountManager: GuestAccountManager by lazy {
        GuestAccountManager(activity)
    }
    private val logoutHandler: LogoutHandler by lazy {
        // Shares the same accountBinder instance, so logout sees the bind state this class
        // created.
        LogoutHandler(activity, accountBinder)
    }

    private fun doLogin(loginParams: LoginParams, loginListener: OnLoginListener) {
        // With no network the listener gets CLOSED_WITH_ERROR and the method returns before the
        // stored token or the active session is touched.
        if (!NetworkUtils.isNetworkConnected()) {
            loginListener.onSessionStatusChanged(
                LoginSessionStatus.CLOSED_WITH_ERROR,
                CommonError.NETWORK_EXCEPTION
            )
            return
        }

        val sharePref = LoginSharedPref.build(loginParams)
        // A LoginScenarioCarrier marks a login started in the middle of another flow; the type
        // check also smart-casts loginParams so that loginScenario can be read.
        val isMidwayLoginProgress = loginParams is LoginScenarioCarrier
        if (
            isMidwayLoginProgress
            && loginParams.loginScenario == LoginScenario.ACCOUNT_SWAP
        ) {
            // when swap new account, always clear current token.
            sharePref.saveToken(null)
        }
        val currentSession = createSession(sharePref, loginParams)
        // Only ordinary logins replace the global active session, so isLoggedIn and
        // getLoginPlatformType are unaffected by midway logins.
        if (!isMidwayLoginProgress) {
            AccountManagerInternal.activeSession = currentSession
        }

        // A session that already holds a usable token is verified rather than sent through a new
        // auth flow.
        when (currentSession.status) {
            LoginSessionStatus.TOKEN_AVAILABLE -> {
                loginTokenVerifier.verifyToken(
                    currentSession,
                    loginParams,
                    loginListener
                )
            }

            else -> {
                startLogin(currentSession, loginParams, loginListener)
            }
        }
    }

    private fun createSession(
        sharedPref: LoginSharedPref,
        loginParams: LoginParams
    ): LoginSession {
        // The stored token is kept only if it belongs to the requested platform and is still
        // valid. For example, a token saved for platform 1 is dropped when platform 2 is
        // requested. A null token makes the first comparison true, so isValid is reached only on a
        // non-null token.
        var loginToken = sharedPref.token
        if (
            loginToken?.loginPlatform != loginParams.platformType
            || !loginToken.isValid()
        ) {
            loginToken = null
        }
        return LoginSession(loginToken)
    }

    private fun invalidSession(session: LoginSession) {
        // Local logout runs before the session is marked invalid.
        logoutHandler.logoutLocally()
        session.invalid()
    }

    private fun startLogin(
        session: LoginSession,
        loginParams: LoginParams,
        loginListener: OnLoginListener
    ) {
        // A fresh CREATED session is reported as OPENING; any other status is reported unchanged
        // and does not start auth.
        val status = if (session.status == LoginSessionStatus.CREATED) {
            LoginSessionStatus.OPENING
        } else {
            session.status
        }
        loginListener.onSessionStatusChanged(status)

        val delegateListener = object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: LoginSessionStatus,
                error: MSDKError?
            ) {
                // Each status from the auth flow is written into the session before it is
                // forwarded, so the session's state follows the flow's progress.
                session.status = status
                // On an invalid-grant error, local login is cleared and the session is invalidated
                // before the caller hears about the failure.
                if (error == LoginError.ACCESS_TOKEN_INVALID_GRANT) {
                    invalidSession(session)
                }
                loginListener.onSessionStatusChanged(status, error)
            }
        }

        when (status) {
            // Only OPENING launches the auth UI; the empty else branch leaves other statuses with
            // just the report made above.
            LoginSessionStatus.OPENING -> {
                loginAuthLauncher.startLogin(session, loginParams, delegateListener)
            }

            else -> {}
        }
    }

    public companion object {

        /** Returns the last login token if it is still valid. */
        @JvmStatic
        public fun getLastLoginRecord(): LoginToken? {
            // A stored token that is no longer valid yields null, the same as having no record.
            return AccountManagerInternal.lastLoginToken?.takeIf { it.isValid() }
        }

        @JvmStatic
        public fun getLoginPlatformType(): Int {
            // Falls back to 0 when there is no active token.
            return getActiveToken()?.loginPlatform ?: 0
        }

        @JvmStatic
        public fun isLoggedIn(): Boolean {
            // True only when the shared active session holds TOKEN_AVAILABLE; a missing session
            // gives false.
            return AccountManagerInternal.activeSession?.status == LoginSessionStatus.TOKEN_AVAILABLE
        }
    }

    /**
     * getGuestBindingTokenV2
     * @param  type is the login platform
     */
    public fun getGuestBindingTokenV2(
        type: Int,
        callback: Callback<LoginToken>
    ) {
        // The GUEST_SWAP scenario marks these params as a LoginScenarioCarrier-style midway login
        // for the binder.
        accountBinder.getBindingToken(
            LoginBindParams(
                platformType = type,
                loginScenario = LoginScenario.GUEST_SWAP
            ),
            callback
        )
    }

    public fun getPlatformBindingToken(
        type: Int,
        callback: Callback<LoginToken>
    ) {
        // Same as the guest variant, but uses the APP_PLATFORM_BIND scenario.
        accountBinder.getBindingToken(
            LoginBindParams(
                platformType = type,
                loginScenario = LoginScenario.APP_PLATFORM_BIND
            ),
            callback
        )
    }

    public fun getAvailableLoginPlatforms(
        callback: Callback<List<Int>>
    ) {
        AccountManagerInternal.getAvailableLoginPlatforms(activity, callback)
    }

    public fun onBindPlatformCompleted() {
        accountBinder.clearPlatformBindSession()
    }

    public fun getPlatformBindingInfo(
        listener: OnBindPlatformInfoListener
    ) {
        accountBinder.getPlatformBindingInfo(listener)
    }

    /**
     * @param platform is the login platform
     * @return the platform access token, or an empty string if there is none
     */
    public fun getPlatformAccessToken(
        platform: Int
    ): String {
        // Returns an empty string both when no token owner exists for the platform and when the
        // owner has a null token.
        return LoginHandlersFactory.getTokenOwner(activity, platform)?.accessToken.orEmpty()
    }

    public fun findBackGuest(callback: Callback<GuestAccount>) {
        // When both credentials are already present, the callback fires immediately with them and
        // findBackAccount is not called.
        if (guestUID.isNotEmpty() && guestPassword.isNotEmpty()) {
            // need to find back guest account via cloud if existed
            Logger.d("find back guest via cloud")
            val account = GuestAccount(guestUID, guestPassword)
            callback.onResult(Result.Success(account))
        } else {
            guestAccountManager.findBackAccount(callback)
        }
    }

    public fun backupGuest(callback: Callback<GuestAccount>) {
        guestAccountManager.backupAccount(callback)
    }

    public fun saveGuest(account: GuestAccount, callback: Callback<String>) {
        // The save runs only inside the requestPermissions callback, so the result reaches the
        // caller after the permission step.
        guestAccountManager.requestPermissions {
            // save guest account to native path
            if (guestAccountManager.saveAccount(account)) {
                callback.onResult(Result.SUCCESS)
            } else {
                callback.onResult(
                    Result.Failure(
                        CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Failed to save guest account")
                    )
                )
            }
        }
    }

    /**
     * Returns whatever deleteAccount reports; a guest login that is active is ended first, with no
     * listener.
     */
    public fun deleteGuest(): String {
        // log out first when the active login uses platform type 4 (guest)
        if (getLoginPlatformType() == PlatformType.GUEST) {
            logoutDirectly()
        }
        return guestAccountManager.deleteAccount()
    }

    public fun hasGuestAccount(): Boolean {
        return guestAccountManager.hasGuestAccount()
    }

    /**
     * Read through to guestAccountManager on each access, so the value reflects its current state.
     */
    public val guestUID: String get() = guestAccountManager.UID
    public val guestPassword: String get() = guestAccountManager.password

    /**
     * Start a login oauth process.
     *
     * @param loginPlatform the platform type to do an oauth login.
     * @param listener the listener to receive the login status.
     */
    public fun login(
        loginPlatform: Int,
        listener: OnLoginListener
    ) {
        // Wraps the bare platform type in LoginParams so both overloads share one path.
        login(LoginParams(loginPlatform), listener)
    }

    /**
     * Start a login oauth process.
     *
     * @param loginParams the params of login
     * @param listener the listener to receive the login status.
     */
    public fun login(loginParams: LoginParams, listener: OnLoginListener) {
        // The wrapper adds a side effect to the caller's listener and forwards every status and
        // error unchanged.
        this@AccountManager.doLogin(loginParams, loginListener = object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: LoginSessionStatus,
                error: MSDKError?
            ) {
                if (status == LoginSessionStatus.TOKEN_AVAILABLE) {
                    // The event is sent before the caller's listener runs.
                    InternalEventBus.sendEvent(1)
                }
                listener.onSessionStatusChanged(status, error)
            }
        })
    }

    public fun onBindGuestSuccess(
        listener: OnLoginListener
    ) {
        // Main.immediate starts the work without a dispatch when already on the main thread, and
        // the launch is tied to this instance's scope.
        launch(Dispatchers.Main.immediate) {
            val result = accountBinder.onBindGuestSuccess()
            when (result) {
                is Result.Failure -> {
                    val error = result.error
                    listener.onSessionStatusChanged(
                        LoginSessionStatus.CLOSED_WITH_ERROR,
                        error
                    )
                }

                is Result.Success -> {
                    val session = result.data
                    // The local guest account is removed once the bind succeeds, and only then is
                    // TOKEN_AVAILABLE reported.
                    guestAccountManager.deleteAccount()

                    listener.onSessionStatusChanged(
                        LoginSessionStatus.TOKEN_AVAILABLE
                    )
                }
            }
        }
    }

    public fun onBindGuestFailure() {
        // Discards the pending guest bind session and signs out of third-party platforms.
        accountBinder.clearGuestBindSession()
        logoutHandler.logoutThirdPartyPlatforms()
    }

    @JvmOverloads
    public fun restoreLogin(
        callback: Callback<String> = Callback { }
    ) {
        launch(Dispatchers.Main.immediate) {
            // The device id is refreshed before the last record is read and the login is replayed.
            DeviceIdManager.refreshDeviceId()
            val lastLoginRecord = getLastLoginRecord()
            if (lastLoginRecord != null) {
                login(
                    lastLoginRecord.loginPlatform,
                    listener = object : OnLoginListener {
                        override fun onSessionStatusChanged(
                            status: LoginSessionStatus,
                            error: MSDKError?
                        ) {
                            // Intermediate statuses are ignored, so the callback receives only
                            // terminal outcomes.
                            when (status) {
                                LoginSessionStatus.OPENING,
                                LoginSessionStatus.CREATED -> {
                                    // not terminal state, should not notify user
                                }

                                LoginSessionStatus.TOKEN_AVAILABLE -> {
                                    callback.onResult(Result.SUCCESS)
                                }

                                LoginSessionStatus.CLOSED,
                                LoginSessionStatus.CLOSED_WITH_ERROR,
                                LoginSessionStatus.INSPECTION_WITH_ERROR -> {
                                    // The underlying error message is folded into LOGIN_FAILED; a
                                    // null error gives an empty cause.
                                    callback.onResult(
                                        Result.Failure(
                                            LoginError.LOGIN_FAILED.withCauseMessage(error?.message.orEmpty())
                                        )
                                    )
                                }
                            }
                        }
                    }
                )
            } else {
                // With no valid last record, the callback fails with INVALID_TOKEN and no login is
                // attempted.
                callback.onResult(
                    Result.Failure(
                        LoginError.INVALID_TOKEN.withCauseMessage("There is no last login record")
                    )
                )
            }
        }
    }

    public fun logout(listener: OnLogoutListener) {
        // Passes the caller's listener and false; logoutDirectly passes no listener and true.
        logoutHandler.logout(listener, false)
    }

    public fun logoutDirectly() {
        logoutHandler.logout(null, true)
    }
}
