/*
 * Wraps the store's BillingClient for one-time in-app products. startBilling stores the model and
 * listener, connects, fetches details for the model's product ids and then the owned purchases,
 * and reports the combined outcome through onPurchaseUpdate. Later purchase and restore calls read
 * what that start put into the model, and every result goes back through the BillingListener.
 * Purchases the store returns after a flow are acknowledged one by one, and onBillingResult
 * reports the start and the end of each acknowledgement. The one shared instance keeps its client
 * until endConnection clears it.
 */
package x7

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

class BillingManager : PurchasesUpdatedListener {
    interface BillingListener {
        fun onPurchaseUpdate(success: Boolean, billingModel: BillingModel, message: String, purchaseType: String, responseCode: Int)
        fun onBillingError(locked: Boolean, message: String, responseCode: Int)
        fun onBillingResult(inProgress: Boolean, success: Boolean, errorMessage: String, billingModel: BillingModel)
    }

    /**
     * Set once by the application at start; startBilling builds the store's client from it.
     */
    lateinit var context: Context
    // The store client; one set before startBilling is used instead of the store's own.
    var client: BillingClient? = null
    /**
     * Set by startBilling. purchase, restorePurchase and the store's callbacks read this and the
     * listener, and throw if they run before it.
     */
    private lateinit var model: BillingModel
    private lateinit var listener: BillingListener

    fun startBilling(model: BillingModel, listener: BillingListener) {
        this.model = model
        this.listener = listener
        // A client built here reports purchase flows to onPurchasesUpdated; a client set
        // beforehand must already be wired to this manager for purchases to reach it.
        val client = client ?: BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
        this.client = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A failed setup goes only to onBillingError, and no details or purchases are
                // fetched.
                if (result.responseCode != BillingResponseCode.OK) return onError(result)
                val params = SkuDetailsParams.newBuilder().setSkusList(model.inAppProductIds).setType(SkuType.INAPP).build()
                client.querySkuDetailsAsync(params) { skuResult, skuDetails ->
                    model.skuDetailsList = skuDetails?.let { ArrayList(it) }
                    queryPurchases { purchaseResult ->
                        val answer = if (skuResult.responseCode == BillingResponseCode.OK) purchaseResult else skuResult
                        listener.onPurchaseUpdate(answer.responseCode == BillingResponseCode.OK, model,
                            answer.debugMessage, SkuType.INAPP, answer.responseCode)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun endConnection() {
        client?.endConnection()
        // Clearing the client lets the next startBilling build a fresh one; purchase and the other
        // calls that need a client throw until then.
        client = null
    }

    fun purchase(activity: Activity, productId: String) {
        // Only products whose details the last start fetched can be bought; any other product gets
        // ITEM_UNAVAILABLE.
        val skuDetails = BillingHelper.findSkuDetails(productId, model.skuDetailsList)
            ?: return listener.onBillingError(false, "$productId is not on sale.", BillingResponseCode.ITEM_UNAVAILABLE)
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
            .setObfuscatedAccountId(model.customerId).setObfuscatedProfileId(model.deviceId).build()
        val result = client!!.launchBillingFlow(activity, params)
        // OK here only means the flow opened; the purchase's outcome arrives later in
        // onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) onError(result)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancelled or failed flow, such as USER_CANCELED, goes to onBillingError with the
        // store's message.
        if (result.responseCode != BillingResponseCode.OK) return onError(result)
        // Owned purchases are refreshed first, so the model already holds the new purchase when
        // the listener hears of it and before any acknowledgement starts.
        queryPurchases {
            listener.onPurchaseUpdate(true, model, result.debugMessage, SkuType.INAPP, result.responseCode)
            // Each returned purchase is acknowledged after success is reported; a purchase that is
            // already acknowledged only reports a finished success.
            purchases?.forEach { acknowledge(it) }
        }
    }

    fun restorePurchase(productId: String) {
        // Takes the first owned purchase of the product from the list the last query stored. If
        // there is none, or no query has run yet, it reports a finished failure.
        val purchase = BillingHelper.findPurchase(productId, model.purchases)
            ?: return listener.onBillingResult(false, false, "No purchase of $productId to restore.", model)
        // Restoring goes through the same acknowledgement as buying, so the listener sees the same
        // in-progress and done results.
        acknowledge(purchase)
    }

    /**
     * Stores the owned purchases in the model before handing on the result, so the callback reads
     * fresh data.
     */
    private fun queryPurchases(then: (BillingResult) -> Unit) {
        client!!.queryPurchasesAsync(SkuType.INAPP) { result, purchases ->
            model.purchases = purchases
            then(result)
        }
    }

    private fun acknowledge(purchase: Purchase) {
        // Already acknowledged: one finished, successful result, and no call to the store.
        if (purchase.isAcknowledged) return listener.onBillingResult(false, true, "", model)
        // Otherwise it first reports "in progress", then the store's answer, which counts as
        // success only when the code is OK.
        listener.onBillingResult(true, false, "", model)
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        client!!.acknowledgePurchase(params) { result ->
            listener.onBillingResult(false, result.responseCode == BillingResponseCode.OK, result.debugMessage, model)
        }
    }

    /**
     * Every store failure goes out with locked false, the store's message and its code.
     */
    private fun onError(result: BillingResult) = listener.onBillingError(false, result.debugMessage, result.responseCode)

    companion object {
        // One instance for the process, shared by the application, the screens and the tests.
        val instance = BillingManager()
    }
}
