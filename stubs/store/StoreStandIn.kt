// Stands in for the app store, which can't be had here (under Robolectric the real client answers
// "billing unavailable"). It lists the products given (product id to price) and answers every purchase
// flow unpaid; only a test's own call to pay() buys a product.
package store

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject

class StoreStandIn(private val listing: Map<String, String>, private val listener: PurchasesUpdatedListener) : BillingClient() {
    private val owned = ArrayList<Purchase>()

    private fun result(code: Int, message: String = "") =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    /**
     * Always ready in this stub, while the library's client is ready only once connected.
     */
    override fun isReady() = true

    /**
     * Setup finishes within this call, whereas the library reports it later through the callback.
     */
    override fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))

    /**
     * Does nothing, so the stub still answers after being ended, unlike the library's client,
     * which can't be used again once ended.
     */
    override fun endConnection() {}

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) =
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), params.skusList.filter { it in listing }.map {
            SkuDetails(JSONObject().put("productId", it).put("type", params.skuType).put("price", listing[it]).toString())
        })

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), ArrayList(owned))

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The outcome reaches the app before this call returns, whereas the library reports only
        // after the buyer acts in the store's flow.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made."), null)
        return result(BillingResponseCode.OK)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        owned.replaceAll {
            if (it.purchaseToken != params.purchaseToken) it
            else Purchase(JSONObject(it.originalJson).put("acknowledged", true).toString(), "")
        }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    // For a test's own call only: pays for the product, as a buyer would in the store's purchase flow.
    fun pay(productId: String) {
        val purchase = Purchase(JSONObject().put("productId", productId).put("purchaseState", 1)
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "$productId.${owned.size}").toString(), "")
        owned.add(purchase)
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
    }

    override fun getConnectionState() = throw UnsupportedOperationException()
    override fun isFeatureSupported(feature: String) = throw UnsupportedOperationException()
    override fun queryPurchases(skuType: String) = throw UnsupportedOperationException()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) =
        throw UnsupportedOperationException()
    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams,
                                                   listener: PriceChangeConfirmationListener) = throw UnsupportedOperationException()
}
