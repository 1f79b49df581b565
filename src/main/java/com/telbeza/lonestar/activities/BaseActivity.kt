/*
 * Base for the app's screens. It holds the chosen title and title list in companion lateinit
 * fields, which all screens share and which throw until assigned, and it ends billing's store
 * connection.
 */
package com.telbeza.lonestar.activities

import androidx.appcompat.app.AppCompatActivity

import com.telbeza.lonestar.repository.models.Title
import x7.BillingManager

open class BaseActivity : AppCompatActivity() {
    companion object {
        lateinit var title: Title
        lateinit var titleList: List<Title>
    }

    fun stopBilling() {
        BillingManager.instance.endConnection()
    }
}
