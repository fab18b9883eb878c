/*
 * Exercises the encrypted storage helpers with TestAndroidKeyStore registered as the
 * AndroidKeyStore provider. An encrypted text file created over an existing plain file takes over
 * that file's text into a sibling named with a _crypto suffix, and the plain file is removed.
 * getCryptoSharedPreferences writes to the plain file while no provider is registered; once one
 * is, old entries move into a _crypto file. The provider is process-wide, so each test installs or
 * uninstalls it first.
 */
package com.ixtefen.sdk.android.security

import android.content.Context
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CryptoStorageTest {

    @Test
    fun textIsKeptEncryptedAndAPlainFileIsTakenOver() {
        val app = SdkStart.start()
        TestAndroidKeyStore.install()
        val plain = File(app.cacheDir, "notes.txt").apply { writeText("old line\n") }
        val file = TextFileFactory.createTextFile(plain, encrypted = true)

        // overwrite = false appends: "old line\n" plus "new line" must read back as "old line\nnew
        // line".
        runBlocking { assertTrue(file.writeTextAsync("new line", overwrite = false)) }

        assertEquals("old line\nnew line", runBlocking { file.readTextAsync() })
        val stored = File(app.cacheDir, "notes_crypto.txt")
        assertTrue(stored.exists() && !plain.exists())
        // ISO_8859_1 maps each byte to one char, so the word would show up if any line were stored
        // in clear.
        assertFalse(stored.readBytes().toString(Charsets.ISO_8859_1).contains("line"))
    }

    @Test
    fun preferencesAreEncryptedWithAKeyStoreAndPlainWithout() {
        val app = SdkStart.start()
        TestAndroidKeyStore.uninstall()
        // With no provider registered, the value lands in the plain preferences file, which plain
        // getSharedPreferences then reads.
        app.getCryptoSharedPreferences("plain").edit().putString("k", "v1").commit()
        assertEquals("v1", app.getSharedPreferences("plain", Context.MODE_PRIVATE).getString("k", null))

        TestAndroidKeyStore.install()
        val prefs = app.getCryptoSharedPreferences("plain")

        // The plain entries move into the encrypted file.
        assertEquals("v1", prefs.getString("k", null))
        // Entries written after the move are stored encrypted: the raw file is not empty, but it
        // holds neither the key k2 nor the value v2 in clear.
        prefs.edit().putString("k2", "v2").commit()
        val encrypted = app.getSharedPreferences("plain_crypto", Context.MODE_PRIVATE).all
        assertTrue(encrypted.isNotEmpty() && "k2" !in encrypted && encrypted.values.none { it == "v2" })
    }

    @Test
    fun textIsSavedInFoldersThatDoNotExistYet() {
        val app = SdkStart.start()
        TestAndroidKeyStore.install()
        // None of the nested folders exist yet, so the overwriting write has to create them before
        // saving.
        val file = TextFileFactory.createTextFile(File(app.cacheDir, "logs/2024/notes.txt"), encrypted = true)

        assertTrue(runBlocking { file.writeTextAsync("new line", overwrite = true) })
        assertEquals("new line", runBlocking { file.readTextAsync() })
    }
}
