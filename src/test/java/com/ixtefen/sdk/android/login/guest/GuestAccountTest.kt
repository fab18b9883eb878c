/*
 * Takes a guest account through save, delete and recovery. saveGuest stores the UID and password
 * in the manager and as an Android account of the app's account type. deleteGuest returns the
 * removed UID and leaves no guest behind. findBackGuest starts FindBackGuestProxyActivity, which
 * opens the document picker. The test writes an encrypted backup into the cache dir, returns its
 * file URI as the picker's result, and waits for the callback to deliver the restored account,
 * which the manager then holds again.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.LoginRun
import com.ixtefen.sdk.android.login.awaitResult
import com.ixtefen.sdk.android.login.guest.backup.FindBackGuestProxyActivity
import com.ixtefen.sdk.android.login.guest.storage.BaseGuestStorage
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.accounts.AccountManager as AndroidAccounts

@RunWith(RobolectricTestRunner::class)
class GuestAccountTest {

    @Test
    fun savedGuestIsDeletedAndFoundBackFromTheBackupFile() {
        LoginRun().use { run ->
            val manager = run.accountManager
            // awaitResult turns the callback into a blocking wait, and only success is checked.
            assertTrue(awaitResult<String> { manager.saveGuest(GuestAccount("8000000042", "secret"), it) }.isSuccess)
            assertEquals("8000000042", manager.guestUID)
            assertEquals("secret", manager.guestPassword)
            val accountType = "com.ixtefen.msdk100067gp"
            // The system AccountManager, imported under another name to keep it apart from the
            // SDK's, holds exactly one account of this type, named by the UID.
            assertEquals("8000000042", AndroidAccounts.get(run.game).getAccountsByType(accountType).single().name)

            assertEquals("8000000042", manager.deleteGuest())
            assertFalse(manager.hasGuestAccount())

            // The user picks the backup file in the system picker.
            val found = mutableListOf<Result<GuestAccount>>()
            manager.findBackGuest { found += it }
            val finder = run.startNext<FindBackGuestProxyActivity>().get()
            // The picker is read right after start with no wait, so the proxy must request it
            // while it starts.
            val picker = shadowOf(finder).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            // The file an earlier backup left: the account under guest_account_info, encrypted with the app key.
            val backup = """{"guest_account_info":{"${BaseGuestStorage.UIDKey}":"8000000042","${BaseGuestStorage.passwordKey}":"secret"}}"""
            // The file is encrypted with the app key from the metadata, the same key the finder
            // decrypts with.
            val file = File(run.game.cacheDir, "guest_backup.dat").apply { writeText(SecurityUtils.encryptAES(backup, MetaDataProvider.getAppKey())) }
            shadowOf(finder).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // The restored account arrives through a callback, so the test waits on the main
            // looper until it lands.
            awaitMain { found.isNotEmpty() }

            assertEquals("secret", found.single().unwrap().password)
            assertEquals("8000000042", manager.guestUID)
            assertTrue(manager.hasGuestAccount())
        }
    }
}
