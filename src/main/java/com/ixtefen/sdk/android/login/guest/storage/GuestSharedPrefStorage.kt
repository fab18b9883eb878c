/*
 * Reads and writes guest credentials in a dedicated shared preferences file whose name is the
 * storage prefix plus ".persist.fallback". Every call is delegated to the wrapped
 * SharedPrefStorage. getAccount combines the environment-keyed uid and password reads into a
 * GuestAccount.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.SharedPrefStorage
import com.ixtefen.sdk.android.storage.Storage

/**
 * Guest Account Storage that uses Shared Preference under the hood.
 * The SP is on [SHARED_PREF_FILE_NAME] file.
 *
 * This component is a thin-wrapper over [sharedPrefStorage].
 */
internal class GuestSharedPrefStorage(
    private val sharedPrefStorage: SharedPrefStorage = SharedPrefStorage(
        SHARED_PREF_FILE_NAME,
        false
    )
) : BaseGuestStorage(), Storage {

    @JacocoExcludeGenerated
    fun getAccount(): GuestAccount {
        return GuestAccount(getUID(), getPassword())
    }

    /**
     * Resolves UIDKey on every call, so switching environment changes which key is looked up.
     */
    fun getUID(): String = read(UIDKey)

    fun getPassword(): String = read(passwordKey)

    override fun read(key: String): String = sharedPrefStorage.read(key)

    override fun write(key: String, value: String): Boolean = sharedPrefStorage.write(key, value)

    override fun read(): Map<String, String> = sharedPrefStorage.read()

    override fun write(map: Map<String, String>): Boolean =
        sharedPrefStorage.write(map)

    /**
     * Empties the whole file, whereas the inherited deleteAccount removes only the two credential
     * keys.
     */
    override fun clear() = sharedPrefStorage.clear()

    override fun delete(vararg keys: String) = sharedPrefStorage.delete(*keys)

    internal companion object {
        // Recomputed on each access, but the default constructor argument reads it only once, when
        // the instance is created.
        internal val SHARED_PREF_FILE_NAME: String
            get() = MSDK.getStorageNamePrefix() + ".persist.fallback"
    }
}
