/*
 * Shows the purchase screen for the current title edition and buys or restores it through
 * BillingManager. Setup waits for SkyscapeTitleManager: on ready, onCreate runs loadSkyscapeTitle,
 * initTitleData, setupViews and startBilling in that order, since each step reads what the
 * previous one filled in. The billing listener rewrites the price text, picks the newest owned
 * purchase into currentPurchase and currentProductId, and after verification hands off to
 * HomeActivity through finishWithResult. The purchase button's clickable state is shared between
 * steps: the restore link clears it, and onBillingResult reads it to tell a restore from a
 * purchase.
 */
package com.telbeza.lonestar.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.telbeza.Lonestar.lpnnotes.R
import com.telbeza.lonestar.repository.models.Product

import c8.CatalogManager
import c8.DataManager
import g8.SkyscapeTitle
import g8.SkyscapeTitleListener
import g8.SkyscapeTitleManager
import it.sephiroth.android.library.tooltip.Tooltip
import m8.DeviceUtils
import m8.DialogUtils
import m8.NetworkUtils
import m8.PrefUtils
import u7.CarouselAdapter
import v7.AnalyticsTracker
import x7.BillingHelper
import x7.BillingManager
import x7.BillingModel

class PurchaseActivity : BaseActivity() {
    private lateinit var carouselView: RecyclerView
    /**
     * Chooses the layout and whether the carousel and search controls get wired; read from the
     * intent in onCreate.
     */
    private var showCarousel = false
    private lateinit var previousButton: ImageView
    private lateinit var carouselAdapter: CarouselAdapter
    private lateinit var closeButton: ImageView
    private lateinit var restoreText: TextView
    private lateinit var searchView: SearchView
    private lateinit var filterButton: ImageButton
    private lateinit var filterTextView: TextView
    private lateinit var titleLogo: ImageView
    private lateinit var titleManager: SkyscapeTitleManager
    private lateinit var purchaseRestoreMsgOne: TextView
    private lateinit var purchaseRestoreMsgTwo: TextView
    private lateinit var purchaseNowButton: Button
    /**
     * Gates showBillingUnavailableDialog; set true in onStart and false in onPause.
     */
    private var isActivityVisible = false
    /**
     * Starts as the current edition's product id from the title. It is replaced by the sku of the
     * newest owned purchase once billing reports one, and the restore link and finishWithResult
     * use whatever it holds.
     */
    private var currentProductId: String = ""
    /**
     * Newest purchase found for any of inAppProductIds; it stays null until onPurchaseUpdate finds
     * one, and the restore link only restores when it is set.
     */
    private var currentPurchase: Purchase? = null
    /**
     * Price from the title, overwritten with the store price from the matching SkuDetails once
     * billing answers.
     */
    private var currentPrice: String = ""
    /**
     * Customer id from preferences, with the value "anonymous" blanked to an empty string.
     */
    private var customerId: String = ""
    /**
     * Product ids of every edition, filled by loadProductIds and handed to billing in
     * startBilling.
     */
    private var inAppProductIds = ArrayList<String>()
    private var skuDetailsList: ArrayList<SkuDetails>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when the caller passes no extra, so the carousel layout is the default.
        showCarousel = intent.getBooleanExtra("show_carousel", true)
        setContentView(
            if (showCarousel) R.layout.activity_purchase_with_carousel else R.layout.activity_purchase_without_carousel
        )
        closeButton = findViewById(R.id.btn_close)
        purchaseRestoreMsgOne = findViewById(R.id.txt_purchase_restore_msg_one)
        restoreText = findViewById(R.id.txt_restore)
        titleLogo = findViewById(R.id.img_title_logo)
        purchaseRestoreMsgTwo = findViewById(R.id.txt_purchase_restore_msg_two)
        purchaseNowButton = findViewById(R.id.btn_purchase_now)
        titleManager = SkyscapeTitleManager(applicationContext)
        // All setup happens in onReady; onError does nothing, so if loading fails no listeners are
        // attached and billing never starts.
        titleManager.load(object : SkyscapeTitleListener {
            override fun onReady() {
                // Order matters: initTitleData reads the BaseActivity.title set here, and
                // startBilling sends the inAppProductIds that initTitleData collects.
                loadSkyscapeTitle()
                initTitleData()
                setupViews()
                startBilling()
            }

            override fun onError() {

            }
        })
    }

    override fun onStart() {
        super.onStart()
        isActivityVisible = true
    }

    override fun onPause() {
        super.onPause()
        isActivityVisible = false
    }

    // Open the purchased content in the home activity
    private fun finishWithResult(action: String, productId: String) {
        // The user id is read fresh from preferences, so unlike the customerId field it may still
        // be "anonymous".
        val id = PrefUtils.getSkyscapeCustomerId()
        // The receipt is the purchase's original JSON, or null when billing found no purchase.
        val receipt = if (currentPurchase != null) currentPurchase!!.originalJson else null
        val resultIntent = Intent(this@PurchaseActivity, HomeActivity::class.java)
        resultIntent.putExtra("inapp_purchase_action", action)
        resultIntent.putExtra("receipt_data", receipt)
        resultIntent.putExtra("user_id", id)
        resultIntent.putExtra("inapp_product_id", productId)
        // Result code 2 is shared with finishWithSampleTopics; the same intent is also launched
        // below, so HomeActivity receives the extras either way.
        setResult(2, resultIntent)
        // Only a non-empty receipt is recorded with the title.
        if (receipt != null && receipt.isNotEmpty()) {
            recordPurchase(id, receipt, productId)
        }
        // Billing is stopped before the activity finishes and HomeActivity starts.
        stopBilling()
        this@PurchaseActivity.finish()
        startActivity(resultIntent)
    }

    /**
     * Returns to the caller with view_sample_topics set and launches nothing; reached from the
     * sample-topic link in setupViews.
     */
    private fun finishWithSampleTopics(){
        val resultIntent = Intent()
        resultIntent.putExtra("view_sample_topics", true)
        setResult(2, resultIntent)
        this@PurchaseActivity.finish()
    }

    //record purchase
    private fun recordPurchase(id: String, receipt: String, productId: String) {
        // Does nothing when the title manager is not ready, because getSkyscapeTitle then returns
        // null.
        val title = getSkyscapeTitle()
        title?.recordInAppPurchase(id, receipt, productId)
    }

    //show the catalog carousel when enabled
    private fun setupCarousel(isCarouselVisible: Boolean) {
        // The whole setup sits inside a try, so a missing view or a catalog failure is only
        // printed and the carousel stays unwired.
        if (isCarouselVisible) {
            try {
                carouselView = findViewById(R.id.carousel_recycler_view)
                //this layoutManager should be used only if the purchase screen has carousel.
                carouselView.layoutManager =
                        LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
                // The same product array is captured by all three listeners and by setupSearch,
                // which uses it to restore the full list.
                var catalogProducts = CatalogManager.getInstance(this).products
                carouselAdapter = CarouselAdapter(this, catalogProducts)
                carouselView.adapter = carouselAdapter
                previousButton = findViewById(R.id.btn_previous)
                // The back arrow, the filter icon and the header text all toggle search mode
                // through setupSearch.
                previousButton.setOnClickListener {
                    setupSearch(catalogProducts)
                }
                filterButton = findViewById(R.id.btn_filter)
                filterButton.setOnClickListener {
                    setupSearch(catalogProducts)
                }
                filterTextView = findViewById(R.id.txt_carousel_header)
                filterTextView.setOnClickListener {
                    setupSearch(catalogProducts)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Takes only the first in-app product of each edition; editions with a null list and products
     * with a null id are skipped. It appends without clearing, so a second call would add the ids
     * again.
     */
    private fun loadProductIds() {
        val title = BaseActivity.title
        if (title != null) {
            if (title.editions != null) {
                for (edition in title.editions) {
                    val inAppProducts = edition.inAppProducts
                    if (inAppProducts != null) {
                        val product = inAppProducts[0]
                        product.productId?.let { inAppProductIds.add(it) }
                    }
                }
            }
        }
    }

    private fun initTitleData() {
        customerId = PrefUtils.getSkyscapeCustomerId()
        // Treats "anonymous" as no customer.
        if (customerId == "anonymous")
            customerId = ""
        val inAppKey = resources.getString(R.string.in_app_purchase_key)
        val title = BaseActivity.title
        // Without a loaded title, the product id and price stay empty strings until billing fills
        // them.
        if (title != null) {
            currentProductId = title.currentEditionInAppProductID
            currentPrice = title.currentEditionInAppPrice
        }
        loadProductIds()
    }

    private fun loadSkyscapeTitle() {
        val skyscapeTitle = getSkyscapeTitle()
        if (skyscapeTitle != null) {
            // Stores the loaded title and title list in BaseActivity's shared fields, which the
            // rest of this activity reads instead of asking the manager again.
            BaseActivity.title = skyscapeTitle.loadTitle(resources.getString(R.string.product_key_name))
            BaseActivity.titleList = skyscapeTitle.titleList
        }
    }

    private fun setupViews() {
        loadTitleLogo()

        closeButton.setOnClickListener {
            onBackPressed()
        }

        // The !! throws if DataManager has no restored flag yet.
        val isRestored = DataManager.getInstance(applicationContext).isRestored!!
        // Restored users get the thank-you text. Otherwise the sample-topic link is built only on
        // the layout without carousel, and the carousel layout keeps its own text.
        if (isRestored) {
            purchaseRestoreMsgOne.text = resources.getString(R.string.msg_thank)
        } else if (!showCarousel){

            val pattern = resources.getString(R.string.link_sample_topic)
            val styledText = SpannableString(pattern)
            try {
                // Characters 22 to 40 of the link_sample_topic text become the link. The offsets
                // are fixed, so if the text is shorter, setSpan throws and the catch leaves the
                // string partly or wholly unstyled.
                styledText.setSpan(
                    object : URLSpan(resources
                            .getString(R.string.tooltip_purchase_access)) {
                        override fun onClick(widget: View) {
                            // The default URLSpan handling runs first, then the activity closes
                            // with the sample-topics result.
                            super.onClick(widget)
                            finishWithSampleTopics()
                        }
                    },
                    22,
                    40,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                styledText.setSpan(UnderlineSpan(),
                    22,
                    40,
                    0)

                styledText.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.dark_grey)),
                    22,
                    40,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            purchaseRestoreMsgOne.text = styledText
            purchaseRestoreMsgOne.movementMethod = LinkMovementMethod.getInstance()
        }

        val pattern = resources.getString(R.string.link_restore)
        val styledText = SpannableString(pattern)
        try{
            // Characters 19 to 35 of link_restore form the clickable restore link, styled bold,
            // underlined and light grey; these are fixed offsets as well.
            styledText.setSpan(object: URLSpan(resources.getString(R.string.link_restore)){
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    if(NetworkUtils.isNetworkAvailable())
                        // A restore is only attempted when billing has already found an owned
                        // purchase.
                        if(currentPurchase != null){
                            // Clearing clickable marks this flow as a restore, which
                            // onBillingResult checks so it reports a restore rather than a
                            // purchase.
                            purchaseNowButton.isClickable = false
                            BillingManager.instance.restorePurchase(currentProductId)
                        }
                        else
                            DialogUtils.showDialog(this@PurchaseActivity,
                                    this@PurchaseActivity.resources.getString(R.string.restore_unsuccess_title),
                                    this@PurchaseActivity.resources.getString(R.string.restore_unsuccess_msg))
                    else
                        DialogUtils.showDialog(this@PurchaseActivity, "Alert", this@PurchaseActivity
                                .getString(R.string.message_check_internet))

                }
            }, 19,35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            styledText.setSpan(UnderlineSpan(),19,35,0)
            styledText.setSpan(StyleSpan(Typeface.BOLD),19,35,0)
            styledText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_grey)),
                    19, 35, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }catch(e:Exception){
            e.printStackTrace()
        }
        restoreText.text = styledText
        restoreText.movementMethod = LinkMovementMethod.getInstance()
        restoreText.highlightColor = Color.TRANSPARENT
        // Carousel setup comes after the text links and does nothing on the layout without
        // carousel.
        setupCarousel(showCarousel)

        purchaseNowButton.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                // Flags a purchase in progress in preferences before the store flow starts.
                PrefUtils.setPurchaseInProgress(true)
                // Buys the title's current edition id, not currentProductId, which billing may
                // have changed to an owned purchase's sku.
                BillingManager.instance.purchase(this@PurchaseActivity, BaseActivity.title.currentEditionInAppProductID)
            } else {
                DialogUtils.showDialog(this@PurchaseActivity, "Alert",
                        this@PurchaseActivity.getString(R.string.message_check_internet))
            }
            // The analytics event is sent on every tap, even when offline and no purchase started.
            val eventValues = HashMap<String, String>()
            eventValues["TopicName"] = BaseActivity.title.currentEditionDisplayName
            eventValues["productKey"] = BaseActivity.title.currentEditionInAppProductID
            AnalyticsTracker.getInstance().trackEvent("Chose_to_Purchase", eventValues)
        }
    }

    private fun startBilling() {
        // The model takes the customer id straight from preferences, not the blanked customerId
        // field.
        val model = BillingModel()
        model.customerId = PrefUtils.getSkyscapeCustomerId()
        model.deviceId = DeviceUtils.getDeviceId(this)
        // Product ids must already be loaded by initTitleData at this point, or billing gets an
        // empty list.
        model.inAppProductIds = inAppProductIds
        val billingManager = BillingManager.instance
        billingManager.startBilling(model,object: BillingManager.BillingListener{
            override fun onPurchaseUpdate(success: Boolean, billingModel: BillingModel, message: String, purchaseType: String, responseCode: Int) {
                // On failure, the codes below show a dialog; any other code shows
                // nothing. Either way, processing continues below with whatever the model holds.
                if(!success)
                    when(responseCode) {
                        BillingResponseCode.BILLING_UNAVAILABLE -> {
                            showBillingUnavailableDialog()
                        }

                        BillingResponseCode.USER_CANCELED, BillingResponseCode.SERVICE_UNAVAILABLE,
                        BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.ERROR,
                        BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ITEM_NOT_OWNED -> {
                            DialogUtils.showDialog(this@PurchaseActivity, "Alert",  message)
                        }
                    }
                skuDetailsList = billingModel.skuDetailsList

                try {
                    // The !! throws when no sku matches currentProductId; the catch below then
                    // skips both the price text and the purchase selection.
                    val skuDetails = BillingHelper.findSkuDetails(currentProductId, billingModel.skuDetailsList)
                    currentPrice = skuDetails!!.price

                    // Plain text is set first, then replaced by the styled version below.
                    purchaseRestoreMsgTwo.text = resources.getString(R.string.msg_purchase) + " " + currentPrice
                    val pattern = resources.getString(R.string.msg_purchase) + " " + currentPrice
                    val styledText = SpannableString(pattern)
                    try{
                        // Characters 18 to 25 of the message open a tooltip. The offsets are
                        // fixed, so a shorter message makes setSpan throw, and the inner catch
                        // leaves the text unstyled.
                        styledText.setSpan(object: URLSpan(resources.getString(R.string.tooltip_purchase_access)){
                            override fun onClick(widget: View) {
                                super.onClick(widget)
                                // The tooltip closes on a touch inside or outside it, or after
                                // 4000 ms, and appears 400 ms after the tap.
                                Tooltip.make(this@PurchaseActivity,
                                        Tooltip.Builder(101)
                                                .anchor(widget, Tooltip.Gravity.TOP)
                                                .closePolicy(Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 4000L)
                                                .activateDelay(900L).showDelay(400L)
                                                .text(resources.getString(R.string.tooltip_purchase_access))
                                                .maxWidth(600).withStyleId(R.style.ToolTipLayoutDefaultStyle_)
                                                .withArrow(true).withOverlay(false).build()).show()
                            }
                        }, 18,25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        styledText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@PurchaseActivity, R.color.dark_grey)),
                                18, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    }catch(e:Exception){
                        e.printStackTrace()
                    }
                    purchaseRestoreMsgTwo.text = styledText
                    purchaseRestoreMsgTwo.movementMethod = LinkMovementMethod.getInstance()

                    // Keeps at most one purchase per known product id; products with no purchase
                    // are skipped.
                    val validPurchases = ArrayList<Purchase>()
                    for (i in 0 until inAppProductIds.size) {
                        val purchase = BillingHelper.findPurchase(inAppProductIds[i], billingModel.purchases)
                        if (purchase != null) {
                            validPurchases.add(purchase)
                        }
                    }
                    if (validPurchases.size > 1) {
                        // Sorts newest first: purchases at times 100 and 200 become [200, 100], so
                        // index 0 is the latest.
                        validPurchases.sortWith(PurchaseTimeComparator)
                    }
                    // With no purchases, index 0 throws and the catch leaves currentPurchase and
                    // currentProductId unchanged.
                    currentPurchase = validPurchases[0]
                    // The product id switches to the first sku of that purchase, which may belong
                    // to a different edition than the title's current one.
                    currentProductId = validPurchases[0].skus[0]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onBillingError(locked: Boolean, message: String, responseCode: Int) {
                // Same mapping as the failed onPurchaseUpdate case: BILLING_UNAVAILABLE shows the
                // closing dialog, the listed codes show the message, and any other code is
                // ignored.
                when(responseCode) {
                    BillingResponseCode.BILLING_UNAVAILABLE -> {
                        showBillingUnavailableDialog()
                    }

                    BillingResponseCode.USER_CANCELED, BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.ERROR,
                    BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ITEM_NOT_OWNED -> {
                        DialogUtils.showDialog(this@PurchaseActivity, "Alert",  message)
                    }
                }
            }

            override fun onBillingResult(inProgress: Boolean, success: Boolean, errorMessage: String, billingModel: BillingModel) {

                // inProgress shows the receipt-verification wait dialog; the next call with
                // inProgress false hides it.
                if(inProgress){
                    DialogUtils.showProgressDialog(this@PurchaseActivity,
                            this@PurchaseActivity.resources.getString(R.string.msg_receipt_verify_wait), true)
                }else{
                    DialogUtils.showProgressDialog(this@PurchaseActivity, "", false)
                    if(success){
                        // A clickable button means the purchase button started the flow. The
                        // restore link clears it first, so a button that is not clickable means a
                        // restore.
                        if(purchaseNowButton.isClickable){
                            Toast.makeText(this@PurchaseActivity,
                                    this@PurchaseActivity.resources.getString(R.string.msg_purchase_success), Toast.LENGTH_LONG).show()
                            // The button is made unclickable and greyed before the activity
                            // finishes.
                            purchaseNowButton.isClickable = false
                            purchaseNowButton.setTextColor(ContextCompat.getColor(this@PurchaseActivity, R.color.inapp_btn_lbl_disable))
                            finishWithResult("purchase", currentProductId)
                        }else{
                            purchaseNowButton.isClickable = true
                            Toast.makeText(this@PurchaseActivity,
                                    this@PurchaseActivity.resources.getString(R.string.msg_restore_success), Toast.LENGTH_LONG).show()
                            finishWithResult("restore", currentProductId)
                        }
                    }else{
                        // On failure the activity stays open and shows a dialog titled with the
                        // app's short name.
                        DialogUtils.showDialog(this@PurchaseActivity, resources.getString(R.string.shortName), errorMessage)
                    }
                }
            }
        })
    }

    /**
     * Toggles between carousel mode and search mode, based on whether the search view is currently
     * visible.
     */
    private fun setupSearch(catalogProducts:Array<Product>) {
        searchView = findViewById(R.id.carousel_search)

        if (searchView.visibility == View.VISIBLE) {
            //hide search view
            previousButton.visibility = View.GONE
            searchView.visibility = View.GONE
            // show carousel views
            titleLogo.visibility = View.VISIBLE
            filterButton.visibility = View.VISIBLE
            filterTextView.visibility = View.VISIBLE
            purchaseRestoreMsgOne.visibility = View.VISIBLE
            purchaseRestoreMsgTwo.visibility = View.VISIBLE
            purchaseNowButton.visibility = View.VISIBLE
            restoreText.visibility = View.VISIBLE
            // After 200 ms the query is cleared, and the adapter gets back the full catalog with
            // an empty filter.
            Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
                override fun run() {
                    searchView.setQuery("", false)
                    carouselAdapter.updateProducts(catalogProducts)
                    carouselAdapter.getFilter().filter("")
                }
            }, 200)
        } else {
            previousButton.visibility = View.VISIBLE
            searchView.visibility = View.VISIBLE
            searchView.requestFocusFromTouch()
            searchView.queryHint = "Type keyword"
            // hide carousel views
            filterTextView.visibility = View.GONE
            filterButton.visibility = View.GONE
            titleLogo.visibility = View.GONE
            purchaseRestoreMsgOne.visibility = View.GONE
            purchaseRestoreMsgTwo.visibility = View.GONE
            purchaseNowButton.visibility = View.GONE
            restoreText.visibility = View.GONE
        }

        // The listener is set again on every toggle; each new one replaces the old one.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // An empty query hides the keyboard. Products are reset before each filter, so every
            // query filters the full catalog rather than the previous result.
            override fun onQueryTextChange(query: String): Boolean {
                if (TextUtils.isEmpty(query)) {
                    hideKeyboard()
                }
                carouselAdapter.updateProducts(catalogProducts)
                carouselAdapter.filter.filter(query)
                // Returning false leaves the default handling to the SearchView.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    private fun hideKeyboard() { //hide the soft keyboard
        // Hiding the keyboard needs the focused view's window token; with nothing focused, nothing
        // happens.
        val view = this.currentFocus
        if (null != view) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * The dialog cannot be cancelled with back or by tapping outside, and its Ok button closes the
     * activity. It is shown only while isActivityVisible is true; otherwise it is dropped.
     */
    private fun showBillingUnavailableDialog() {
        val alertDialog = DialogUtils.createDialog(this@PurchaseActivity,
                getString(R.string.billing_unavailable_message),
                "Please make sure you have updated Google Play store, google services and you are logged in with google account in them.",
                "Ok",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        this@PurchaseActivity.finish()
                    }
        })
        alertDialog.setCancelable(false)

        if (isActivityVisible) alertDialog.show()
    }

    private fun loadTitleLogo() {
        val skyscapeTitle = getSkyscapeTitle()
        val customerId = PrefUtils.getSkyscapeCustomerId()
        val productKey: String = resources.getString(R.string.product_key_name)
        var bitmap: Bitmap? = null
        if (skyscapeTitle != null) {
            val isRestored = DataManager.getInstance(this).isRestored!!
            // Restored users with a current topic key get the logo for productKey.topicKey,
            // forcing the restored flag to true; for example, key k and topic t load k.t.
            if (isRestored && PrefUtils.getCurrentTopicKey() != null) {
                bitmap = skyscapeTitle.loadLogo(customerId, "$productKey.${PrefUtils.getCurrentTopicKey()}", true)
            } else if (BaseActivity.title == null) {
                return
            } else {
                val sample = BaseActivity.title.sample
                // Otherwise the logo comes from the title's sample key, passing the actual
                // restored flag.
                bitmap = skyscapeTitle.loadLogo(customerId, "$productKey.$sample", isRestored)
            }
        }
        // A null bitmap, including when the title manager is not ready, keeps the layout image.
        if (bitmap != null) titleLogo.setImageBitmap(bitmap)
    }

    // The title is only available once the title manager is ready
    private fun getSkyscapeTitle(): SkyscapeTitle? {
        return if (titleManager.isReady!!) titleManager.skyscapeTitle else null
    }

}
