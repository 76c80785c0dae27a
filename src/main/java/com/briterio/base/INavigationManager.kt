package com.briterio.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

/** Opens deep links that start activities; found as the class `<module id>.NavigationManager`. */
interface INavigationManager {
    fun handle(context: Context, uri: Uri, options: Bundle?, vararg transitionViews: View?): Boolean

    fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent?
}
