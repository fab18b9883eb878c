/*
 * Parcelable login parameters that add a LoginScenario through LoginScenarioCarrier, with both
 * constructor values written to the parcel.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.api.LoginScenario
import kotlinx.parcelize.Parcelize

@JacocoExcludeGenerated
@Parcelize
data class LoginBindParams(
    override val platformType: Int,
    override val loginScenario: LoginScenario
) : LoginParams(platformType), LoginScenarioCarrier
