/*
 * One instance per application context holds the url, auth headers and alias that processPosition
 * reads. start replaces url and auth, then fetches settings, geozones and surface in that order on
 * a new thread. It posts the results to the main thread, where the tracker is stopped,
 * reconfigured and restarted. Counting the starts lets an earlier start's slow load be thrown
 * away.
 */
package net.pelvevik.android.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import net.pelvevik.android.core.events.EventManager
import net.pelvevik.android.core.modules.GeoZone
import net.pelvevik.android.core.modules.Settings
import net.pelvevik.android.core.modules.Surface
import net.pelvevik.android.geo.GeoLocationTracker
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The PelveVik location SDK, one per application. [start] loads the tracker's settings, geo zones and
 * surface from the API and restarts the tracker with them; [processPosition] sends each position with the alias.
 */
class Core private constructor(private val context: Context) {

    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val tracker = GeoLocationTracker(context, TimeHandler(), EventManager(), this)

    /**
     * Volatile: written on the caller's thread and read by whichever thread calls processPosition.
     */
    @Volatile private var apiUrl: HttpUrl? = null
    @Volatile private var auth: Headers = headersOf()
    @Volatile private var alias: String? = null
    @Volatile private var validationCode: String? = null
    /**
     * Numbers the start calls; each load compares its own number with the latest one.
     */
    private val loads = AtomicInteger()

    fun start(apiUrl: String, key: String, token: String, secret: String) {
        // toHttpUrl throws IllegalArgumentException for a malformed url before any field changes.
        val url = apiUrl.toHttpUrl()
        val auth = headersOf("X-PelveVik-Key", key, "X-PelveVik-Token", token, "X-PelveVik-Secret", secret)
        this.apiUrl = url
        this.auth = auth
        // A later start supersedes this one: only the newest configuration reaches the tracker.
        val load = loads.incrementAndGet()

        // The thread uses the local url and auth, not the fields, so a later start cannot change
        // the headers partway through this load.
        Thread {
            try {
                // Any failure in these three calls aborts the whole load, so the tracker gets all
                // three values or none.
                val settings = get(url, auth, "settings", Settings::class.java)
                val zones = get(url, auth, "geozones", Array<GeoZone>::class.java).toList()
                val surface = get(url, auth, "surface", Surface::class.java)
                mainHandler.post {
                    // Example: starts 1 and 2 both load, and load 1 posts last; 1 ≠ 2, so it is
                    // dropped. The check runs on the main thread, just before the values are
                    // applied.
                    if (load != loads.get()) return@post
                    // The tracker is stopped before the new values are set and started only after
                    // all three are in place.
                    tracker.stop()
                    tracker.setSettings(settings)
                    tracker.setGeoZones(zones)
                    tracker.setSurface(surface)
                    tracker.start()
                }
            } catch (e: Exception) {
                // The tracker keeps what it had.
                Log.w(TAG, "PelveVik configuration not loaded", e)
            }
        }.start()
    }

    /** The emergency alias and its validation code, sent with each position from now on. */
    fun setAlias(alias: String?, validationCode: String?) {
        this.alias = alias
        this.validationCode = validationCode
    }

    fun processPosition(position: Position) {
        // Positions that arrive before any start are dropped.
        val url = apiUrl ?: return
        val json = gson.toJsonTree(position).asJsonObject.apply {
            addProperty("alias", alias)
            addProperty("validation_code", validationCode)
        }
        val request = Request.Builder()
            .url(url.resolve("positions")!!)
            .headers(auth)
            .post(gson.toJson(json).toRequestBody(JSON))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "Position not sent", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response; a refused position is logged, not resent.
                response.use { if (!it.isSuccessful) Log.w(TAG, "Position refused: HTTP ${it.code}") }
            }
        })
    }

    /**
     * Blocks, so it is only called on start's thread; it throws IOException on a non-2xx status.
     */
    private fun <T> get(url: HttpUrl, auth: Headers, path: String, type: Class<T>): T {
        val request = Request.Builder().url(url.resolve(path)!!).headers(auth).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $path")
            return gson.fromJson(response.body!!.string(), type)
        }
    }

    companion object {
        private const val TAG = "PelveVik"
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * Guarded by getInstance's lock.
         */
        private var instance: Core? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Core {
            // Holding the application context keeps the singleton from pinning an Activity.
            val app = context.applicationContext
            // Reuses the instance only for the same application context object; any other replaces
            // it.
            return instance?.takeIf { it.context === app } ?: Core(app).also { instance = it }
        }
    }
}
