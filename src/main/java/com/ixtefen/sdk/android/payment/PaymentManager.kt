package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import java.util.Locale

/**
 * Public entry point for payments. Every call forwards to the registered mediator; only redeem
 * checks its arguments here.
 */
object PaymentManager {

    /**
     * The getter re-reads the registry on each access, so a mediator assigned after this object
     * loads is still used. Calling before one is assigned throws
     * UninitializedPropertyAccessException.
     */
    private val paymentMediator get() = PaymentModuleRegistry.paymentMediator

    /**
     * Category sentinels: -1 selects every category, 0 only the non-rebate one. Other values are
     * forwarded unchanged.
     */
    const val ALL_ITEMS = -1L
    const val NON_REBATE_ITEMS = 0L

    /**
     * Receives the result of a purchase.
     */
    interface PurchaseCallback {

        /**
         * Called after the purchase attempt completes. Delivers either
         * a [Result.Success] with a [TransactionInfo] or a [Result.Failure]
         * with an [MSDKError].
         *
         * @param result      The [TransactionInfo] wrapped in a [Result].
         * @param extraInfo   Additional information about the payment.
         */
        fun onResult(result: Result<TransactionInfo>, extraInfo: PaymentExtraInfo)
    }

    /**
     * Shows the purchase page for the provided
     * [virtualCurrencyName] and [params].
     *
     * [callback] receives the purchase result via [PurchaseCallback].
     */
    @JvmStatic
    fun showPurchasePage(
        activity: Activity,
        virtualCurrencyName: String,
        params: PaymentInfoRequestParams,
        callback: PurchaseCallback
    ) {
        paymentMediator.showEmbeddedWindow(activity, virtualCurrencyName, params, callback)
    }

    /**
     * Fetches the payment channels for the provided [params].
     *
     * [callback] receives the channel information.
     */
    @JvmStatic
    fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>
    ) {
        paymentMediator.getChannelList(activity, params, callback)
    }

    /**
     * Fetches the event pricing for the provided [params].
     *
     * [callback] receives the pricing information.
     */
    @JvmStatic
    fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>
    ) {
        paymentMediator.getEventsPricing(activity, params, callback)
    }

    /**
     * Fetches the in-app items for the provided item IDs.
     *
     * [appId] is the app ID used to identify the app in the payment backend.
     *
     * [categoryId] [ALL_ITEMS] queries all item categories;
     *              [NON_REBATE_ITEMS] queries only the non-rebate category.
     *
     * [locale] is the locale used for the query.
     *
     * [itemIds] is the list of in-app item IDs to query.
     *
     * [callback] receives the query result.
     */
    @JvmStatic
    fun getAppItems(
        activity: Activity,
        appId: Long,
        categoryId: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: Callback<List<AppItem>>
    ) {
        // itemIds and categoryId pass through unchecked, including an empty list.
        paymentMediator.getAppItems(activity, appId, categoryId, locale, itemIds, callback)
    }

    /**
     * Fetches the rebate options for the provided rebate option IDs.
     *
     * [appId] is the app ID used to identify the app in the payment backend.
     *
     *  [categoryId] [ALL_ITEMS] queries all item categories;
     *               [NON_REBATE_ITEMS] queries only the non-rebate category.
     *
     * [locale] is the locale used for the query.
     *
     * [rebateIds] is the list of rebate option IDs to query.
     *
     * [callback] receives the query result.
     */
    @JvmStatic
    fun getRebateOptions(
        activity: Activity,
        appId: Long,
        categoryId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>
    ) {
        paymentMediator.getRebateOptions(activity, appId, categoryId, locale, rebateIds, callback)
    }

    /**
     * Loads the list of event campaigns.
     *
     * [region] is the region to load the campaigns for; empty by default.
     * [forceReload] requests a reload of the configs.
     * [callback] receives the list of event campaigns.
     */
    @JvmStatic
    @JvmOverloads
    fun loadEventConfigs(
        activity: Activity,
        region: String = "",
        forceReload: Boolean,
        callback: Callback<List<LessIsMoreEvent>>
    ) {
        // Because region is defaulted ahead of required parameters, @JvmOverloads gives Java an
        // extra overload taking (activity, forceReload, callback) with region set to "".
        paymentMediator.loadEventConfigs(activity, region, forceReload, callback)
    }

    /**
     * Callback for the event purchase flow.
     *
     * Extends [PurchaseCallback] with the result of the event init step.
     */
    interface EventCallback : PurchaseCallback {

        /**
         * Called with the result of the event init step.
         *
         * @param result The init outcome.
         */
        fun onInitResult(result: Result<EventInitResult>)
    }

    /**
     * Purchases an in-app item described by [params].
     *
     * @param params Purchase parameters.
     * @param callback Receives the purchase result.
     */
    @JvmStatic
    fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PurchaseCallback
    ) {
        paymentMediator.purchase(activity, params, callback)
    }

    /**
     * Initializes an event purchase.
     *
     * @param activity Calling activity.
     * @param params Purchase parameters.
     * @param callback Receives the init result via [EventCallback.onInitResult].
     */
    @JvmStatic
    fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: EventCallback
    ) {
        // Only this entry accepts an EventCallback, so it is the path on which onInitResult can be
        // delivered.
        paymentMediator.payEventInit(activity, params, callback)
    }

    /**
     * Redeems the purchase identified by [rebateCardId].
     *
     * Fails with [CommonError.INVALID_PARAMETERS] when [rebateCardId] is not greater than 0.
     * [callback] receives the redeem result.
     */
    @JvmStatic
    fun redeem(
        activity: Activity,
        rebateCardId: Long,
        appId: Long,
        categoryId: Long,
        callback: Callback<RedeemInfo>
    ) {
        // Only positive IDs reach the mediator, because null is how redeemAll asks for every
        // purchase. The failure is delivered synchronously on the caller's thread.
        if (rebateCardId <= 0) {
            callback.onResult(
                Result.Failure(
                    CommonError.INVALID_PARAMETERS.withCauseMessage(
                        "rebateCardId must be greater than 0"
                    )
                )
            )
            // Without this return, the mediator would also run and the callback could fire twice.
            return
        }
        paymentMediator.redeem(activity, rebateCardId, appId, categoryId, callback)
    }

    /**
     * Redeems all outstanding purchases.
     *
     * - `categoryId` queries all unredeemed purchases when set to [ALL_ITEMS];
     *    queries only the non-rebate category when set to [NON_REBATE_ITEMS].
     *
     * [callback] receives the redeem result.
     */
    @JvmStatic
    fun redeemAll(
        activity: Activity,
        appId: Long,
        categoryId: Long,
        callback: Callback<RedeemInfo>
    ) {
        // A null card ID means redeem everything. Calling the mediator directly skips the
        // positive-ID check in redeem.
        paymentMediator.redeem(activity, null, appId, categoryId, callback)
    }

    /**
     * Queries the purchase inventory of the user.
     *
     * The results are delivered to the callback.
     */
    @JvmStatic
    fun scanPurchaseInventory(
        activity: Activity,
        appId: Long,
        categoryId: Long,
        callback: Callback<ScanResult>
    ) {
        paymentMediator.scanPurchaseInventory(activity, appId, categoryId, callback)
    }

}
