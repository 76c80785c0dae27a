// Stand-in for the logging services: Logcat output and a fan-out list.
package co.novemberfive.android.serviceprovider.core.logging

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

interface LoggingService {
    fun log(message: String)
}

/** Writes to Logcat, only in debug builds. */
class DefaultLoggingService(private val debug: Boolean) : LoggingService {
    override fun log(message: String) {
        if (debug) Log.d("LoggingService", message)
    }
}

class ListLoggingService : LoggingService {
    private val services = CopyOnWriteArrayList<LoggingService>()

    fun add(service: LoggingService) {
        services += service
    }

    override fun log(message: String) = services.forEach { it.log(message) }
}
