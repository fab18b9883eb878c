/*
 * Startup initializer, run after MSDKInitializer, that puts the subclass's mediator into
 * PaymentModuleRegistry and registers an InternalEventBus listener. The listener wipes the
 * RedeemCache for event 2 and returns CONTINUE for every event.
 */
package com.ixtefen.sdk.android.payment

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import com.ixtefen.sdk.android.utils.InternalEventBus

abstract class PaymentMediatorInitializer: Initializer<Unit> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }

    override fun create(context: Context) {
        PaymentModuleRegistry.paymentMediator = getMediatorInstance()
        InternalEventBus.register { event ->
            // event 2 clears the cached redeem data
            if (event == 2) {
                RedeemCache().clearRedeemCache()
            }
            InternalEventBus.EventResult.CONTINUE
        }
    }

    abstract fun getMediatorInstance(): PaymentMediator
}
