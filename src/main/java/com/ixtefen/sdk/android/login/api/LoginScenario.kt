/*
 * Defines the login scenarios as a parcelable enum whose constants carry a wire string, and picks
 * the scenario for a set of login params. Parceling writes and reads the constant's name, not its
 * value.
 */
package com.ixtefen.sdk.android.login.api

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier

enum class LoginScenario(
    val value: String
) : Parcelable {
    NORMAL("normal"),
    APP_PLATFORM_BIND("app_platform_bind"),
    ACCOUNT_SWAP("account_swap"),
    GUEST_SWAP("guest_swap");

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<LoginScenario> {
        /**
         * Reads back the name written by writeToParcel; valueOf throws on an unknown name, and the
         * !! throws if the string is null.
         */
        override fun createFromParcel(parcel: Parcel) = LoginScenario.valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<LoginScenario?> = arrayOfNulls(size)
    }

    companion object {
        fun from(loginParams: LoginParams): LoginScenario {
            // Params that are not a LoginScenarioCarrier fall back to NORMAL.
            if (loginParams is LoginScenarioCarrier) {
                return loginParams.loginScenario
            }
            return NORMAL
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LoginScenario> = Creator()
    }
}
