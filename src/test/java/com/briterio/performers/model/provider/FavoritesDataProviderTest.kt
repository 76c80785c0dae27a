/*
 * Checks that favorites, bookmarks and performance reminders persist, and that the CDP analytics
 * profile reports them with their names. Artists, POIs and stages are synced first, so the profile
 * can look up a name for each stored id. A second provider, created outside `DataProviders`, shows
 * that the flags persist. Leaving the foreground then makes the analytics environment log a
 * profile update, which a logger installed on the `cmcdp_1` tracker captures.
 */
package com.briterio.performers.model.provider

import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.analytics.cmcdp.CmCdpAnalytics
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FavoritesDataProviderTest : AppTestCase() {

    @Test
    fun favoritesPersistAndAreWhatTheCdpProfileReads() {
        val api = "/api/festival/festival2023"
        serve("$api/artists", """[{"id":"a1","name":"Muse"},{"id":"a2","name":"Tool"}]""")
        serve("$api/pois", """[{"id":"p1","name":"Bar"},{"id":"p2","name":"Gate"}]""")
        serve("$api/stages", """[{"id":"s1","name":"Main","performances":[
            {"id":"f1","name":"Muse live","artist_id":"a1"},{"id":"f2","name":"Tool live","artist_id":"a2"}]}]""")
        val providers = DataProviders.from(app)
        assertTrue(providers.get(ArtistDataProvider::class.java).sync())
        assertTrue(providers.get(PoiDataProvider::class.java).sync())
        assertTrue(providers.get(StageDataProvider::class.java).sync())
        providers.get(FavoritesDataProvider::class.java).apply {
            setFavoritedArtist("a1", true)
            setFavoritedArtist("a2", true)
            // Favoriting and then unfavoriting a2 leaves only a1 favorited.
            setFavoritedArtist("a2", false)
            setBookmarkedPoi("p1", true)
            setBookmarkedPerformance("f2", true)
        }

        // A separate instance with its own `onCreate` reads the favorites back from storage rather
        // than from the first provider's memory.
        val fresh = FavoritesDataProvider().apply { onCreate(app) }
        assertTrue(fresh.isFavoritedArtist("a1"))
        assertFalse(fresh.isFavoritedArtist("a2"))

        val profiles = mutableListOf<Map<String, Any?>>()
        // The logger keeps only `profile_update` events, so other tracked events do not disturb
        // the `single()` check.
        val environment = Analytics.getAnalyticsEnvironment()
        (environment.mTrackers["cmcdp_1"] as CmCdpAnalytics).setLogger(object : AnalyticsLogger {
            override fun log(tracker: String, name: String, attributes: Map<String, Any?>) {
                if (name == "profile_update") profiles += attributes
            }
        })
        // Leaving the foreground produces exactly one profile update, and `single()` fails if
        // there are none or several.
        environment.onAppLeaveForeground()
        val profile = profiles.single()
        assertEquals(listOf(mapOf("artist_id" to "a1", "artist_name" to "Muse")), profile["favorite_artists"])
        assertEquals(listOf(mapOf("poi_id" to "p1", "poi_name" to "Bar")), profile["favorite_locations"])
        // A reminder entry joins the performance f2 to its artist a2 and includes that artist's
        // name.
        assertEquals(listOf(mapOf("performance_id" to "f2", "performance_name" to "Tool live", "artist_id" to "a2", "artist_name" to "Tool")),
            profile["performance_reminders"])
    }
}
