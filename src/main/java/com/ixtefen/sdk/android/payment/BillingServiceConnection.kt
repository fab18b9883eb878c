/*
 * Keeps one Play billing client alive across calls, connecting it on demand and closing it lazily.
 * awaitConnectedBillingClient cancels any pending shutdown and then loops: it waits while a
 * connection is in progress, replaces a closed client, or runs a retrying connect. close() does
 * not disconnect at once; it schedules endConnection 15 seconds later, so a request in that window
 * reuses the live connection. After construction, the fields change only inside coroutines on the
 * main dispatcher, which keeps the connect and close paths on one thread.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeUnit

internal class BillingServiceConnection(private val onPurchaseUpdate: PurchasesUpdatedListener) {

    /**
     * establishConnection reassigns this when the client is found CLOSED, so a client returned
     * earlier may not be the current one.
     */
    private var client: GoogleBillingClientAPI = createBillingClient()

    /**
     * Holds the delayed shutdown from close(). It is non-null while that shutdown is scheduled or
     * running, and the next connection request cancels it.
     */
    private var closeConnectionJob: Job? = null

    /**
     * Holds the latest startConnection result, used only to describe the failure when connecting
     * times out.
     */
    private var billingResult: BillingResult? = null

    private fun cancelExistingConnectionTerminationJob() {
        closeConnectionJob?.apply {
            cancel()
            closeConnectionJob = null
            Logger.i("cancel delayed connection terminate action $this")
        }
    }

    private suspend fun establishConnection() {

        // Nothing here stops the loop while the client is not connected; only the 10-second
        // timeout in awaitConnectedBillingClient ends it without success.
        while (client.connectionState != BillingClient.ConnectionState.CONNECTED) {

            when (client.connectionState) {

                // A connection attempt is still in progress, wait for it.
                BillingClient.ConnectionState.CONNECTING -> {
                    delay(100L)
                }

                // Replace a closed client with a new instance.
                BillingClient.ConnectionState.CLOSED -> {
                    client = createBillingClient()
                }

                // BillingClient.ConnectionState.DISCONNECTED and any other state
                else -> {
                    // A failed connect() returns without throwing, so a client still DISCONNECTED
                    // comes back here for another round of retries.
                    connect()
                }
            }
        }
    }

    private suspend fun connect() {
        Logger.i("establishing connection")
        // count-- tests before decrementing, which gives five attempts. After failures the waits
        // are 500, 1000, 1500 and 2000 ms, with none after the fifth, 5 seconds in all.
        var count = CONNECTION_RETRY_COUNT
        connect@ while (count-- > 0) {
            // Stored on every attempt so that the timeout message reports the latest failure.
            val result = client.startConnection().also { billingResult = it }
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                break@connect
            }

            val msg = result.debugMessage
            if (msg?.isNotEmpty() == true) {
                Logger.i(msg)
            }

            if (count > 0) {
                val delayMillis = 500L * (CONNECTION_RETRY_COUNT - count)
                delay(delayMillis)
            }
        }
    }

    private fun createBillingClient(): GoogleBillingClientAPI {
        Logger.i("creating new BillingClient instance")
        return AutoRetryBillingClient.create(onPurchaseUpdate)
    }

    internal suspend fun awaitConnectedBillingClient(): Result<GoogleBillingClientAPI> {
        // Running on the main dispatcher keeps these field updates and those in close() on one
        // thread. immediate skips the redispatch when the caller is already on main.
        return withContext(Dispatchers.Main.immediate) {
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(10)) {
                // Cancelling first stops a scheduled shutdown from ending the connection that is
                // about to be handed out.
                cancelExistingConnectionTerminationJob()
                establishConnection()

                Result.Success(client)
            } ?: kotlin.run {
                Result.Failure(
                    PaymentError.CONNECT_BILLING_SERVICE_FAILED.withCauseMessage("$billingResult")
                )
            }
        }
    }

    fun close() {
        // GlobalScope lets the delayed shutdown outlive the caller's scope.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // A pending shutdown that is still active is left alone, so repeated close() calls
            // neither push the deadline back nor stack jobs.
            closeConnectionJob?.let { j ->
                if (j.isActive) return@launch
            }

            /**
             * Close the connection only after a delay; a new connection request
             * in the meantime cancels this job.
             */
            closeConnectionJob = launch(Dispatchers.Main.immediate) {
                delay(TimeUnit.SECONDS.toMillis(15))
                Logger.i("terminating connection ${closeConnectionJob?.toString().orEmpty()}")
                client.endConnection()
                // Cleared so that the next close() schedules a fresh job.
                closeConnectionJob = null
            }

            Logger.i("trigger delayed billing connection termination ${closeConnectionJob?.toString().orEmpty()}")
        }
    }

    companion object {
        private const val CONNECTION_RETRY_COUNT = 5

        fun create(onPurchaseUpdate: PurchasesUpdatedListener): BillingServiceConnection {
            return BillingServiceConnection(onPurchaseUpdate)
        }
    }
}
