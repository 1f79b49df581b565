/*
 * Wraps the private "receipts" preferences where purchase receipts are kept. isRestored is true
 * once any key is stored, and each getInstance call makes a new wrapper over the same file.
 */
package c8

import android.content.Context
import android.content.SharedPreferences

class DataManager private constructor(context: Context) {
    // Receipts kept on this device, by customer id and product id.
    val receipts: SharedPreferences = context.getSharedPreferences("receipts", Context.MODE_PRIVATE)
    val isRestored: Boolean? get() = receipts.all.isNotEmpty()

    companion object {
        fun getInstance(context: Context) = DataManager(context)
    }
}
