/*
 * State BillingManager keeps for each start: the ids it sends to the store, and the details and
 * purchases it got back, null until fetched.
 */
package x7

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class BillingModel {
    var customerId = ""
    var deviceId = ""
    var inAppProductIds: List<String> = ArrayList()
    var skuDetailsList: ArrayList<SkuDetails>? = null
    // The purchases that the store says are owned.
    var purchases: List<Purchase>? = null
}
