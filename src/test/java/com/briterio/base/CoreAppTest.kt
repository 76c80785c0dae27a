/*
 * Drives the core application under Robolectric: UI start and foreground/background moves with
 * their analytics and syncs, silent pushes, push-token registration, deep-link routing and version
 * upgrades. Each test reads its effects from the log lines captured by recordLog and from the
 * requests the test server recorded. Syncs and receivers finish after the call that starts them,
 * so the tests wait with waitFor or by idling the main looper.
 */
package com.briterio.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.ApiMetadataDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.push.PushReceiver
import com.briterio.base.tabs.MainActivity
import com.briterio.emergencybutton.view.EmergencyButtonFragment
import com.briterio.notificationcenter.view.NotificationCenterFragment
import com.briterio.notificationcenter.view.NotificationDetailFragment
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.selectedition.view.SelectEditionIntakeActivity
import com.briterio.test.AppTestCase
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import com.briterio.lineup.Module as LineupModule

class CoreAppTest : AppTestCase() {

    private val api = "/api/festival/festival2023"

    /** What the app logs from now on ("analytics [tracker] name {attributes}") and CM CDP sends ("[cmcdp] name"). */
    private fun recordLog() = CopyOnWriteArrayList<String>().also { lines ->
        (ServiceProvider.get(LoggingService::class.java) as ListLoggingService).add(object : LoggingService {
            // Appended to the app's list logging service, so every later message lands in lines;
            // the CopyOnWriteArrayList lets the test scan it while other threads append.
            override fun log(message: String) { lines += message }
        })
        // Replaces the CM CDP tracker's logger, so each event it sends becomes a line "[tracker]
        // name"; the !! stops the test at once if cmcdp_1 is not configured.
        Analytics.getAnalyticsEnvironment().mTrackers["cmcdp_1"]!!.setLogger(object : AnalyticsLogger {
            override fun log(tracker: String, name: String, attributes: Map<String, Any?>) {
                lines += "[$tracker] $name"
            }
        })
    }

    /**
     * Posts a sticky battery broadcast; a null level or scale leaves that extra out, which is how
     * the first test makes the level unknown.
     */
    private fun battery(level: Int?, scale: Int?) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).apply {
        level?.let { putExtra(BatteryManager.EXTRA_LEVEL, it) }
        scale?.let { putExtra(BatteryManager.EXTRA_SCALE, it) }
    })

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Idling the main looper lets the receivers handle the broadcast before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun paths() = requests.map { it.requestUrl!!.encodedPath }

    /**
     * A silent news push whose tags arrive as a JSON array inside a string; a malformed string
     * exercises the error path.
     */
    private fun push(id: String, tags: String) = broadcast(Intent(PushReceiver.ACTION_MESSAGE).putExtra("id", id)
        .putExtra("type", "news").putExtra("tags", tags).putExtra("silent", true))

    @Test
    fun uiStartTracksLaunchAndForegroundBackgroundSync() {
        serve(api, """{"route_identifier":"festival2023"}""")
        serve("$api/cards", "[]")
        val log = recordLog()
        battery(53, 100)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() runs create, start and resume, and together they must track one app_launch that
        // carries battery_level=53 from the 53/100 reading.
        assertTrue(log.any { " app_launch " in it && "battery_level=53" in it })
        assertEquals(1, (app.getModuleFeature("com.briterio.lineup", IModule::class.java) as LineupModule).uiStarts)
        // "syncing cards done!" in log matches a whole line, while the other checks match
        // substrings inside a line.
        waitFor { "$api/artists" in paths() && "syncing cards done!" in log }

        // A configuration change neither leaves nor enters the foreground.
        log.clear()
        controller.recreate()
        // recreate() destroys and rebuilds the activity; the app must not read that as leaving or
        // entering the foreground.
        assertTrue(log.none { " app_background " in it || " app_foreground " in it })

        // Changing a favourite makes the profile differ from what was sent, so going to the
        // background must also send a profile_update to CM CDP and send the profile to the API.
        DataProviders.from(app).get(FavoritesDataProvider::class.java).setFavoritedArtist("a1", true)
        controller.pause().stop()
        assertTrue(log.any { " app_background " in it })
        assertTrue(log.any { "[cmcdp] profile_update" in it })
        waitFor { "$api/profile" in paths() }
        // The body must be exactly this JSON, holding the generated user id and the one favourite,
        // a1; the match uses path because it keeps the query.
        assertEquals("""{"app_user_id":"${app.generatedUUID}","favorite_artists":["a1"]}""",
            requests.first { it.path!!.startsWith("$api/profile") }.body.readUtf8())

        // Returning forces a full sync: the cards, just synced, sync again.
        requests.clear()
        controller.start()
        assertTrue(log.any { " app_foreground " in it })
        waitFor { "$api/cards" in paths() }

        // An unknown battery level tracks no launch.
        battery(null, null)
        val launches = log.count { " app_launch " in it }
        (app as CoreApp).onCreateWithUi()
        assertEquals(launches, log.count { " app_launch " in it })
    }

    @Test
    fun silentPushSyncsLineupOrReportsMalformedTags() {
        val log = recordLog()
        push("p1", """["lineup","news"]""")
        assertTrue(log.any { " push_notification_received " in it && "push_id=p1" in it })
        waitFor { "$api/artists" in paths() && "$api/stages" in paths() }

        requests.clear()
        // "[lineup" is not valid JSON, so parsing must fail and the JSONException must reach the
        // crash logger.
        push("p2", "[lineup")
        val crashes = ServiceProvider.get(CrashLoggingService::class.java) as FirebaseCrashlyticsService
        assertTrue(crashes.exceptions.last() is JSONException)
        push("p3", """["news"]""")
        // A check that nothing happened needs a fixed pause: 300 ms gives any sync started by p2
        // or p3 time to reach the server before the paths are read.
        Thread.sleep(300)
        assertTrue(paths().none { it.startsWith("/api/") })
    }

    @Test
    fun pushTokenIsRegisteredWithSns() {
        broadcast(Intent(PushReceiver.ACTION_REGISTRATION).putExtra("token", "tok1"))

        val environment = Analytics.getAnalyticsEnvironment()
        assertEquals("tok1", environment.pushToken)
        // The test expects register to return the same ARN for the same token, so calling it again
        // yields the value the receiver stored.
        assertEquals(app.amazonSnsManager!!.register("tok1"), environment.pushArn)
    }

    @Test
    fun deepLinksOpenScreensAndActivities() {
        battery(37, 50)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("briterio://notifications")))
            .setup().get()
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(shown() is NotificationCenterFragment)

        assertTrue(app.open(main, app.uriBuilder.setPath("notifications/n1").build()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("n1", (shown() as NotificationDetailFragment).requireArguments().getString("notification_id"))
        assertTrue(app.open(main, Uri.parse("briterio://panicbutton")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is EmergencyButtonFragment)

        // From another activity: MainActivity is brought back with the link, not stacked.
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun next() = shadowOf(other).nextStartedActivity
        assertTrue(app.open(other, Uri.parse("briterio://notifications")))
        next().let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            // The flags must be exactly CLEAR_TOP and SINGLE_TOP, so an existing MainActivity is
            // reused and gets the link as a new intent.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, it.flags)
            assertEquals("briterio://notifications", it.dataString)
        }
        assertTrue(app.open(other, Uri.parse("briterio://editionswitcher")))
        assertEquals(SelectEditionIntakeActivity::class.java.name, next().component!!.className)
        // Links outside the app scheme open with ACTION_VIEW after {app_user_id} is replaced by
        // the generated id.
        assertTrue(app.open(other, Uri.parse("https://example.com/?user={app_user_id}")))
        next().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.com/?user=${app.generatedUUID}", it.dataString)
        }
        assertFalse(app.open(other, Uri.parse("briterio://nowhere")))

        assertEquals(SelectEditionIntakeActivity::class.java.name,
            app.getIntent(other, Uri.parse("briterio://editionswitcher"), null).component!!.className)
        // Unlike open, which returns false, getIntent falls back to MainActivity for an unknown
        // link.
        assertEquals(MainActivity::class.java.name, app.getIntent(other, Uri.parse("briterio://nowhere"), null).component!!.className)
    }

    @Test
    fun upgradeClearsMetadataAndMajorUpgradeWipesContent() {
        // The "app" preferences hold oldMajorVersion, which decides whether an upgrade wipes
        // content.
        val appPrefs = app.getSharedPreferences("app", Context.MODE_PRIVATE)
        // The first run counts as an upgrade from 0.
        assertEquals(2023, appPrefs.getInt("oldMajorVersion", -1))

        val metadata = DataProviders.from(app).get(ApiMetadataDataProvider::class.java)
        val artists = DataProviders.from(app).get(ArtistDataProvider::class.java)
        // Simulates an upgrade from versionCode: it marks artists as synced, stores one artist,
        // writes the old versionCode into the "core" preferences and reruns checkVersion.
        fun upgradeFrom(versionCode: Int) {
            metadata.setLastSync("artists", 1)
            DatabaseStorage.content(app).getRepository(Artist::class.java).addOrReplace(Artist().apply { _id = "a1"; name = "A" })
            app.getSharedPreferences("core", Context.MODE_PRIVATE).edit().putInt("versionCode", versionCode).commit()
            (app as CoreApp).checkVersion()
        }

        // With oldMajorVersion already at 2023, an upgrade only resets the sync timestamps:
        // artists must sync again, but the stored artist stays.
        upgradeFrom(20220100)
        assertEquals(0L, metadata.getLastSync("artists"))
        assertEquals(1, artists.all.size)

        // Same versionCode, but oldMajorVersion 2022 is behind 2023, so this time the stored
        // content is wiped and oldMajorVersion moves to 2023.
        appPrefs.edit().putInt("oldMajorVersion", 2022).commit()
        upgradeFrom(20220100)
        assertTrue(artists.all.isEmpty())
        assertEquals(2023, appPrefs.getInt("oldMajorVersion", -1))
    }
}
