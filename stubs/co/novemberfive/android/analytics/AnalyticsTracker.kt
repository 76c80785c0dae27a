// Stand-in for the analytics tracker base and logger interface.
package co.novemberfive.android.analytics

import android.util.Log

/** Receives every event a tracker sends, e.g. to show or test what left the app. */
interface AnalyticsLogger {
    fun log(tracker: String, name: String, attributes: Map<String, Any?>)
}

abstract class AnalyticsTracker {
    protected val config = HashMap<String, Any>()
    private var logger: AnalyticsLogger? = null

    open fun setConfigProperty(key: String, value: Any) {
        config[key] = value
    }

    open fun setLogger(logger: AnalyticsLogger) {
        this.logger = logger
    }

    abstract fun trackEvent(name: String, category: String, attributes: Map<String, Any?>)

    /** Hands one event to the logger, its category added as the "category" attribute; Logcat too when [debug]. */
    protected fun send(tracker: String, name: String, category: String, attributes: Map<String, Any?>, debug: Boolean) {
        val event = attributes + ("category" to category)
        if (debug) Log.d("Analytics", "$tracker $name $event")
        logger?.log(tracker, name, event)
    }
}
