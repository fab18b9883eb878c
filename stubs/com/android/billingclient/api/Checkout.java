/*
 * Part of the Google Play Billing stand-in (the library is not served): the buyer at the Play
 * checkout. The stand-in answers unpaid: its one buyer backs out of every checkout. Only code in
 * this package can put another buyer here (a test's hook under src/test/java); nothing in the main
 * code, the stand-ins or a setting can.
 */
package com.android.billingclient.api;

final class Checkout {

    interface Buyer {
        /** Returns the Purchase.PurchaseState the checkout ends in; UNSPECIFIED_STATE: the buyer backed out. */
        int pay(ProductDetails product, BillingFlowParams params);
    }

    static final Buyer UNPAID = (product, params) -> Purchase.PurchaseState.UNSPECIFIED_STATE;

    static Buyer buyer = UNPAID;

    private Checkout() {
    }
}
