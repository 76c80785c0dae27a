package com.briterio.base.model.provider

import android.content.Context

/** A source of app data; [DataProviders] builds one per class per application and calls [onCreate] once. */
abstract class DataProvider {
    /** The application context. */
    lateinit var context: Context

    open fun onCreate(context: Context) {
        this.context = context
    }
}
