// Stand-in for the Tealium tracker (its server can't be had): hands each event to the logger.
package co.novemberfive.android.analytics.tealium

import android.content.Context
import co.novemberfive.android.analytics.AnalyticsTracker

@Suppress("UNUSED_PARAMETER")
class TealiumAnalytics(context: Context, debuggable: Boolean) : AnalyticsTracker() {
    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) =
        send("tealium", name, category, attributes)
}
