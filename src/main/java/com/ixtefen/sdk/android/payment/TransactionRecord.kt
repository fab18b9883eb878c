/*
 * Tracks in-flight purchases by a transaction key and remembers the last server and role that
 * purchased. A purchase starts through beginPurchaseTransaction, whose key is an MD5 of the active
 * token's openId plus the package name, or through beginTopUpUITransaction, whose key is a fresh
 * UUID. Both store a Record in TransactionsManager and hook the activity's destroy event so the
 * transaction is finished with it. finishTransaction removes the record and notifies the mediator.
 * TransactionsManager guards its map and its order list with one ReentrantLock, while lastUser is
 * guarded by a coroutine Mutex.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.utils.SecurityUtils
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class TransactionRecord
private constructor(
    private val paymentMediator: PaymentMediator,
) {
    companion object {
        /** Returns a new [TransactionRecord] instance. */
        fun create(mediator: PaymentMediator) = TransactionRecord(mediator)
    }

    // Ids are kept as strings and start as "0" and "0" until updateLastUserInfo stores real
    // values.
    data class LastUserInfo(val serverId: String, val roleId: String)

    // Per-purchase state; the activity and callback are held only until that activity is
    // destroyed.
    internal class Record(
        activity: Activity,
        val key: String,
        val itemId: String,
        val serverId: Long,
        val roleId: Long,
        val mediator: PaymentMediator,
        private var callback: PaymentManager.PurchaseCallback?,
    ) {
        var activity: Activity? = activity

        init {
            // Once the activity is destroyed, activity becomes null and notifyCallback does
            // nothing, so the record no longer references the dead activity or its callback.
            activity.whenDestroy {
                this.activity = null
                this.callback = null
            }
        }

        var paymentEligibility: PaymentEligibility? = null

        /**
         * Reported to the callback together with paymentEligibility through PaymentExtraInfo.
         */
        private var paymentStep: Int = PaymentStep.NOT_STARTED

        suspend fun updatePaymentStep(newVal: Int) {
            // The write runs on the main dispatcher, and the caller suspends until it is done.
            withContext(Dispatchers.Main) { paymentStep = newVal }
        }

        fun setPaymentEligibilityResponse(eligibility: PaymentEligibility) {
            this.paymentEligibility = eligibility
        }

        fun notifyCallback(result: Result<TransactionInfo>) {
            callback?.onResult(result, PaymentExtraInfo(paymentEligibility, paymentStep))
        }
    }

    internal class TransactionsManager {
        private val lock = ReentrantLock()

        private val transactions = hashMapOf<String, Record>()

        /**
         * Keys ordered by their last set call, so the tail is the most recently stored
         * transaction.
         */
        private val transactionKeysInOrder = LinkedList<String>()

        fun containsKey(key: String): Boolean {
            lock.withLock {
                return transactions.containsKey(key)
            }
        }

        operator fun get(key: String): Record? {
            lock.withLock {
                return transactions[key]
            }
        }

        fun set(key: String, record: Record) =
            record.also {
                lock.withLock {
                    transactions[key] = record
                    // Removing before appending keeps each key in the list once and moves a re-set
                    // key to the end, e.g. [a, b] after set(a) becomes [b, a].
                    transactionKeysInOrder -= key
                    transactionKeysInOrder += key
                }
            }

        fun latestTransactionRecord(): Record? {
            lock.withLock {
                val latestKey = transactionKeysInOrder.lastOrNull()
                return if (latestKey != null) {
                    transactions[latestKey]
                } else {
                    null
                }
            }
        }

        fun remove(key: String): Record? {
            lock.withLock {
                transactionKeysInOrder -= key
                return transactions.remove(key)
            }
        }

        fun size(): Int {
            lock.withLock {
                return transactions.size
            }
        }
    }

    private val mutex = Mutex()

    /** The last user info that used to purchase */
    private var lastUser: LastUserInfo = LastUserInfo("0", "0")

    private val transactionsManager: TransactionsManager by lazy { TransactionsManager() }

    // Draws again while the UUID is already a stored key, so the returned key is unused when
    // checked.
    private fun generateTransactionKey(): String {
        var id = UUID.randomUUID().toString()
        while (transactionsManager.containsKey(id)) {
            id = UUID.randomUUID().toString()
        }
        return id
    }

    private fun initActivityListener(key: String, activity: Activity) {
        // Captures the record stored now; on destroy the transaction is finished only if that same
        // instance is still stored, so a newer Record set under the same key is not removed by an
        // older activity's destroy.
        val record = transactionsManager[key]
        activity.whenDestroy {
            if (transactionsManager[key] === record) finishTransaction(key)
        }
    }

    suspend fun beginPurchaseTransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PaymentManager.PurchaseCallback,
    ): Result<String> =
        withContext(MSDKDispatchers.IO) {
            // The key depends only on the account and package, so repeated purchases by one
            // account reuse the key and set replaces the earlier record.
            val result = generateObfuscatedAccountId()
            if (result is Result.Success) {
                val key = result.data
                transactionsManager.set(
                    key,
                    Record(
                        activity = activity,
                        key = key,
                        roleId = roleId,
                        serverId = serverId,
                        itemId = productId,
                        mediator = paymentMediator,
                        callback = callback,
                    ),
                )

                // Registration of the destroy listener is switched to the main dispatcher.
                withContext(Dispatchers.Main) { initActivityListener(key, activity) }
            }

            // On failure nothing is stored and the failure is returned unchanged.
            return@withContext result
        }

    fun beginTopUpUITransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PaymentManager.PurchaseCallback,
    ): String {
        val key: String = generateTransactionKey()
        transactionsManager.set(
            key,
            Record(
                activity = activity,
                key = key,
                roleId = roleId,
                serverId = serverId,
                itemId = productId,
                mediator = paymentMediator,
                callback = callback,
            ),
        )

        // Unlike the purchase path, this runs on the caller's thread.
        initActivityListener(key, activity)
        return key
    }

    fun finishTransaction(key: String): Record? {
        // The mediator is notified even when no record existed for the key and remove returned
        // null.
        val purchaseTransaction = transactionsManager.remove(key)

        paymentMediator.onTransactionFinish()
        return purchaseTransaction
    }

    fun generateObfuscatedAccountId(): Result<String> {
        val result: Result<Any> = obtainActiveToken()
        return when (result) {
            is Result.Success -> {
                val authToken = result.data as AuthToken
                // The seed is the token's openId followed by the application package name, e.g.
                // openId "u1" in package "p" gives "u1p".
                val seed = authToken.openId!! + MSDK.application.packageName
                SecurityUtils.md5(seed) as Result<String>
            }
            is Result.Failure -> result as Result<String>
        }
    }

    /** Returns the last user info in a thread-safe way. */
    suspend fun getLastUserInfo(): LastUserInfo {
        // Returns the value current while the mutex is held.
        mutex.withLock { return lastUser }
    }

    fun getPurchaseTransactionRecord(key: String): Record? =
        transactionsManager[key]

    val size: Int
        get() = transactionsManager.size()

    fun latestTransaction(): Record? {
        return transactionsManager.latestTransactionRecord()
    }

    /** Updates the last user info in a thread-safe way. */
    suspend fun updateLastUserInfo(serverId: Long, roleId: Long) {
        mutex.withLock {
            val newUser = LastUserInfo(serverId = serverId.toString(), roleId = roleId.toString())
            // Data-class equality compares both ids, so the log and assignment happen only when
            // serverId or roleId actually change.
            if (lastUser != newUser) {
                Logger.i("Updating last user info : $newUser")
                lastUser = newUser
            }
        }
    }

    suspend fun updatePaymentStep(key: String?, step: Int) {
        // A null or empty key is ignored, and an unknown key is a no-op through the safe call.
        if (key.isNullOrEmpty())
            return
        getPurchaseTransactionRecord(key)?.updatePaymentStep(step)
    }
}
