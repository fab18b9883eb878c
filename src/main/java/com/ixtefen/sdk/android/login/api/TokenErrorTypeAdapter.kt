/*
 * Reads token error strings with Gson's standard string adapter and, as a side effect of parsing,
 * clears the stored login session when the code is ERROR_TOKEN or ERROR_TOKEN_SESSION; writing is
 * a plain passthrough.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class TokenErrorTypeAdapter : TypeAdapter<String>() {
    private val adapter: TypeAdapter<String>
        get() = TypeAdapters.STRING

    override fun read(reader: JsonReader): String? {
        return with(adapter.read(reader)) {
            when {
                this == TokenErrorReason.ERROR_TOKEN || this == TokenErrorReason.ERROR_TOKEN_SESSION -> {
                    AccountManagerInternal.clearLoginSession()
                }
            }
            // The string is returned unchanged, null included.
            this
        }
    }

    override fun write(out: JsonWriter, value: String?) {
        adapter.write(out, value)
    }
}
