// Stand-in for the analytics tracker base and logger interface.
package co.novemberfive.android.analytics

import android.util.Log

/** Receives every event a tracker sends, e.g. to show or test what left the app. */
interface AnalyticsLogger {
    fun log(tracker: String, name: String, attributes: Map<String, Any?>)
}

abstract class AnalyticsTracker {
    private var logger: AnalyticsLogger? = null
    protected val config = HashMap<String, Any>()

    open fun setConfigProperty(key: String, value: Any) {
        config[key] = value
    }

    open fun setLogger(logger: AnalyticsLogger) {
        this.logger = logger
    }

    abstract fun trackEvent(name: String, category: String, attributes: Map<String, Any?>)

    /** Hands one event to the logger, its category added as the "category" attribute. */
    protected fun send(tracker: String, name: String, category: String, attributes: Map<String, Any?>) {
        val event = attributes + ("category" to category)
        logger?.log(tracker, name, event) ?: Log.d("Analytics", "$tracker $name $event")
    }
}
