/*
 * Connects Google Play billing to the SDK's payment server: it localizes channel prices, starts
 * purchase flows, and turns purchase updates into server commits followed by a consume or
 * acknowledge. The billing API is created lazily with onPurchasesUpdate as its listener. That
 * listener sends cancellations and errors to callbackFailure, successful purchases to
 * processPurchases, and already-owned items to consumePurchasedProducts. Every path that settles a
 * purchase goes through consumePurchase, which also drives scanPurchaseInventory. State is shared
 * through transactionRecord (callbacks and payment steps keyed by account id),
 * mediator.paymentCache (billing info, game data, product types) and pendingPaymentCacheStorage
 * (commit times of pending purchase tokens).
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.asFailure
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.flatMap
import com.ixtefen.sdk.android.flatMapResults
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.map
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.ext.pickPaymentChannelByPlatformId
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.OneTimeProduct
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.PurchasedItemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.SubscriptionProduct
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.payment.storage.PendingPaymentCacheStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the transaction record as its own parameter; the companion create passes in
 * mediator.transactionRecord, so both normally refer to the same record.
 */
internal class GoogleBillingService(
    private val mediator: GooglePaymentMediator,
    private val transactionRecord: TransactionRecord,
) : BillingService {
    /**
     * Lazy creation registers onPurchasesUpdate as the purchase listener, so every update from
     * this billing client goes through that method.
     */
    private val billingApi: GoogleBillingAPI by lazy {
        GoogleBillingAPI.create(::onPurchasesUpdate)
    }

    /**
     * Keyed by purchase token; consumePurchase stores a commit time here when the server reports
     * pending, and processPurchases reads it to decide whether to commit a pending purchase again.
     */
    private val pendingPaymentCacheStorage by lazy {
        PendingPaymentCacheStorage()
    }

    override fun onTransactionFinish(transactionCount: Int) {
        // The billing client closes once no transaction is left; while transactions remain it
        // stays open.
        if (transactionCount == 0) {
            billingApi.close()
        }
    }

    override suspend fun purchase(
        activity: Activity,
        transactionId: String,
        authToken: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ): Result<String> {
        // The returned Result only covers starting the flow; the outcome of the purchase arrives
        // later through the billing client's listener, onPurchasesUpdate.
        val flow = PaymentFlow.create(activity, transactionId, mediator, authToken, params, billingApi)

        return flow.initiate()
    }

    /**
     * Notifies the failure of a billing flow. Without purchases, the latest transaction record is
     * taken as the one the user is paying for; otherwise the first record found by the account id
     * of a purchase is notified.
     */
    private fun callbackFailure(purchases: List<Purchase>?, error: MSDKError) {
        // consider latest transaction record cached is the one user is paying
        if (purchases == null) {
            // finishTransaction returns the callback reference for the key; if no record or no
            // reference exists, the failure is dropped without notifying anyone.
            val callbackReferenceToNotify =
                transactionRecord.latestTransaction()?.key?.let(
                    transactionRecord::finishTransaction,
                ) ?: return
            callbackReferenceToNotify.notifyCallback(Result.Failure(error))
            return
        }

        // Purchases with a null accountId are skipped, and the search stops at the first purchase
        // whose accountId has a recorded transaction.
        val callbackReferenceToNotify = purchases.asSequence()
            .filter { it.accountId != null }
            .firstNotNullOfOrNull { purchase ->
                transactionRecord.finishTransaction(purchase.accountId!!)
            }

        // The lazy message block logs and returns from callbackFailure itself, so a missing record
        // ends the method instead of throwing IllegalStateException.
        checkNotNull(callbackReferenceToNotify) {
            Logger.i("callback billing failure, no record found")
            return
        }

        callbackReferenceToNotify.notifyCallback(Result.Failure(error))
    }

    override suspend fun localizeProductPrice(
        activity: Activity,
        channels: List<PaymentChannel>,
    ): Result<List<PaymentChannel>> {
        // Each step runs only if the one before it succeeded; a failed Play services check or a
        // failed channel pick is returned unchanged.
        return GooglePlayServiceChecker.getServiceState(true)
            .flatMap { channels.pickPaymentChannelByPlatformId() }
            .flatMap { updateProductPrice(it) }
    }

    override suspend fun scanPurchaseInventory(
        activity: Activity,
        token: AuthToken,
    ): Result<ScanResult> {
        // Results are collected across every purchase type, so one failed consumption never stops
        // the rest of the scan.
        val scanSuccessInfoList = mutableListOf<PurchasedItemInfo>()
        val scanFailureList = mutableListOf<ConsumptionFailure>()

        return GooglePlayServiceChecker.getServiceState(true)
            .flatMap {
                // The response maps each product type to its purchases; flattening the values
                // handles in-app purchases and subscriptions the same way.
                billingApi.queryAllPurchases()
            }
            .flatMap { queryPurchasesResponse ->
                queryPurchasesResponse.values.flatten().forEach { purchase ->
                    val purchasedItem = purchase.products.firstOrNull()
                        ?: return@forEach
                    // Consumptions run one after another. Every outcome is recorded, and the scan
                    // still returns Success when all of them failed; for example, two failures
                    // give ScanResult([], [f1, f2]).
                    when (val result = consumePurchase(purchase)) {
                        is Result.Success -> scanSuccessInfoList.add(
                            PurchasedItemInfo(purchasedItem, result.data),
                        )

                        is Result.Failure -> scanFailureList.add(
                            ConsumptionFailure(
                                productId = purchasedItem,
                                error = result.error,
                            ),
                        )
                    }
                }
                Result.Success(
                    ScanResult(
                        scanSuccessInfoList.toList(),
                        scanFailureList.toList(),
                    ),
                )
            }
    }

    private fun onPurchasesUpdate(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // Only OK and ITEM_ALREADY_OWNED lead to a commit; every other response code fails the
        // waiting transaction through callbackFailure.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> callbackFailure(
                purchases,
                CommonError.USER_CANCELLED,
            )
            // The purchases are handed to processPurchases, which returns at once for a null or
            // empty list.
            BillingClient.BillingResponseCode.OK -> processPurchases(purchases)
            // An already owned item: its purchase is looked up and committed, or reported as owned.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> consumePurchasedProducts()
            else -> callbackFailure(
                purchases,
                CommonError.UNKNOWN_ERROR.withCauseMessage("Google billing response code: ${billingResult.responseCode}"),
            )
        }
    }

    // Reports subscriptions that are already owned and processes the remaining purchases.
    private fun consumePurchasedProducts(): Job = GlobalScope.launch(Dispatchers.Main.immediate) {
        // Runs on Main.immediate in GlobalScope, so the work is not tied to any activity or caller
        // scope.
        when (val result = billingApi.queryAllPurchases(false)) {
            is Result.Success -> {
                val uuid = transactionRecord.generateObfuscatedAccountId()
                    .let { accountIdResult ->
                        (accountIdResult as? Result.Success)?.data
                    } ?: return@launch

                // The transaction for the current account id is preferred; the most recent
                // transaction is the fallback.
                val callbackReferenceToNotify = transactionRecord
                    .getPurchaseTransactionRecord(uuid)
                    ?: transactionRecord.latestTransaction()
                    ?: return@launch

                // Acknowledged subscriptions count as already owned, while unacknowledged ones are
                // still committed below.
                val (ownedSubscriptions, otherSubscriptions) = result.data[BillingClient.ProductType.SUBS]!!
                    .partition { it.isAcknowledged }

                // An acknowledged subscription that contains the awaited item means the user
                // already owns it, so a failure is reported instead of committing anything.
                val ownedPurchase = ownedSubscriptions.firstOrNull {
                    it.products.contains(callbackReferenceToNotify.itemId)
                }
                if (ownedPurchase != null) {
                    callbackReferenceToNotify.notifyCallback(
                        Result.Failure(PaymentError.PAYMENT_FAILED.withCauseMessage("Item already owned")),
                    )
                    return@launch
                }

                // In-app purchases and unacknowledged subscriptions go through the same commit
                // path as a fresh purchase.
                processPurchases(result.data[BillingClient.ProductType.INAPP]!! + otherSubscriptions)
            }

            is Result.Failure -> {
                // When the purchase query fails, the latest transaction is finished and its
                // callback gets the error, with context added to the cause message.
                val key = transactionRecord.latestTransaction()?.key ?: return@launch
                val failure = Result.Failure(result.error.withCauseMessage("while item already owned"))
                transactionRecord.finishTransaction(key)?.notifyCallback(failure)
                Logger.d(failure.toString())
            }
        }
    }

    /**
     * A null or empty list returns without notifying any callback.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) return

        // The commit work runs on the IO dispatcher; each callback notification below switches to
        // Main.immediate.
        GlobalScope.launch(MSDKDispatchers.IO) {
            val uuid = transactionRecord.generateObfuscatedAccountId()
                .let { result ->
                    (result as? Result.Success)?.data
                } ?: return@launch

            val callbackReferenceToNotify = transactionRecord
                .getPurchaseTransactionRecord(uuid)
                ?: transactionRecord.latestTransaction()
                ?: return@launch

            // Each purchase is either skipped (pending and still inside its commit interval, or
            // bound to a different account) or committed. Only a purchase for the awaited item
            // notifies the callback.
            for (purchase in purchases) {
                // A purchase that is pending on Google's side is committed again only after the
                // stored interval for its token has passed.
                if (purchase.isPending) {
                    val needCommit = pendingPaymentCacheStorage
                        .needCommitPending(purchase.purchaseToken)
                    if (!needCommit) {
                        Logger.i("The pending purchase $purchase is still in commit interval")
                        // Only the awaited item is reported as pending here; other pending
                        // purchases are skipped without notice.
                        if (purchase.products.firstOrNull() == callbackReferenceToNotify.itemId) {
                            withContext(Dispatchers.Main.immediate) {
                                callbackReferenceToNotify.notifyCallback(
                                    Result.Failure(
                                        PaymentError.PENDING_TRANSACTION.withCauseMessage("In commit interval"),
                                    ),
                                )
                            }
                        }
                        continue
                    }
                }

                // uuid is non-null at this point, so a purchase with a null accountId always
                // counts as a mismatch. The mismatch is reported only if the purchase contains the
                // awaited item.
                if (purchase.accountId != uuid) {
                    Logger.i("Current account id doesn't match the purchase: ${purchase.orderId}")
                    if (purchase.products.contains(callbackReferenceToNotify.itemId)) {
                        withContext(Dispatchers.Main.immediate) {
                            callbackReferenceToNotify.notifyCallback(
                                Result.Failure(
                                    PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                                        "The account ID of the purchased item does not match the current user's.",
                                    ),
                                ),
                            )
                        }
                    }

                    continue
                }

                // The step is recorded before the order id and the commit so the record shows the
                // purchase result arrived.
                transactionRecord.updatePaymentStep(
                    purchase.accountId,
                    PaymentStep.RECEIVE_RESULTS,
                )

                // The order id is stored before the commit so obtainGameData can match the game
                // data record to this order.
                updateGameDataRecordOrderId(purchase)

                val result = consumePurchase(purchase)

                // Only the first product id is compared. A purchase for another item is still
                // committed and consumed, but nobody is notified about it.
                if (callbackReferenceToNotify.itemId == purchase.products.firstOrNull()) {
                    val quantity = purchase.quantity
                    withContext(Dispatchers.Main.immediate) {
                        when (result) {
                            is Result.Success -> callbackReferenceToNotify.notifyCallback(
                                Result.Success(
                                    TransactionInfo(
                                        transactionId = result.data.commitTxnId,
                                        quantity = quantity,
                                        remainingDays = result.data.remainingDays,
                                        rebateId = result.data.rebateCardId,
                                        appPoints = result.data.appPointAmount,
                                        name = result.data.itemName,
                                        icon = result.data.itemIconUrl,
                                    ),
                                ),
                            )
                            is Result.Failure -> callbackReferenceToNotify.notifyCallback(
                                result,
                            )
                        }
                    }
                }
            }
            // Runs after the whole loop, whatever each purchase's outcome was, and drops the
            // returned reference.
            transactionRecord.finishTransaction(uuid)
        }
    }

    private fun updateGameDataRecordOrderId(purchase: Purchase) {
        // Null values become empty strings, so the update happens only when the purchase has both
        // a product id and an order id.
        val itemId = purchase.products.firstOrNull().orEmpty()
        val orderId = purchase.orderId.orEmpty()
        if (itemId.isNotEmpty() && orderId.isNotEmpty()) {
            mediator.paymentCache.updateGameData(itemId, orderId)
        }
    }

    /**
     * Denominations that Google returns no product for are dropped. For example, items A and B
     * with only A known give [A] with A's price, currency code and micro price.
     */
    suspend fun updateItemPrice(
        productType: String,
        denominations: List<Denomination>,
    ): Result<List<Denomination>> {
        // An empty list returns without a billing query.
        if (denominations.isEmpty()) return Result.Success(emptyList())

        val productIdList = denominations.map { it.itemId }

        return queryProductPrice(productType, productIdList)
            .map { productIdToProductMap: Map<String, Product> ->
                denominations.mapNotNull { denomination ->
                    when (val product = productIdToProductMap[denomination.itemId]) {
                        is OneTimeProduct -> denomination.copy(
                            price = product.price,
                            priceCode = product.currencyCode,
                            microPrice = product.priceAmountMicros,
                        )

                        is SubscriptionProduct -> product.standardOffer.let { price ->
                            denomination.copy(
                                price = price.price,
                                priceCode = price.currencyCode,
                                microPrice = price.priceAmountMicros,
                            )
                        }

                        null -> null
                    }
                }
            }
    }

    /**
     * associateBy keeps the last product when a product id appears more than once.
     */
    private suspend fun queryProductPrice(
        productType: String,
        productIdList: List<String>,
    ): Result<Map<String, Product>> {
        return billingApi.queryProductDetailsWithType(
            skuType = productType,
            productIds = productIdList,
        ).map { productIdToDetails ->
            productIdToDetails.associateBy { it.productId }
        }
    }

    private suspend fun updateProductPrice(channel: PaymentChannel): Result<List<PaymentChannel>> {
        // partition puts the subscription denominations first and the in-app ones second.
        val (subscriptionList: List<Denomination>, inAppList: List<Denomination>) = channel.items
            .partition(Denomination::isSubscription)

        return coroutineScope {
            // Both price queries run at the same time on IO, and coroutineScope waits for both
            // before the results are combined.
            val updateInAppResult = async(MSDKDispatchers.IO) {
                updateItemPrice(BillingClient.ProductType.INAPP, inAppList)
            }
            val updateSubResult = async(MSDKDispatchers.IO) {
                updateItemPrice(BillingClient.ProductType.SUBS, subscriptionList)
            }

            // The in-app list comes first, so the rebuilt channel lists in-app items before
            // subscriptions. For example, [S1, I1, I2] becomes [I1, I2, S1].
            listOf(updateInAppResult, updateSubResult)
                .awaitAll()
                .flatMapResults { returnedDenominations ->
                    val channelDenominations = returnedDenominations
                        .fold(mutableListOf<Denomination>()) { list, result ->
                            list.addAll(result.unwrap())
                            list
                        }

                    // no denomination of the channel could be priced
                    if (channelDenominations.isEmpty()) {
                        // If every denomination was dropped or both lists were empty, localization
                        // fails instead of returning a channel with no items.
                        return@flatMapResults PaymentError.PRODUCT_SKU_NOT_FOUND
                            .withCauseMessage("During product price localization")
                            .asFailure()
                    }

                    // The result is a single-element list holding a copy of the original channel
                    // with its denominations replaced.
                    Result.Success(listOf(channel.copy(denominations = channelDenominations)))
                }
        }
    }

    /**
     * The checks run in order: active token, then accountId, then profileId, then server and role,
     * then product id. The first one that fails becomes the result, and nothing is committed.
     */
    private suspend fun consumePurchase(purchase: Purchase): Result<CommitPaymentResponse> {
        val tokenData = getActiveToken()
            ?: return LoginError.INVALID_TOKEN.asFailure()

        val accountId = purchase.accountId

        if (accountId == null) {
            return PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                "The purchase order does not belong to any account.",
            ).asFailure()
        }
        // The profileId must be present even though its content is checked again in
        // findLastUserServerIdAndRoleId.
        val profileId = purchase.profileId ?: return PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
            "The purchase order does not have profileId",
        ).asFailure()
        return findLastUserServerIdAndRoleId(accountId, profileId)
            .flatMap { lastUserInfo ->
                val serverId = lastUserInfo.serverId
                val roleId = lastUserInfo.roleId
                val productId = purchase.products.firstOrNull()
                if (productId == null) {
                    return@flatMap PaymentError.PRODUCT_SKU_NOT_FOUND
                        .withCauseMessage(purchase.orderId).asFailure()
                }

                // obtain cache billing info details from paymentCache
                val billingInfo = mediator.paymentCache.getBillingInfoByTransactionKey(accountId, productId)

                // The COMMIT step is recorded before the server call, so a failed commit leaves
                // the record at this step.
                transactionRecord.updatePaymentStep(purchase.accountId, PaymentStep.COMMIT)
                val commitResponse = mediator.commitPaymentInfo(
                    token = tokenData,
                    serverId = serverId,
                    roleId = roleId,
                    purchase = purchase,
                    currency = billingInfo.currency,
                    region = billingInfo.region,
                    priceAmountMicro = billingInfo.priceAmountMicro,
                    gameData = obtainGameData(purchase, productId),
                )
                return@flatMap commitResponse
            }
            .flatMap { commitResponse: CommitPaymentResponse ->
                mediator.paymentCache.clearGameData(purchase.products.firstOrNull() ?: "")

                // Game data for the product is cleared above, whatever the response code. Code 0
                // on a PURCHASED purchase moves the step to CONSUME and finalizes it with Google.
                // Code 3 stores the token's commit time. Code 3001 maps to a binding failure. Any
                // other code returns Success without finalizing.
                val isJobDone = commitResponse.code == 0
                val isPending = commitResponse.code == 3
                val isPurchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                Logger.d("after doCommit, isPurchased = $isPurchased, isNormal = $isJobDone, isPending = $isPending, rstCode = ${commitResponse.code}")
                if (isPurchased && isJobDone) {
                    transactionRecord.updatePaymentStep(
                        key = purchase.accountId,
                        step = PaymentStep.CONSUME,
                    )
                    // If the acknowledge or consume fails, that failure replaces the commit's
                    // success result.
                    val finalizeResult = finalizeOrder(purchase, purchase.products.firstOrNull() ?: "")
                    if (finalizeResult is Result.Failure) {
                        return@flatMap finalizeResult
                    }
                } else if (isPending) {
                    pendingPaymentCacheStorage.updatePendingCommitTime(purchase.purchaseToken)
                }

                // Google's own pending state takes priority over the server's pending code; with
                // both set, PENDING_TRANSACTION is returned.
                if (purchase.isPending) {
                    return@flatMap PaymentError.PENDING_TRANSACTION.asFailure()
                }
                if (isPending) {
                    return@flatMap PaymentError.Platform.GOOGLE_BILLING_PENDING_TRANSACTION.asFailure()
                }

                if (commitResponse.code == 3001) {
                    return@flatMap PaymentError.SUBSCRIPTION_BINDING_FAILED.asFailure()
                }

                Result.Success(commitResponse)
            }
    }

    /**
     * Server and role come from the profileId in the form "server#role". For example, "s1#r9"
     * gives s1 and r9, "s1#r9#x" fails on the part count, and "s1#" fails the empty check below.
     */
    private suspend fun findLastUserServerIdAndRoleId(
        accountId: String,
        profileId: String,
    ): Result<LastUserInfo> {
        val serverId: String
        val roleId: String

        // An empty account or profile id falls back to the stored last user info instead of
        // parsing.
        if (accountId.isEmpty() || profileId.isEmpty()) {
            transactionRecord.getLastUserInfo().let {
                serverId = it.serverId
                roleId = it.roleId
            }
        } else {
            profileId.split("#").let {
                if (it.size == 2) {
                    serverId = it[0]
                    roleId = it[1]
                } else {
                    return PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                        "Invalid profileId format",
                    ).asFailure()
                }
            }
        }

        // double check on serverId and roleId
        if (serverId.isEmpty() || roleId.isEmpty()) {
            return PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                "Encountered invalid profileId content: serverId: $serverId, roleId:$roleId",
            ).asFailure()
        }

        return Result.Success(LastUserInfo(serverId, roleId))
    }

    /**
     * Runs on the main dispatcher. Subscriptions are acknowledged and all other products are
     * consumed, so one-time products can be bought again.
     */
    private suspend fun finalizeOrder(
        purchase: Purchase,
        productId: String,
    ): Result<String> = withContext(Dispatchers.Main) {
        isSubscription(productId).flatMap { isSub ->
            if (isSub) {
                billingApi.acknowledge(purchase)
            } else {
                billingApi.consume(purchase)
            }
        }
    }

    /**
     * A cached type avoids a query. On a cache miss, the product counts as a subscription only if
     * a SUBS query returns it. A PRODUCT_NOT_FOUND failure means it is not a subscription, and any
     * other failure is passed on. The query result is not written back to the cache here.
     */
    private suspend fun isSubscription(productId: String): Result<Boolean> {
        // 尝试从缓存获取
        val cachedType = mediator.paymentCache.getProductType(productId)
        if (cachedType.isNotEmpty()) {
            // 缓存命中
            return Result.Success(cachedType == BillingClient.ProductType.SUBS)
        }

        val subResult = billingApi.queryProductDetailsWithType(
            BillingClient.ProductType.SUBS,
            listOf(productId),
        )

        return when (subResult) {
            is Result.Success -> {
                val isSubProduct = subResult.data.any { it.productId == productId }
                if (isSubProduct) {
                    return Result.Success(true)
                }
                return Result.Success(false)
            }
            is Result.Failure -> {
                // Errors are compared by code, so any error carrying PRODUCT_NOT_FOUND's code
                // counts as a non-subscription.
                if (subResult.error.code == PaymentError.PRODUCT_NOT_FOUND.code) {
                    Result.Success(false)
                } else {
                    subResult
                }
            }
        }
    }

    /**
     * The stored game data is used when the record has no order id yet or its order id equals the
     * purchase's; a record for another order, or no record, gives null.
     */
    private fun obtainGameData(purchase: Purchase, productId: String): String? {
        return mediator.paymentCache.getGameDataRecord(productId)?.let { record ->
            val orderId = record.orderId
            val isBlankRecord = orderId.isNullOrEmpty()
            if (isBlankRecord || orderId == purchase.orderId) {
                record.gameData
            } else {
                null
            }
        }
    }

    companion object {
        /**
         * Builds the service with the mediator's own transaction record.
         */
        internal fun create(mediator: GooglePaymentMediator) = GoogleBillingService(
            mediator = mediator,
            transactionRecord = mediator.transactionRecord,
        )
    }

    /**
     * Holds the server id and role id parsed from the profileId or taken from the stored last
     * user; both are non-empty whenever findLastUserServerIdAndRoleId returns one.
     */
    private data class LastUserInfo(
        val serverId: String,
        val roleId: String,
    )
}
