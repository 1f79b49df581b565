/*
 * Orders purchases by descending purchaseTime, so sorting puts the most recent purchase first.
 */
package com.telbeza.lonestar.activities

import com.android.billingclient.api.Purchase

object PurchaseTimeComparator : Comparator<Purchase> {
    override fun compare(o1: Purchase, o2: Purchase): Int {
        return if (o2.purchaseTime < o1.purchaseTime) -1 else if (o2.purchaseTime == o1.purchaseTime) 0 else 1
    }

}
