// Stand-in for the CM customer data platform tracker (its server can't be had): queues events, sendEvents hands them to the logger.
package co.novemberfive.android.analytics.cmcdp

import android.content.Context
import co.novemberfive.android.analytics.AnalyticsTracker

@Suppress("UNUSED_PARAMETER")
class CmCdpAnalytics(context: Context, private val debuggable: Boolean) : AnalyticsTracker() {
    class Event(val name: String, val category: String, val attributes: Map<String, Any?>)

    private val pending = ArrayList<Event>()

    /** Events waiting for [sendEvents]. */
    val queue: List<Event> @Synchronized get() = pending.toList()

    /** Event names the CDP accepts; null accepts all. Applied when sending. */
    @Volatile
    var allowedEvents: Set<String>? = null

    override fun trackEvent(name: String, category: String, attributes: Map<String, Any?>) =
        trackAny(name, category, attributes)

    /** Queues the event; with config "trackInstantly" = true it is sent straight away. */
    fun trackAny(name: String, category: String, attributes: Map<String, Any?>) {
        synchronized(this) { pending += Event(name, category, attributes) }
        if (config["trackInstantly"] == true) sendEvents()
    }

    /** Empties the queue, handing each allowed event to the logger. */
    fun sendEvents() {
        val events = synchronized(this) { pending.toList().also { pending.clear() } }
        val allowed = allowedEvents
        events.filter { allowed == null || it.name in allowed }
            .forEach { send("cmcdp", it.name, it.category, it.attributes, debuggable) }
    }
}
