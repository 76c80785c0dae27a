// Stand-in for the Firebase Analytics tracker (its server can't be had): hands each event to the logger.
package co.novemberfive.android.analytics.firebase

import android.content.Context
import co.novemberfive.android.analytics.AnalyticsTracker

@Suppress("UNUSED_PARAMETER")
class AnalyticsFirebase(context: Context, debuggable: Boolean) : AnalyticsTracker() {
    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) =
        send("firebase", name, category, attributes)
}
