package com.briterio.base.navigation

import android.net.Uri

/**
 * Builds the app's deep links: the path's first segment becomes the host, the rest the path, e.g.
 * `setPath("notifications/ID").build()` gives `<scheme>://notifications/ID`.
 */
class UriBuilder(private val scheme: String) {
    private var path = ""

    fun setPath(path: String): UriBuilder = apply { this.path = path.trimStart('/') }

    fun build(): Uri = Uri.parse("$scheme://$path")
}
