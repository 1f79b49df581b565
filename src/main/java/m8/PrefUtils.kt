/*
 * Reads and writes the private "settings" preferences through the context set at application
 * start. The customer id falls back to "anonymous" when unset, and the topic key falls back to
 * null.
 */
package m8

import android.content.Context

object PrefUtils {
    lateinit var context: Context
    private val prefs get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getSkyscapeCustomerId() = prefs.getString("customer_id", "anonymous")!!

    fun setPurchaseInProgress(inProgress: Boolean) {
        prefs.edit().putBoolean("purchase_in_progress", inProgress).apply()
    }

    fun getCurrentTopicKey() = prefs.getString("current_topic_key", null)
}
