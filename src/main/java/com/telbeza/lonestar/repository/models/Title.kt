/*
 * Builds a title from its JSON: product key, sample, and editions, each with its in-app products.
 * A missing required field or array throws JSONException in the constructor, while the
 * current-edition getters are computed again on every read.
 */
package com.telbeza.lonestar.repository.models

import org.json.JSONObject

class Title(json: JSONObject) {
    val productKey: String = json.getString("productKey")
    val sample: String = json.getString("sample")
    val editions = json.getJSONArray("editions").let { list -> List(list.length()) { Edition(list.getJSONObject(it)) } }
    // The current edition is the first listed; its first in-app product is the one on sale.
    val currentEditionDisplayName get() = editions[0].displayName
    /**
     * Throws IndexOutOfBoundsException when there are no editions or the first edition has no
     * products, and NullPointerException when that product has no productId.
     */
    val currentEditionInAppProductID get() = editions[0].inAppProducts[0].productId!!
    val currentEditionInAppPrice get() = editions[0].inAppProducts[0].price
}

class Edition(json: JSONObject) {
    val displayName: String = json.getString("name")
    val inAppProducts = json.getJSONArray("inAppProducts").let { list -> List(list.length()) { InAppProduct(list.getJSONObject(it)) } }
}

class InAppProduct(json: JSONObject) {
    val productId: String? = json.optString("productId", null)
    val price: String = json.getString("price")
}
