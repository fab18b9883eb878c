package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.api.LoginScenario

/**
 * A carrier for [LoginScenario].
 */
interface LoginScenarioCarrier {

    /**
     * The login scenario for a login attempt.
     */
    val loginScenario: LoginScenario
}
