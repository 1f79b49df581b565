/*
 * Shared setup for the purchase screen tests and the printout: the store listing, and a launcher
 * that wires in the billing client before the screen starts.
 */
package com.telbeza.lonestar.activities

import android.content.Intent

import com.android.billingclient.api.BillingClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import x7.BillingManager

// The store's listing of the shipped title's products.
val listing = mapOf("notes.edition2" to "$29.99", "notes.edition1" to "$19.99")

// Opens the purchase screen as the app does, with the given store client (null: the real one).
fun openPurchaseScreen(store: BillingClient?, carousel: Boolean? = null): PurchaseActivity {
    // Set first on the shared manager, because startBilling builds a client only when none is set.
    BillingManager.instance.client = store
    val intent = Intent(RuntimeEnvironment.getApplication(), PurchaseActivity::class.java)
    // When carousel is null no extra is added, so the screen uses its own default layout.
    carousel?.let { intent.putExtra("show_carousel", it) }
    // setup() takes the screen through create, start and resume, so the screen is showing when it
    // is returned.
    return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
}
