/*
 * Serves the parsed titles to the app: it finds one by product key, decodes title logos from
 * assets, and stores purchase receipts in DataManager's preferences under "<customer id>/<product
 * id>".
 */
package g8

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

import c8.DataManager
import com.telbeza.lonestar.repository.models.Title

class SkyscapeTitle(private val context: Context, val titleList: List<Title>) {
    /**
     * Throws NoSuchElementException when no title has the key; if several share the key, the first
     * in list order wins.
     */
    fun loadTitle(productKey: String) = titleList.first { it.productKey == productKey }

    // The logo named by key ("<product key>.<sample or topic key>") is an asset "<key>.png".
    fun loadLogo(customerId: String, key: String, restored: Boolean): Bitmap? = try {
        // A missing asset gives null through the catch, and a file that decodeStream can't read
        // also gives null.
        context.assets.open("$key.png").use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }

    fun recordInAppPurchase(customerId: String, receipt: String, productId: String) {
        // apply() writes in the background; a second receipt for the same customer and product
        // replaces the first.
        DataManager.getInstance(context).receipts.edit().putString("$customerId/$productId", receipt).apply()
    }
}
