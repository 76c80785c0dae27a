// Stand-in for the Firebase Crashlytics crash service (its server can't be had): keeps keys and exceptions, writes them to Logcat.
package co.novemberfive.android.serviceprovider.firebase.crashlytics

import android.content.Context
import android.util.Log
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("UNUSED_PARAMETER")
class FirebaseCrashlyticsService(context: Context) : CrashLoggingService {
    private val customKeys = ConcurrentHashMap<String, String>()
    private val logged = CopyOnWriteArrayList<Throwable>()

    val keys: Map<String, String> get() = customKeys
    /** Every exception logged, uncaught crashes included once started. */
    val exceptions: List<Throwable> get() = logged

    /** Records uncaught exceptions from now on, then lets the previous handler run. */
    override fun start() {
        if (current == null) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                current?.logException(e)
                previous?.uncaughtException(thread, e)
            }
        }
        current = this
    }

    override fun set(key: String, value: String) {
        customKeys[key] = value
    }

    override fun logException(throwable: Throwable) {
        logged += throwable
        Log.e("Crashlytics", "Non-fatal, keys $customKeys", throwable)
    }

    private companion object {
        /** One process-wide handler, pointing at the service started last. */
        @Volatile var current: FirebaseCrashlyticsService? = null
    }
}
