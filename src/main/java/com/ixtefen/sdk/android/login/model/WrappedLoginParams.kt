/*
 * Wraps another LoginParams so it can travel through a Parcel. Writing stores only the inner
 * params, and the Creator reads them back and wraps them again. The wrapper passes the inner
 * params' platform type to its superclass.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * This class is used to wrap [LoginParams].
 */
@JacocoExcludeGenerated
open class WrappedLoginParams(open val loginParams: LoginParams) :
    LoginParams(loginParams.platformType) {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(loginParams, flags)
    }

    class Creator : Parcelable.Creator<WrappedLoginParams> {
        override fun createFromParcel(parcel: Parcel): WrappedLoginParams {
            // The non-null assertion means a parcel with no LoginParams at this position throws
            // when read.
            return WrappedLoginParams(parcel.readParcelable<LoginParams>(WrappedLoginParams::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<WrappedLoginParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WrappedLoginParams> = Creator()
    }
}
