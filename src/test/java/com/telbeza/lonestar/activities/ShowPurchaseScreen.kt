/*
 * Walks the purchase screen's window depth first and prints one line per visible text or image
 * view, so a person can read what the screen shows without a device.
 */
package com.telbeza.lonestar.activities

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.StoreStandIn
import x7.BillingManager

// The app's start, with Robolectric as the host: opens the purchase screen on the store stand-in and prints
// what it shows. Run with -Dtest=ShowPurchaseScreen, and -Dcarousel=false for the layout without carousel.
@RunWith(RobolectricTestRunner::class)
class ShowPurchaseScreen {
    @Test
    fun show() {
        // Any value but "false", including no value, picks the carousel layout.
        val carousel = System.getProperty("carousel") != "false"
        println("Purchase screen, carousel $carousel:")
        print(openPurchaseScreen(StoreStandIn(listing, BillingManager.instance), carousel).window.decorView)
    }

    private fun print(view: View) {
        // Stops at invisible or gone views, so their whole subtree is left out.
        if (view.visibility != View.VISIBLE) return
        // Views whose id is not positive, such as views without an id, print as "item".
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "item"
        if (view is TextView) println("  $name: ${view.text}")
        // An image with no drawable prints nothing.
        if (view is ImageView) view.drawable?.let { println("  $name: ${it.javaClass.simpleName} ${it.intrinsicWidth}x${it.intrinsicHeight}") }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
