// Stand-in for the CM customer data platform tracker (its server can't be had): queues events, sendEvents hands them to the logger.
package co.novemberfive.android.analytics.cmcdp

import android.content.Context
import co.novemberfive.android.analytics.AnalyticsTracker

@Suppress("UNUSED_PARAMETER")
class CmCdpAnalytics(context: Context, debuggable: Boolean) : AnalyticsTracker() {
    private class Event(val name: String, val category: String, val attributes: Map<String, Any?>)

    private val queue = ArrayList<Event>()

    /** Event names the CDP accepts; null accepts all. Applied when sending. */
    @Volatile
    var allowedEvents: Set<String>? = null

    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) =
        trackAny(name, category, attributes)

    /** Queues the event; with the config property "trackInstantly" true, sends at once. */
    fun trackAny(name: String, category: String, attributes: Map<String, Any?>) {
        synchronized(this) { queue += Event(name, category, attributes) }
        if (config["trackInstantly"] == true) sendEvents()
    }

    /** Empties the queue, handing each allowed event to the logger. */
    fun sendEvents() {
        val events = synchronized(this) { queue.toList().also { queue.clear() } }
        val allowed = allowedEvents
        events.filter { allowed == null || it.name in allowed }.forEach { send("cmcdp", it.name, it.category, it.attributes) }
    }
}
