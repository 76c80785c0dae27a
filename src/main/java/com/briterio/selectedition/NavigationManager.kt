/*
 * Maps a URI whose host is "editionswitcher" to an intent that opens the edition picker activity,
 * and starts it. Any other host yields a null intent, so nothing is started.
 */
package com.briterio.selectedition

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.briterio.base.INavigationManager
import com.briterio.selectedition.view.SelectEditionIntakeActivity

class NavigationManager : INavigationManager {
    override fun handle(context: Context, uri: Uri, options: Bundle?, vararg transitionViews: View?): Boolean {
        val intent = getIntent(context, uri, options)
        if (intent != null) {
            context.startActivity(intent)
        }
        // True exactly when an intent was built and started.
        return intent != null
    }

    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        return if ("editionswitcher" == uri.host) Intent(context, SelectEditionIntakeActivity::class.java)
                .also { if (context !is Activity) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        else null
    }
}
