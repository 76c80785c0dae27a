package com.briterio.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briterio.base.tabs.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (not a test: it asserts nothing). Serves the JSON files of the folder
 * `-Dstart.data` at the API address (a request for /a/b is answered with a/b.json or a/b), launches MainActivity
 * with the optional deep link `-Dstart.link`, lets the syncs settle, prints the screen's visible texts and saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val data = File(System.getProperty("start.data") ?: "start-data")
        var lastRequest = System.currentTimeMillis()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                lastRequest = System.currentTimeMillis()
                val path = request.requestUrl!!.encodedPath.trim('/')
                val file = listOf(File(data, "$path.json"), File(data, path)).firstOrNull { it.isFile }
                println("start: ${request.method} /$path -> ${if (file != null) 200 else 404}")
                return if (file != null) MockResponse().setBody(file.readText()) else MockResponse().setResponseCode(404)
            }
        }
        server.start(8787)

        // The device's sticky battery broadcast (Robolectric has none), which BriterioApp reads.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // Launch once so the app comes to the foreground and syncs, then open the deep link on the synced data.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle { System.currentTimeMillis() - lastRequest > 1500 }
        System.getProperty("start.link")?.takeIf { it.isNotEmpty() }?.let {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            settle { false }
        }

        val root = controller.get().window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        texts(root).forEach { println("screen: $it") }
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot target/start-screen.png; started activities: " +
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className }.toList())
        server.shutdown()
    }

    /** Runs the main looper for at least a second, until [done] or ten seconds. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        val min = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < end && (System.currentTimeMillis() < min || !done())) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
