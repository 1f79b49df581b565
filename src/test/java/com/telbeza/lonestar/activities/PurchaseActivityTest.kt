package com.telbeza.lonestar.activities

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.time.Duration

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import c8.DataManager
import com.telbeza.Lonestar.lpnnotes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import store.StoreStandIn
import x7.BillingManager

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = StoreStandIn(listing, BillingManager.instance)

    private fun PurchaseActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PurchaseActivity.clickLink(id: Int) = findViewById<TextView>(id).let { view ->
        (view.text as Spanned).getSpans(0, view.length(), URLSpan::class.java).single().onClick(view)
        settle()
    }

    // Runs the main looper until the background work it waits for (the carousel's filter) is done.
    private fun settle() = repeat(10) {
        // Sleeping lets the filter's worker thread post its result, and idle() then runs that
        // result; ten rounds of 20 ms allow about 200 ms in all.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().let { dialog ->
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString() + ": " +
            dialog.findViewById<TextView>(android.R.id.message).text
    }

    private fun assertHomeStarted(screen: PurchaseActivity, action: String, productId: String, toast: Int) {
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(2, shadowOf(screen).resultCode)
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(action, home.getStringExtra("inapp_purchase_action"))
        assertEquals(productId, home.getStringExtra("inapp_product_id"))
        // The receipt must name the product; for example, it holds "notes.edition2" after that
        // edition is bought.
        assertTrue(home.getStringExtra("receipt_data")!!.contains(productId))
    }

    @Test
    fun opensWithTitleLogoRestoreAndPriceLines() {
        // Checks both layouts: with the carousel, the first line is empty; without it, the first
        // line is the sample-topic link.
        for (carousel in listOf(true, false)) {
            val screen = openPurchaseScreen(store, carousel)
            assertTrue(screen.findViewById<ImageView>(R.id.img_title_logo).drawable is BitmapDrawable)
            assertEquals(if (carousel) "" else app.getString(R.string.link_sample_topic), screen.text(R.id.txt_purchase_restore_msg_one))
            assertEquals("One payment gives premium access for $29.99", screen.text(R.id.txt_purchase_restore_msg_two))
            assertEquals(app.getString(R.string.link_restore), screen.text(R.id.txt_restore))
        }
        // commit() writes at once, so the next screen already finds a receipt under the default
        // customer id "anonymous" and shows the thank-you line.
        DataManager.getInstance(app).receipts.edit().putString("anonymous/notes.edition2", "{}").commit()
        assertEquals(app.getString(R.string.msg_thank), openPurchaseScreen(store, false).text(R.id.txt_purchase_restore_msg_one))
    }

    @Test
    fun closeButtonFinishes() {
        val screen = openPurchaseScreen(store)
        screen.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun sampleTopicsLinkFinishesWithSampleTopics() {
        val screen = openPurchaseScreen(store, false)
        screen.clickLink(R.id.txt_purchase_restore_msg_one)
        assertTrue(screen.isFinishing)
        assertEquals(2, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("view_sample_topics", false))
    }

    @Test
    fun catalogCarouselSearches() {
        val screen = openPurchaseScreen(store)
        val carousel = screen.findViewById<RecyclerView>(R.id.carousel_recycler_view).adapter!!
        val purchaseNow = screen.findViewById<View>(R.id.btn_purchase_now)
        // 4 is the full catalog count before any search.
        assertEquals(4, carousel.itemCount)
        screen.findViewById<View>(R.id.btn_filter).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.carousel_search).visibility)
        assertEquals(View.GONE, purchaseNow.visibility)
        // The match ignores case, so "DRUG" leaves one product; settle() waits for the filter's
        // background pass.
        screen.findViewById<SearchView>(R.id.carousel_search).setQuery("DRUG", false)
        settle()
        assertEquals(1, carousel.itemCount)
        // The full list returns only after the clock moves 200 ms and the filter settles again.
        screen.findViewById<View>(R.id.btn_previous).performClick()
        assertEquals(View.VISIBLE, purchaseNow.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        settle()
        assertEquals(4, carousel.itemCount)
    }

    @Test
    fun priceLineOpensPurchaseAccessTooltip() {
        openPurchaseScreen(store).clickLink(R.id.txt_purchase_restore_msg_two)
        // The tooltip appears only after its delays, so the clock moves 400 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val tooltip = shadowOf(app).latestPopupWindow
        assertTrue(tooltip.isShowing)
        assertEquals(app.getString(R.string.tooltip_purchase_access), (tooltip.contentView as TextView).text)
    }

    @Test
    fun offlinePurchaseAndRestoreShowAlert() {
        val screen = openPurchaseScreen(store)
        // With no active network, NetworkUtils reports offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        screen.findViewById<View>(R.id.btn_purchase_now).performClick()
        assertEquals("Alert: " + app.getString(R.string.message_check_internet), dialogText())
        // The purchase tap still logs exactly one analytics event while offline.
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsTracker").size)
        // Clears the recorded dialogs, so the next check reads the restore alert and not the
        // purchase alert.
        ShadowDialog.reset()
        screen.clickLink(R.id.txt_restore)
        assertEquals("Alert: " + app.getString(R.string.message_check_internet), dialogText())
    }

    @Test
    fun purchaseEndsUnpaidUntilPaid() {
        val screen = openPurchaseScreen(store)
        screen.findViewById<View>(R.id.btn_purchase_now).performClick()
        assertEquals("Alert: No payment was made.", dialogText())
        // Paying reports the purchase to the shared manager, which refreshes the owned purchases,
        // reports success and acknowledges the purchase.
        store.pay("notes.edition2")
        assertHomeStarted(screen, "purchase", "notes.edition2", R.string.msg_purchase_success)
        // The receipt stored on success makes DataManager report restored.
        assertTrue(DataManager.getInstance(app).isRestored!!)
    }

    @Test
    fun restoreTakesNewestPurchaseOrSaysUnsuccessful() {
        openPurchaseScreen(store).clickLink(R.id.txt_restore)
        assertEquals(app.getString(R.string.restore_unsuccess_title) + ": " + app.getString(R.string.restore_unsuccess_msg), dialogText())

        val owner = StoreStandIn(listing) { _, _ -> }
        owner.pay("notes.edition2")
        // The sleep gives the second purchase a later purchaseTime; restore must pick
        // notes.edition1, which was paid last and is listed second.
        Thread.sleep(10)
        owner.pay("notes.edition1")
        val screen = openPurchaseScreen(owner)
        screen.clickLink(R.id.txt_restore)
        assertHomeStarted(screen, "restore", "notes.edition1", R.string.msg_restore_success)
    }

    @Test
    fun billingUnavailableDialogOkFinishes() {
        // A null client makes BillingManager build the store's own client, so the screen shows its
        // billing-unavailable dialog.
        val screen = openPurchaseScreen(null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // substringBefore keeps only the title, where the unavailable text is expected.
        assertEquals(app.getString(R.string.billing_unavailable_message), dialogText().substringBefore(":"))
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(screen.isFinishing)
    }
}
