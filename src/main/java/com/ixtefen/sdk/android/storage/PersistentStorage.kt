/*
 * Keeps a string-to-string map in one text file and serves it through callbacks. Reads and writes
 * are launched on the injected scope, and the Parser converts between the file text and the map in
 * both directions. A delete reads the whole map, removes the given keys and rewrites the file only
 * when at least one key was present.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.asMutableMap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PersistentStorage(
    private val coroutineScope: CoroutineScope,
    private val parser: Parser,
    externalFile: File,
    encrypted: Boolean = false,
) : StorageAsync {

    /**
     * Created once per instance, with the encrypted flag passed to the factory, so every read,
     * write and delete goes through the same handle.
     */
    private val textFile: TextFile = TextFileFactory.createTextFile(externalFile, encrypted)

    private fun readFromExternalAsync(callback: Callback<Map<String, String>>) {
        // Dispatchers.Main.immediate starts the block without a re-dispatch when the caller is
        // already on the main thread.
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // A missing file is reported as a FILE_NOT_FOUND failure rather than as an empty map,
            // so callers can tell "no file" apart from "no entries".
            if (!textFile.exists()) {
                val error = CommonError.FILE_NOT_FOUND.withCauseMessage(null)
                callback.onResult(Result.Failure(error))
                return@launch
            }
            val data = textFile.readTextAsync()
            // Null content is parsed as an empty string.
            val mappedData = parser.parse(data.orEmpty())
            callback.onResult(Result.Success(mappedData))
        }
    }

    private fun writeToExternal(
        map: Map<String, String>,
        callback: Callback<String>? = null,
    ) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val data = parser.format(map)
            val result = textFile.writeTextAsync(
                content = data,
            )
            // The write's boolean result becomes SUCCESS or an UNSUPPORTED_OPERATION failure; the
            // callback is optional, and delete passes none.
            callback?.onResult(if (result) Result.SUCCESS else {
                val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                    extraCauseMessage = "Failed to write to external storage"
                )
                Result.Failure(error)
            })
        }
    }

    override fun clear() {
        // The exists check makes clear a no-op when there is no file. Unlike the other operations,
        // it runs on the caller's thread.
        if (textFile.exists()) {
            textFile.delete()
        }
    }

    override fun delete(vararg keys: String) {
        readFromExternalAsync {
            when (it) {
                is Result.Success -> {
                    // Works on a mutable copy. For example, with a file holding only "a",
                    // delete("a", "b") removes "a", sets the flag, and rewrites the file with the
                    // remaining entries; delete("b") alone writes nothing. A read failure leaves
                    // nothing to delete.
                    val data = it.data.asMutableMap()
                    var hasMutation = false
                    keys.forEach {
                        if (data.remove(it) != null) hasMutation = true
                    }
                    if (hasMutation) {
                        writeToExternal(data)
                    }
                }
                is Result.Failure -> Unit
            }
        }
    }

    override fun read(callback: Callback<Map<String, String>>) {
        readFromExternalAsync(callback)
    }

    override fun write(
        map: Map<String, String>,
        callback: Callback<String>,
    ) {
        writeToExternal(map, callback)
    }

    /**
     * Converts between the stored text and the map: format produces the text that parse later
     * reads back.
     */
    interface Parser {
        fun parse(data: String): Map<String, String>
        fun format(data: Map<String, String>): String
    }
}
