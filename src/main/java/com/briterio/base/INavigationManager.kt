package com.briterio.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

/** Opens deep links that start activities; found as the class `<module id>.NavigationManager`. */
interface INavigationManager {
    /** Opens [uri] if this manager knows it; true when handled. */
    fun handle(context: Context, uri: Uri, options: Bundle?, vararg transitionViews: View?): Boolean

    /** The intent [uri] leads to, or null when this manager doesn't know it. */
    fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent?
}
