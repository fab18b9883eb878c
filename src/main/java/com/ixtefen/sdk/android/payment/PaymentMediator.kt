package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.ext.filterOutRebateItems
import com.ixtefen.sdk.android.payment.ext.pickPaymentChannelByPlatformId
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.EventInitResult
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.LocalizeResult
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentChannelInfo
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PricingEventInfo
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.model.RedeemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Defines the payment-related operations to coordinate between the UI components in the MSDK framework.
 *
 * @suppress
 */
abstract class PaymentMediator {
    internal val paymentCache: PaymentCache by lazy { PaymentCache() }
    internal val redeemCache: RedeemCache by lazy { RedeemCache() }

    /**
     * Created lazily so that `this` is handed to TransactionRecord.create only after construction
     * has finished and the abstract services are set.
     */
    internal val transactionRecord: TransactionRecord by lazy { TransactionRecord.create(this) }

    internal abstract val gopService: GopService
    internal abstract val billingService: BillingService

    private suspend fun getChannelListAsync(
        activity: Activity,
        params: PaymentInfoRequestParams,
    ): Result<PaymentChannelInfo> = withContext(MSDKDispatchers.IO) {
        // Without an active token the call fails with INVALID_TOKEN and no request is sent.
        val token = getActiveToken() ?: return@withContext Result.Failure(LoginError.INVALID_TOKEN)

        // 1. Fetch from the GOP service.
        var result = gopService.getChannelList(token, params)

        // Any fetch failure is returned as is, skipping rebate handling and localization.
        if (result is Result.Failure)
            return@withContext result  // error occur and bypass all the rest steps.

        // 2. Filter out the rebate items, or fill in the rebate card names, as requested.
        result = if (params.filterNonRebateOptions) {
            Result.Success((result as Result.Success<List<PaymentChannel>>).data.filterOutRebateItems())
        } else if (params.requireRebateCardsInfo) {
            updateRebateItems(token, params, (result as Result.Success<List<PaymentChannel>>).data)
        } else {
            result
        }

        var localizeResult: LocalizeResult = LocalizeResult.NOT_SPECIFIED

        if (result is Result.Success && params.localizeProductPrice) {
            val localized = billingService.localizeProductPrice(activity, result.data)
            val isLocalized = localized is Result.Success
            // A failed localization does not fail the call: the un-localized list is kept and
            // localizeResult records the failure.
            if (isLocalized) {
                result = localized
            }  // otherwise keep the un-localized result
            localizeResult = LocalizeResult.create(isLocalized)
        }

        // This catches a failed rebate-name lookup, which fails the whole channel list.
        if (result is Result.Failure) {
            return@withContext result
        }
        // Channels with no items are dropped, e.g. three channels where one has an empty item list
        // leave two. Only if none remain is the call a failure.
        val channels = (result as Result.Success<List<PaymentChannel>>).data.filter { it.items.isNotEmpty() }
        if (channels.isEmpty()) {
            return@withContext Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
        }
        Result.Success(PaymentChannelInfo(params, channels, localizeResult))
    }

    private suspend fun getEventsPricingAsync(
        activity: Activity,
        params: PaymentInfoRequestParams,
    ): Result<PricingEventInfo> = withContext(
        MSDKDispatchers.IO,
    ) {
        val token = obtainActiveToken()
        if (token is Result.Failure) {
            return@withContext token
        }
        val response = gopService.getEventsPricing(
            (token as Result.Success<AuthToken>).data,
            params,
            MetaDataProvider.paymentPlatformId,
        )
        val events = when (response) {
            is Result.Failure -> return@withContext response
            is Result.Success -> response.data
        }

        var channels = events.toPaymentChannelList()
        // The empty check runs before localization, so an event list with no channels never
        // reaches billingService.
        if (channels.isEmpty()) {
            return@withContext Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
        }
        var isLocalized = LocalizeResult.NOT_SPECIFIED
        if (params.localizeProductPrice) {
            val localResult = billingService.localizeProductPrice(activity, channels)
            if (localResult is Result.Success) {
                channels = localResult.data
            }
            isLocalized = LocalizeResult.create(localResult is Result.Success)
        }

        // If no channel matches the platform id, products is an empty list rather than a failure.
        val pickedChannel = channels.pickPaymentChannelByPlatformId()
        val products = (pickedChannel as? Result.Success<PaymentChannel>)?.data?.items.orEmpty()

        var result: Result<PricingEventInfo> =
            Result.Success(
                PricingEventInfo(
                    products,
                    events.pricingEvents,
                    isLocalized,
                ),
            )
        // The transaction count is reported here only when price localization was requested.
        if (params.localizeProductPrice && channels.isNotEmpty()) {
            onTransactionFinish()
        }
        result
    }

    private suspend fun updateRebateItems(
        token: AuthToken,
        params: PaymentInfoRequestParams,
        channels: List<PaymentChannel>,
    ): Result<List<PaymentChannel>> {
        val serverId = params.serverId
        val roleId = params.roleId
        val locale = params.locale

        // A rebateCardId of 0 is skipped, so those items are never sent to the rebate lookup.
        val rebateIds = channels.asSequence()
            .flatMap { it.items }
            .filter { it.rebateCardId != 0L }
            .map { it.rebateCardId.toString() }
            .toList()

        // When no item has a rebate card, no request is made and the channels are returned
        // unchanged.
        if (rebateIds.isEmpty()) {
            return Result.Success(channels)
        }

        return when (val response = gopService.getRebateOptionsAsync(token, serverId, roleId, locale, rebateIds)) {
            is Result.Success -> {
                val nameMapping = response.data.associateBy { it.id }

                Result.Success(
                    channels.map { paymentChannel ->
                        paymentChannel.copy(
                            denominations = paymentChannel.items.map { item ->
                                val rebateItem = nameMapping[item.rebateCardId]
                                // Items with no matching rebate option keep their existing name.
                                if (rebateItem != null) {
                                    item.copy(name = rebateItem.info.name)
                                } else {
                                    item
                                }
                            },
                        )
                    },
                )
            }

            is Result.Failure -> response
        }
    }

    fun getAppItems(activity: Activity, serverId: Long, roleId: Long, locale: Locale, itemIds: List<String>, callback: Callback<List<AppItem>>) {
        activity.getLifecycleScope().launch(Dispatchers.Main) {
            val token = obtainActiveToken()

            val result = when (token) {
                is Result.Success -> gopService.getAppItemsAsync(token.data, serverId, roleId, locale, itemIds)
                is Result.Failure -> token
            }

            callback.onResult(result)
        }
    }

    /**
     * Gets the list of payment channels.
     *
     * Notes:
     *  - If both [PaymentInfoRequestParams.filterNonRebateOptions] and [PaymentInfoRequestParams.requireRebateCardsInfo]
     *    are enabled, [PaymentInfoRequestParams.requireRebateCardsInfo] will be ignored.
     *  - Channels without items are left out. If no channel remains, the result is
     *    [PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND].
     *  - Without an active token, the result is [LoginError.INVALID_TOKEN].
     *
     * @param activity activity
     * @param params Parameters used for the API. See [PaymentInfoRequestParams].
     * @param callback Callback to return the Result.
     */
    fun getChannelList(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PaymentChannelInfo>,
    ) {
        // Main.immediate runs the block without an extra dispatch when already on the main thread.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result =
                getChannelListAsync(activity, params)
            // Runs before the callback on every outcome, including failures.
            onTransactionFinish()
            callback.onResult(result)
        }
    }

    /**
     * Gets the pricing info of the events.
     *
     * Notes:
     *  - If no payment channel is found, the result is [PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND].
     *
     * @param activity activity
     * @param params Parameters used for the API. See [PaymentInfoRequestParams].
     * @param callback Callback to return the Result.
     */
    fun getEventsPricing(
        activity: Activity,
        params: PaymentInfoRequestParams,
        callback: Callback<PricingEventInfo>,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = getEventsPricingAsync(activity, params)
            callback.onResult(result)
        }
    }

    /**
     * Gets a list of rebate options available to the user, filtered by the given rebate ids.
     *
     * @param activity activity
     * @param serverId server ID
     * @param roleId role ID
     * @param locale locale
     * @param rebateIds list of rebate ids to filter
     * @param callback Callback to return the Result.
     */
    fun getRebateOptions(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>,
        callback: Callback<List<RebateOptionItem>>,
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val token = obtainActiveToken()

            val result = when (token) {
                is Result.Success -> gopService.getRebateOptionsAsync(token.data, serverId, roleId, locale, rebateIds)
                is Result.Failure -> token
            }

            // The request runs on IO, but the callback is always delivered on the main thread.
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    /**
     * Loads the Less Is More event config(s) available for the user.
     *
     * @param activity activity
     * @param region region of the event. If empty, the country of the current locale is used.
     * @param activeOnly whether to load only the active events
     * @param callback Callback to return the Result.
     */
    fun loadEventConfigs(
        activity: Activity,
        region: String,
        activeOnly: Boolean,
        callback: Callback<List<LessIsMoreEvent>>,
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            // The token is only checked here; it is not passed to loadEventConfigs.
            val token = obtainActiveToken()

            val result = when (token) {
                is Result.Failure -> token

                is Result.Success -> {
                    // An empty region falls back to the country of the current locale, e.g. a
                    // locale of en_US gives "US".
                    val country = region.ifEmpty { LocaleUtils.locale.country }
                    gopService.loadEventConfigs(country, activeOnly)
                }
            }

            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    internal fun onTransactionFinish() {
        // Passes how many transactions the record currently holds.
        billingService.onTransactionFinish(transactionRecord.size)
    }

    /**
     * Initializes the payment of a timed event and then continues with the purchase.
     */
    fun payEventInit(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.EventCallback,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // itemId is checked before eventId, so with both empty only the itemId error is
            // reported.
            if (params.itemId.isEmpty()) {
                callback.onInitResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("itemId is empty")))
                return@launch
            }

            if (params.eventId.isEmpty()) {
                callback.onInitResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("eventId is empty")))
                return@launch
            }

            when (val token = obtainActiveToken()) {
                is Result.Failure -> token
                is Result.Success -> {
                    withContext(MSDKDispatchers.IO) {
                        gopService.payEventInit(token.data, params)
                    }
                }
            }.let {
                when (it) {
                    is Result.Failure ->
                        callback.onInitResult(it)

                    is Result.Success -> {
                        // The init result is delivered first, and the purchase starts only after a
                        // successful init.
                        callback.onInitResult(
                            Result.Success(EventInitResult(it.data)),
                        )

                        // continue to buy
                        purchase(activity, params.newBuilder().apply {
                            eventTxnId = it.data.eventTransactionId
                        }.build(), callback)
                    }
                }
            }
        }
    }

    /**
     * Performs the purchase flow for the item given in [params].
     *
     * Notes:
     *  - If the item id is empty, the result is [CommonError.INVALID_PARAMETERS].
     *  - Without an active token, the result is [LoginError.INVALID_TOKEN].
     *  - If the purchase fails, the event is cancelled when necessary and the transaction is finished.
     */
    open fun purchase(
        activity: Activity,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            if (params.itemId.isEmpty()) {
                val result = Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("itemId is empty"))
                val customInfo = PaymentExtraInfo.default()
                callback.onResult(result, customInfo)
                return@launch
            }

            val token = getActiveToken()
            if (token == null) {
                val result = Result.Failure(LoginError.INVALID_TOKEN)
                val customInfo = PaymentExtraInfo.default()
                callback.onResult(result, customInfo)
                return@launch
            }
            // Stored before the transaction begins, so the last user info is set even if beginning
            // fails.
            transactionRecord.updateLastUserInfo(params.serverId, params.roleId)

            when (
                val beginResult = transactionRecord.beginPurchaseTransaction(
                    activity,
                    params.serverId,
                    params.roleId,
                    params.itemId,
                    callback,
                )
            ) {
                is Result.Failure -> {
                    // A transaction that fails to begin is reported directly, with default extra
                    // info.
                    val customInfo = PaymentExtraInfo.default()
                    callback.onResult(beginResult, customInfo)
                    return@launch
                }

                is Result.Success -> {
                    val txnId = beginResult.data
                    // On success nothing is reported here; the callback was handed both to the
                    // transaction and to billingService.purchase.
                    val result = billingService.purchase(activity, txnId, token, params, callback)

                    if (result is Result.Failure) {
                        // The event is asked to cancel before the transaction is finished.
                        gopService.cancelEventIfNecessary(token, params, result.error)
                        // The failure is delivered only when finishTransaction returns a record; a
                        // null return sends no result from here.
                        transactionRecord.finishTransaction(txnId)?.let {
                            it.notifyCallback(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * Perform redeem process through the rebate card.
     *
     * @param activity activity
     * @param rebateCardId rebate card id
     * @param serverId server ID
     * @param roleId role ID
     * @param callback Callback to return the Result.
     */
    fun redeem(
        activity: Activity,
        rebateCardId: Long?,
        serverId: Long,
        roleId: Long,
        callback: Callback<RedeemInfo>,
    ) {
        // A null rebateCardId is passed through unchanged to the redeem request.
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val token = obtainActiveToken()

            val result =
                when (token) {
                    is Result.Success -> gopService.redeem(token.data, serverId.toString(), roleId.toString(), rebateCardId)
                    is Result.Failure -> token
                }

            withContext(Dispatchers.Main) {
                val redeemResult = when (result) {
                    is Result.Success -> Result.Success(RedeemInfo(result.data))
                    is Result.Failure -> result
                }
                callback.onResult(redeemResult)
            }
        }
    }

    /**
     * Scans the purchase inventory of the given role.
     *
     * @param activity activity
     * @param serverId server ID of the role
     * @param roleId role ID whose information are queried
     * @param callback Callback to return the Result.
     */
    fun scanPurchaseInventory(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        callback: Callback<ScanResult>,
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            var result: Result<ScanResult>

            when (val token = obtainActiveToken()) {
                is Result.Success -> {
                    // The last user info is updated only when a token is available.
                    transactionRecord.updateLastUserInfo(serverId, roleId)
                    result = billingService.scanPurchaseInventory(activity, token.data)
                }
                is Result.Failure -> {
                    result = token
                }
            }

            withContext(Dispatchers.Main) {
                // The transaction count is reported on the main thread before the callback, on
                // success and failure alike.
                onTransactionFinish()
                callback.onResult(result)
            }
        }
    }

    fun showEmbeddedWindow(activity: Activity, title: String, params: PaymentInfoRequestParams, callback: PaymentManager.PurchaseCallback) {
        val mPaymentUILauncher = PaymentModuleRegistry.paymentUILauncher
        // Without the payment UI module, the call fails at once and no transaction is begun.
        if (mPaymentUILauncher == null) {
            val result = Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Payment UI module is not found"))
            val customInfo = PaymentExtraInfo.default()
            callback.onResult(result, customInfo)
            return
        }

        // No active token is checked here. A top-up UI transaction has no item, so an empty item
        // id is passed.
        val txnId = transactionRecord.beginTopUpUITransaction(
            activity,
            params.serverId,
            params.roleId,
            "",
            callback,
        )

        mPaymentUILauncher.start(activity, title, txnId, params)
    }
}
