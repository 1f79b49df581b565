/*
 * Runs once at process start, before any screen, and hands the application context to the objects
 * that keep it in lateinit fields, which throw if read unset.
 */
package com.telbeza.lonestar

import android.app.Application

import m8.NetworkUtils
import m8.PrefUtils
import x7.BillingManager

class LonestarApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // These are called without a context, so they get the application's at start.
        PrefUtils.context = this
        NetworkUtils.context = this
        BillingManager.instance.context = this
    }
}
