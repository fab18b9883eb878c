/*
 * Checks two key-value stores. SharedPrefStorage is read and written synchronously by name.
 * PersistentStorage works in a lifecycle scope, saves through a Parser to a file and reports each
 * result through a Callback, so its test waits with awaitMain.
 */
package com.ixtefen.sdk.android.storage

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Test
    fun sharedPreferenceStorageKeepsStrings() {
        SdkStart.start()
        val storage = SharedPrefStorage("storage_test")

        storage.write(mapOf("a" to "1", "b" to "2"))
        storage.write("c", "3")
        storage.delete("a")

        assertEquals(mapOf("b" to "2", "c" to "3"), storage.read())
        assertEquals("", storage.read("a"))
        storage.clear()
        // A fresh instance with the same name reads empty, so clear removes the stored entries and
        // not just this object's view of them.
        assertEquals(emptyMap<String, String>(), SharedPrefStorage("storage_test").read())
    }

    @Test
    fun persistentStorageKeepsEntriesInItsFile() {
        val app = SdkStart.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(app.filesDir, "backup.txt")
        val storage = PersistentStorage(activity.getLifecycleScope(), LineParser, file)
        val results = mutableListOf<Result<*>>()
        // No file exists yet, so this read is expected to fail with FILE_NOT_FOUND.
        storage.read(Callback { results += it })
        storage.write(mapOf("uid" to "7", "password" to "p"), Callback { results += it })
        awaitMain { results.size == 2 }
        storage.delete("password")
        // delete takes no callback, so the test polls the file until it holds just "uid=7".
        awaitMain { file.readText() == "uid=7" }
        storage.read("uid", Callback { results += it })
        awaitMain { results.size == 3 }

        assertEquals(Result.Failure(CommonError.FILE_NOT_FOUND), results[0])
        assertEquals(Result.SUCCESS, results[1])
        assertEquals(Result.Success("7"), results[2])
    }

    /**
     * Lines without "=" are dropped and only the first "=" splits, so "a=b=c" parses to "a" to
     * "b=c".
     */
    private object LineParser : PersistentStorage.Parser {
        override fun parse(data: String) =
            data.lines().filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }

        override fun format(data: Map<String, String>) = data.entries.joinToString("\n") { "${it.key}=${it.value}" }
    }
}
