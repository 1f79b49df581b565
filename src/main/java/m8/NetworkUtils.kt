/*
 * Reports whether the active network is connected, using the context the application sets at
 * start; no active network counts as offline.
 */
package m8

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    lateinit var context: Context

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
