/*
 * Maps deep-link URIs with host "notifications" to a fragment. A URI with a path segment opens the
 * detail screen for that notification id, and one without opens the list, with an optional title
 * from the query. Any other host gives null.
 */
package com.briterio.notificationcenter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.notificationcenter.view.NotificationCenterFragment
import com.briterio.notificationcenter.view.NotificationDetailFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {

        return when (uri.host) {
            "notifications" -> {
                // Check for any segments to the path (ex: `notifications/ID`)
                val pathSegments = uri.pathSegments
                // Only the first segment is used as the id, so in notifications/ID/extra the
                // segment extra is ignored.
                if (pathSegments.isNotEmpty()) {
                    // --> NotificationDetailFragment
                    val notificationId = pathSegments[0]
                    val notificationFragment = NotificationDetailFragment()
                    // The caller's options Bundle, when given, becomes the arguments itself, so
                    // the id is written into that same object.
                    notificationFragment.arguments = options ?: Bundle();
                    notificationFragment.arguments?.putString("notification_id", notificationId)
                    notificationFragment

                } else {
                    // --> NotificationCenterFragment (no path segments)
                    val fragment = NotificationCenterFragment()
                    fragment.arguments = options ?: Bundle();
                    // The title is copied only when the query has a nav_title, so the list falls
                    // back to its default title otherwise.
                    uri.getQueryParameter("nav_title")?.let {
                        fragment.arguments?.putString("nav_title", it)
                    }
                    fragment
                }
            }
            else -> null
        }
    }
}
