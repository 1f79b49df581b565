// Stands in for the analytics service, which can't be had here: it writes each event to the log.
package v7

import android.util.Log

object AnalyticsTracker {
    /**
     * Returns the object itself, so all callers share it.
     */
    fun getInstance() = this

    fun trackEvent(name: String, values: Map<String, String>) {
        // Writes one log line per event under the tag "AnalyticsTracker", the tag that the tests
        // count.
        Log.i("AnalyticsTracker", "$name $values")
    }
}
