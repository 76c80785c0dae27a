/*
 * Turns http and https links into browser view intents; handle starts the intent that getIntent
 * builds and reports false for any other scheme.
 */
package com.briterio.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

/** The base module's navigation: web links (http, https) open in the browser. */
class NavigationManager : INavigationManager {
    override fun handle(context: Context, uri: Uri, options: Bundle?, vararg transitionViews: View?): Boolean {
        val intent = getIntent(context, uri, options) ?: return false
        context.startActivity(intent)
        return true
    }

    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        // A URI with no scheme, such as a relative one, also gives null.
        if (uri.scheme != "http" && uri.scheme != "https") return null
        // Starting from a context that is not an activity needs a new task.
        return Intent(Intent.ACTION_VIEW, uri).also { if (context !is Activity) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }
}
