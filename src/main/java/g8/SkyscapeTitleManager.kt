/*
 * Loads the bundled titles.json into a SkyscapeTitle on a task posted to the main looper, then
 * sets isReady and calls onReady. Any failure reading or parsing the file calls only onError and
 * leaves isReady and skyscapeTitle as they were.
 */
package g8

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.telbeza.lonestar.repository.models.Title
import org.json.JSONArray

class SkyscapeTitleManager(private val context: Context) {
    var isReady: Boolean? = false
    var skyscapeTitle: SkyscapeTitle? = null

    // Reads the shipped title data and answers from the main looper, once the caller's start has run.
    fun load(listener: SkyscapeTitleListener) {
        Handler(Looper.getMainLooper()).post {
            try {
                val titles = JSONArray(context.assets.open("titles.json").bufferedReader().use { it.readText() })
                skyscapeTitle = SkyscapeTitle(context, List(titles.length()) { Title(titles.getJSONObject(it)) })
            } catch (e: Exception) {
                return@post listener.onError()
            }
            // Set before onReady, so the listener already sees the manager ready.
            isReady = true
            listener.onReady()
        }
    }
}
