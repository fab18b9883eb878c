package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.LoginRun
import com.ixtefen.sdk.android.login.guest.backup.FindBackGuestProxyActivity
import com.ixtefen.sdk.android.login.model.GuestAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import android.accounts.AccountManager as AndroidAccounts

@RunWith(RobolectricTestRunner::class)
class GuestAccountTest {

    private fun <T> await(call: (Callback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        call(Callback { result = it })
        awaitMain { result != null }
        return result!!
    }

    @Test
    fun savedGuestIsBackedUpDeletedAndFoundBackFromTheBackupFile() {
        LoginRun().use { run ->
            val manager = run.accountManager
            // The device's shared storage keeps what the backup writes there.
            val stored = ByteArrayOutputStream()
            // (saveGuest and backupGuest each write it; the latest write is what the file holds)
            for (id in 1..4) {
                shadowOf(run.game.contentResolver).registerOutputStreamSupplier(Uri.parse("content://media/external/file/$id")) {
                    stored.apply { reset() }
                }
            }

            assertTrue(await<String> { manager.saveGuest(GuestAccount("8000000042", "secret"), it) }.isSuccess)
            assertEquals("8000000042", manager.guestUID)
            assertEquals("secret", manager.guestPassword)
            val accountType = "com.ixtefen.msdk100067gp"
            assertEquals("8000000042", AndroidAccounts.get(run.game).getAccountsByType(accountType).single().name)

            assertEquals("8000000042", await<GuestAccount> { manager.backupGuest(it) }.unwrap().uid)
            assertEquals("8000000042", manager.deleteGuest())
            assertFalse(manager.hasGuestAccount())

            // The user picks the backup file in the system picker.
            val found = mutableListOf<Result<GuestAccount>>()
            manager.findBackGuest { found += it }
            val finder = run.startNext<FindBackGuestProxyActivity>().get()
            val picker = shadowOf(finder).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            val file = File(run.game.cacheDir, "guest_backup.dat").apply { writeBytes(stored.toByteArray()) }
            shadowOf(finder).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            awaitMain { found.isNotEmpty() }

            assertEquals("secret", found.single().unwrap().password)
            assertEquals("8000000042", manager.guestUID)
            assertTrue(manager.hasGuestAccount())
        }
    }
}
