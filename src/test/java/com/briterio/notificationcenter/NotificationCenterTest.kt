/*
 * UI tests for the notification list and detail screens, opened through deep links on
 * `MainActivity`, with notifications served over HTTP and stored through
 * `PushNotificationDataProvider`. `start` serves an edition with no children, builds the home
 * activity, and waits for the notifications request and the expected stored count. `open` routes a
 * URI through `app.open` and then runs half a second of main-looper time, so the fragment change
 * is done before the views are read. `text` and `rows` read from the whole window or from a single
 * list row.
 */
package com.briterio.notificationcenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notificationcenter.view.NotificationDetailFragment
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date
import java.util.Locale

/**
 * A tall screen, so all four rows asserted below are laid out and counted by `rows()`.
 */
@Config(qualifiers = "w400dp-h1000dp")
class NotificationCenterTest : AppTestCase() {

    private val provider get() = DataProviders.from(app).get(PushNotificationDataProvider::class.java)
    /**
     * Read once per test instance, so every notification time and the `lastOpened` check use the
     * same reference point.
     */
    private val now = System.currentTimeMillis()

    /**
     * `Instant.toString` gives an ISO-8601 UTC string. `extra` is pasted raw into the object, so
     * it must start with a comma.
     */
    private fun note(id: String, sent: Long, extra: String = "") =
        """{"id":"$id","title":"Title $id","body":"Body $id","sent_time":"${Instant.ofEpochMilli(sent)}"$extra}"""

    private fun serveNotes(vararg notes: String) =
        serve("/api/festival/festival2023/push_notifications", notes.joinToString(",", "[", "]"))

    /** The home activity, once the edition (no children) and the served notifications are synced. */
    private fun start(count: Int): MainActivity {
        serve("/api/festival/festival2023", """{"route_identifier":"festival2023"}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The screens read from the provider, so the wait covers both the request being made and
        // the rows being stored.
        waitFor { requests.any { it.requestUrl!!.encodedPath.endsWith("/push_notifications") } && provider.findAll().size == count }
        return main
    }

    private fun open(main: MainActivity, uri: String) {
        app.open(main, Uri.parse(uri))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun MainActivity.text(id: Int, root: View = window.decorView) = root.findViewById<TextView>(id).text.toString()

    /**
     * Only the row views the RecyclerView currently has attached are returned.
     */
    private fun MainActivity.rows() = findViewById<RecyclerView>(R.id.recyclerview).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun listsNotifications() {
        val main = start(0)
        open(main, "briterio://notifications")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyGroup).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.recyclerview).visibility)
        assertEquals("Notifications", main.text(R.id.txt_toolbar_title))
        // Opening the list stores a `lastOpened` time that is no earlier than the test's `now`.
        assertTrue(app.getSharedPreferences("notificationcenter", Context.MODE_PRIVATE).getLong("lastOpened", 0) >= now)

        // 400 days of 86,400,000 ms each, which is old enough to be shown as a full date.
        val old = now - 400 * 86_400_000L
        serveNotes(note("a", now - 10_000), note("b", now - 5 * 60_000), note("c", now - 3 * 3_600_000), note("d", old))
        provider.sync()
        open(main, "briterio://notifications?nav_title=Inbox")
        assertEquals("Inbox", main.text(R.id.txt_toolbar_title))
        // Worked example of the labels: 10 seconds ago shows "just now", 5 minutes ago "5 min", 3
        // hours ago "3 h", and 400 days ago the full `dd MMMM yyyy` date.
        val dates = listOf("just now", "5 min", "3 h", SimpleDateFormat("dd MMMM yyyy", Locale("en")).format(Date(old)))
        assertEquals(dates, main.rows().map { main.text(R.id.txtDate, it) })
        assertEquals("Title a Body a", main.text(R.id.txtTitle, main.rows()[0]) + " " + main.text(R.id.txtBody, main.rows()[0]))
        assertEquals(View.VISIBLE, main.rows()[0].findViewById<View>(R.id.imgUnreadIndicator).visibility)
        // An unread title is drawn in opaque white, and once read it is drawn in 0xFFA8A8B8.
        assertEquals(0xFFFFFFFF.toInt(), main.rows()[0].findViewById<TextView>(R.id.txtTitle).currentTextColor)

        // Opening a row shows its detail and marks it read; the list then shows it read.
        main.rows()[0].performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is NotificationDetailFragment)
        // The list is opened again so its rows are rebuilt from the now-read notification.
        open(main, "briterio://notifications")
        assertEquals(View.GONE, main.rows()[0].findViewById<View>(R.id.imgUnreadIndicator).visibility)
        assertEquals(0xFFA8A8B8.toInt(), main.rows()[0].findViewById<TextView>(R.id.txtTitle).currentTextColor)
    }

    @Test
    fun showsNotificationDetail() {
        val sent = Instant.parse("2023-06-02T18:30:00Z")
        // "a" has a link and an image keyed "100". "c" has no body and an empty `sent_time`.
        serveNotes(note("a", sent.toEpochMilli(), ""","link":{"url":"https://example.com/a"},"image":{"100":"http://localhost:8787/a.png"}"""),
            note("b", now), """{"id":"c","title":"Title c","sent_time":""}""")
        // Waiting for 3 stored notifications shows that "c", with its empty `sent_time`, is still
        // stored.
        val main = start(3)

        open(main, "briterio://notifications/a")
        assertEquals(listOf("Title a", "Body a", SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("en")).format(Date.from(sent))),
            listOf(main.text(R.id.txtTitle), main.text(R.id.txtBody), main.text(R.id.txtDate)))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imgNotification).visibility)
        // Opening the detail screen marks the notification read in storage.
        assertFalse(provider.findById("a")!!.isUnread)
        main.findViewById<View>(R.id.btnOpenLink).performClick()
        // Other starts may be queued first, so the queue is drained until the `ACTION_VIEW` intent
        // for the link.
        val link = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://example.com/a", link.dataString)

        open(main, "briterio://notifications/b")
        // "b" has neither an image nor a link, so both views are hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.imgNotification).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnOpenLink).visibility)
        open(main, "briterio://notifications/c")
        assertEquals("Title c", main.text(R.id.txtTitle))

        // An unknown id leaves the layout as it is.
        open(main, "briterio://notifications/nope")
        // For an unknown id, the title, body and toolbar texts all stay empty, and the link button
        // stays hidden.
        assertEquals(listOf("", "", ""), listOf(main.text(R.id.txtTitle), main.text(R.id.txtBody), main.text(R.id.txt_toolbar_title)))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnOpenLink).visibility)
    }
}
