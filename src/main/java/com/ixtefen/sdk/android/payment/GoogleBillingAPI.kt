/*
 * Wraps a Play Billing client behind suspend calls that each return a Result. Every public
 * operation goes through connectBillingClient, which awaits a connected client from a lazily
 * created BillingServiceConnection and runs the action only when that succeeds; otherwise it
 * passes the connection failure through unchanged. The purchase listener given to the constructor
 * is handed to that connection. close() releases the connection, and because the connection is
 * lazy, calling close before any other operation first creates it.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.payment.model.Product

class GoogleBillingAPI(onPurchaseUpdate: PurchasesUpdatedListener) {
  /**
   * Created on first use, so no connection is opened until an operation or close() runs.
   */
  private val connection: BillingServiceConnection by lazy { BillingServiceConnection.create(onPurchaseUpdate) }

  companion object {
    fun create(onPurchaseUpdate: PurchasesUpdatedListener) = GoogleBillingAPI(onPurchaseUpdate)
  }

  /**
   * Returns SUCCESS only when the acknowledge call reports success; any other outcome becomes a
   * platform acknowledge failure.
   */
  suspend fun acknowledge(purchase: Purchase): Result<String> = connectBillingClient("ack") { billingClient ->
    if (billingClient.acknowledge(purchase).isSuccess) {
      Result.SUCCESS
    } else {
      Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
    }
  }

  fun close() {
    connection.close()
  }

  /**
   * Success is judged from the billingResult inside the consume response.
   */
  suspend fun consume(purchase: Purchase): Result<String> = connectBillingClient("consume") { billingClient ->
    if (billingClient.consume(purchase).billingResult.isSuccess) {
      Result.SUCCESS
    } else {
      Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
    }
  }

  suspend fun launchBillingFlow(
    activity: Activity,
    accountId: String,
    product: Product,
    serverId: Long,
    roleId: Long,
    isOfferPersonalized: Boolean
  ): Result<String> = connectBillingClient("launchBillingFlow") {
    it.launchBillingFlow(activity, accountId, product, serverId, roleId, isOfferPersonalized)
  }

  /**
   * Failures of either query become empty lists, so once connected this always returns Success
   * with both INAPP and SUBS keys.
   */
  suspend fun queryAllPurchases(
    filterAcknowledgePurchases: Boolean = true
  ): Result<Map<String, List<Purchase>>> = connectBillingClient("queryAllPurchases") { billingClient ->
    val inapp = when (val r = queryPurchasesByType(ProductType.INAPP)) {
      is Result.Success -> r.data
      is Result.Failure -> emptyList()
    }
    // Subscriptions are queried only when the feature is supported. With
    // filterAcknowledgePurchases set, only unacknowledged subscription purchases are kept, while
    // in-app purchases are returned unfiltered.
    val subs = if (billingClient.isFeatureSupported("subscriptions")) {
      when (val r = queryPurchasesByType(ProductType.SUBS)) {
        is Result.Success -> r.data.run {
          if (filterAcknowledgePurchases) {
            filterNot { it.isAcknowledged }
          } else {
            this
          }
        }
        is Result.Failure -> emptyList()
      }
    } else {
      emptyList()
    }
    Result.Success(
      mapOf(
        ProductType.INAPP to inapp,
        ProductType.SUBS to subs,
      )
    )
  }

  // Falls back to subscription products when the in-app query fails.
  suspend fun queryProductDetails(productIds: List<String>): Result<List<Product>> = run {
    // Any INAPP failure, including an empty result, triggers the SUBS query, and that result is
    // returned as is.
    when (val result = queryProductDetailsWithType(ProductType.INAPP, productIds)) {
      is Result.Success -> result
      is Result.Failure -> queryProductDetailsWithType(ProductType.SUBS, productIds)
    }
  }

  suspend fun queryProductDetailsWithType(
    @ProductType skuType: String,
    productIds: List<String>
  ): Result<List<Product>> = connectBillingClient("queryProduct $skuType") { billingClient ->
    billingClient.queryProductDetails(skuType, productIds).run {
      if (billingResult.isSuccess) {
        // A null or empty list is treated as a failure even though the billing call itself
        // succeeded.
        if (productDetailsList.isNullOrEmpty()) {
          Result.Failure(PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("ProductDetailsList is Empty"))
        } else {
          // Entries for which Product.create yields null are dropped, so the list can be shorter
          // than productIds.
          Result.Success(
            productDetailsList!!.mapNotNull { productDetails ->
              Product.create(productDetails)
            }
          )
        }
      } else {
        Result.Failure(PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("Query productDetails failed"))
      }
    }
  }

  suspend fun queryPurchasesByType(@ProductType type: String): Result<List<Purchase>> = connectBillingClient("queryPurchasesByType $type") { billingClient ->
    billingClient.queryPurchases(type).apply {
      Logger.i("QueryPurchaseResult:$this")
    }.run {
      if (!isSuccess) {
        Result.Failure(PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("Query Purchase Failed"))
      } else if (purchasesList.isEmpty()) {
        Result.Failure(PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("PurchasesList is empty"))
      } else {
        Result.Success(purchasesList)
      }
    }
  }

  /**
   * actionName is used only in the log line. The action runs only with a connected client, and its
   * result is logged before being returned.
   */
  private suspend fun <R> connectBillingClient(actionName: String = "", action: suspend (GoogleBillingClientAPI) -> Result<R>): Result<R> {
    return when (val result = connection.awaitConnectedBillingClient()) {
      is Result.Success -> action.invoke(result.data).also {
        Logger.i("performing billing service action $actionName, with result $it")
      }
      is Result.Failure -> result
    }
  }
}
