// Stand-in for the crash logging service interface.
package co.novemberfive.android.serviceprovider.core.crashlogging

interface CrashLoggingService {
    fun start()
    fun set(key: String, value: String)
    fun logException(throwable: Throwable)
}
