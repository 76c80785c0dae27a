package com.briterio.edition.model.database.entity

import android.content.Context
import android.net.Uri
import com.briterio.base.CoreApp

/** A link attached to content (e.g. a push notification): a web address or one of the app's own links. */
data class ItemLink(val url: String? = null) {

    /** Opens [url] through the app's link handling; false when there is none or nothing handled it. */
    fun executeAction(context: Context): Boolean = url?.let { CoreApp.from(context).open(context, Uri.parse(it)) } ?: false
}
