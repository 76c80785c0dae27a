package com.briterio.test

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.briterio.BriterioApp
import com.squareup.picasso.Picasso
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the Robolectric tests: the app as the manifest starts it, and the servers that can't be had
 * (festival, function, ticket and PelveVik APIs) served on this machine at the settings' address.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestCase {

    val app: BriterioApp get() = RuntimeEnvironment.getApplication() as BriterioApp

    /** Requests the servers received in this test, as "METHOD /path?query" with the body. */
    val requests get() = Server.requests

    @Before
    fun startServer() {
        Server.routes.clear()
        Server.requests.clear()
        Server.instance
        // a device always has the sticky battery broadcast that BriterioApp.getBatteryLevel reads
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
    }

    @After
    fun resetSingletons() {
        Server.routes.clear()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** Serves [body] with [code] at [path] (without the query); other paths answer 404. */
    fun serve(path: String, body: String, code: Int = 200) {
        Server.routes[path] = MockResponse().setResponseCode(code).setBody(body)
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    object Server {
        val routes = ConcurrentHashMap<String, MockResponse>()
        val requests = CopyOnWriteArrayList<RecordedRequest>()
        val instance: MockWebServer by lazy {
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse {
                        requests.add(request)
                        return routes[request.requestUrl!!.encodedPath] ?: MockResponse().setResponseCode(404)
                    }
                }
                start(8787)
            }
        }
    }
}
