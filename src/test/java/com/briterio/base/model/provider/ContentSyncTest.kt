/*
 * Exercises the content refresh: each resource provider is served one row, app.refresh(true) runs,
 * and the test waits for the stored rows and the translations. It covers three cases. In the
 * first, the children include no default, so only the edition and its translations are fetched. In
 * the second, a default child syncs into its own database. In the third, one resource fails during
 * a refresh.
 */
package com.briterio.base.model.provider

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.R
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.regions.model.provider.RegionDataProvider
import com.briterio.sponsors.model.provider.SponsorsDataProvider
import com.briterio.test.AppTestCase
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import dev.b3nedikt.restring.Restring
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class ContentSyncTest : AppTestCase() {
    private val api = "/api/festival/festival2023"

    private inline fun <reified P : DataProvider> p() = DataProviders.from(app).get(P::class.java)

    /**
     * A getter, so the providers are looked up anew on each use; the keys are also the path
     * segments served under the edition.
     */
    private val providers: Map<String, ContentDataProvider<*>>
        get() = mapOf(
            "artists" to p<ArtistDataProvider>(), "stages" to p<StageDataProvider>(), "cards" to p<CardDataProvider>(),
            "practical" to p<PracticalDataProvider>(), "sponsors" to p<SponsorsDataProvider>(), "pois" to p<PoiDataProvider>(),
            "map_options" to p<MapOptionsProvider>(), "playlist" to p<PlaylistDataProvider>(), "ticket_types" to p<TicketTypesDataProvider>(),
            "albums" to p<AlbumDataProvider>(), "regions" to p<RegionDataProvider>(), "push_notifications" to p<PushNotificationDataProvider>(),
        )

    private fun stored(resource: String) = providers.getValue(resource).all.map { it.id }

    /** Two active children, w1 the default only when [edition] is w1: else the selectedition module waits for a choice. */
    private fun serveContent(disabledModules: String, edition: String = "festival2023") {
        // disabledModules is pasted raw into the JSON array, so callers pass quoted module names.
        serve(api, """{"route_identifier":"festival2023","disabled_modules":[$disabledModules],
            "children":[{"route_identifier":"w1","is_default_child":${edition == "w1"}},{"route_identifier":"w2"}]}""")
        serve("/api/festival/$edition/translations", """{"app_name":"Summer"}""")
        // Each resource serves one row whose id is its name plus 1, e.g. artists1.
        providers.keys.forEach { serve("/api/festival/$edition/$it", """[{"id":"${it}1","name":"x"}]""") }
    }

    /**
     * True once the served translations replace the app name.
     */
    private fun translated() = Restring.wrapContext(app).getString(R.string.app_name) == "Summer"

    @Test
    fun withoutAChosenEditionOnlyTheEditionAndTranslationsSync() {
        serveContent("")
        app.refresh(true)
        waitFor { translated() }
        // Only the edition and its translations may be requested, in that order.
        assertEquals(listOf(api, "$api/translations"), requests.map { it.requestUrl!!.encodedPath }.filter { it.startsWith("/api/") })
    }

    @Test
    fun aChosenChildSyncsIntoItsOwnDatabase() {
        serveContent("", "w1")
        app.refresh(true)
        waitFor { translated() && providers.keys.all { stored(it) == listOf("${it}1") } }
        // assertSame requires the content database to be the very instance kept for w1 and the
        // current locale.
        assertSame(DatabaseStorage.getDatabase(app, "w1", app.currentLocale), DatabaseStorage.content(app))
    }

    @Test
    fun refreshStoresEveryResourceAndAFailingOneKeepsItsRows() {
        val logs = CopyOnWriteArrayList<String>()
        (ServiceProvider.get(LoggingService::class.java) as ListLoggingService).add(object : LoggingService {
            override fun log(message: String) { logs += message }
        })
        // Disabling the selectedition module lets festival2023 itself sync all content with no
        // child chosen.
        serveContent("\"com.briterio.selectedition\"")
        app.refresh(true)
        waitFor { translated() && providers.keys.all { stored(it) == listOf("${it}1") } }
        // The edition is the first API request of a refresh.
        assertEquals(api, requests.first { it.requestUrl!!.encodedPath.startsWith("/api/") }.requestUrl!!.encodedPath)

        serve("$api/sponsors", "oops", 500)
        serve("$api/artists", """[{"id":"artists2"}]""")
        app.refresh(true)
        // The sponsors sync logs its done line even when it fails, so a second line marks the
        // second refresh's attempt.
        waitFor { logs.count { it == "syncing sponsors done!" } == 2 && stored("artists") == listOf("artists2") }
        // The failing sponsors keep their old row, while artists2 replaces artists1, so rows
        // missing from a good response are dropped.
        assertEquals(listOf("sponsors1"), stored("sponsors"))
    }
}
