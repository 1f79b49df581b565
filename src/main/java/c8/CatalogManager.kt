/*
 * Reads the catalog.json asset, a JSON array of objects, into an array of products built from each
 * object's "name". Every getInstance call makes a new manager and reads the file again.
 */
package c8

import android.content.Context

import com.telbeza.lonestar.repository.models.Product
import org.json.JSONArray

class CatalogManager private constructor(context: Context) {
    val products = JSONArray(context.assets.open("catalog.json").bufferedReader().use { it.readText() })
        .let { list -> Array(list.length()) { Product(list.getJSONObject(it).getString("name")) } }

    companion object {
        fun getInstance(context: Context) = CatalogManager(context)
    }
}
