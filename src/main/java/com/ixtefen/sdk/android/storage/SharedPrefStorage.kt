/*
 * Provides synchronous Storage over SharedPreferences named by fileName, using the encrypted
 * variant by default and private mode otherwise. Each mutation batches its changes in one editor
 * and commits them with apply, which updates memory at once and writes to disk in the background.
 */
package com.ixtefen.sdk.android.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences

internal class SharedPrefStorage(
    fileName: String,
    encrypted: Boolean = true,
) : Storage {

    private val sp: SharedPreferences

    init {
        sp = if (encrypted)
            MSDK.application.getCryptoSharedPreferences(fileName)
        else
            MSDK.application.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    override fun clear() {
        val editor = sp.edit()
        editor.clear()
        editor.apply()
    }

    override fun delete(vararg keys: String) {
        val editor = sp.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    override fun read(): Map<String, String> {
        // Values are converted with toString, so entries stored under other types still appear as
        // strings.
        return sp.all.mapValues {
            it.value.toString()
        }
    }

    override fun read(key: String): String {
        // An absent key yields an empty string, matching the default read in StorageReader.
        return sp.getString(key, "") ?: ""
    }

    override fun write(map: Map<String, String>): Boolean {
        val editor = sp.edit()
        map.forEach {
            editor.putString(it.key, serialize(it.value))
        }
        editor.apply()
        return true
    }

    private fun serialize(value: Any): String {
        return if (value is String) {
            value
        } else {
            ""
        }
    }

}
