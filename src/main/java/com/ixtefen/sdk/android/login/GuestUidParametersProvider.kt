/*
 * Supplies the logger with the guest UID as an unsigned number while the current login platform is
 * guest, and null otherwise.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.model.PlatformType

internal object GuestUidParametersProvider : GopLogger.ParametersProvider {
    override val uid: ULong? get() {
        if (AccountManager.getLoginPlatformType() == PlatformType.GUEST) {
            // A stored value that isn't a valid unsigned number also yields null.
            return GuestSharedPrefStorage().getUID().toULongOrNull()
        }
        return null
    }
}
