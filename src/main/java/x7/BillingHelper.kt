/*
 * Finds a product's store details, or an owned purchase, by product id. A null list or no match
 * gives null, and duplicates give the first.
 */
package x7

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

object BillingHelper {
    fun findSkuDetails(productId: String, list: List<SkuDetails>?) = list?.find { it.sku == productId }

    fun findPurchase(productId: String, purchases: List<Purchase>?) = purchases?.find { productId in it.skus }
}
