/*
 * Checks the analytics environment: which trackers it builds from the analyticsServices setting,
 * how it classes the active network, when it sends the CM CDP profile, and how CM CDP filters
 * events through a list fetched from the server. Each tracker's output is captured by swapping in
 * a logger with record. New environments come from environment(), which waits for the filter
 * fetch, so its result is in place before the checks.
 */
package com.briterio.base.analytics

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import co.novemberfive.android.analytics.AnalyticsLogger
import co.novemberfive.android.analytics.AnalyticsTracker
import co.novemberfive.android.analytics.cmcdp.CmCdpAnalytics
import co.novemberfive.android.analytics.firebase.AnalyticsFirebase
import co.novemberfive.android.analytics.tealium.TealiumAnalytics
import com.briterio.BuildConfig
import com.briterio.base.R
import com.briterio.base.analytics.AnalyticsEnvironment.ConnectionStatus
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProviders
import com.briterio.dataconnector.DataConnectorManager
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.test.AppTestCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsTest : AppTestCase() {

    @Test
    fun trackersFollowTheSettingAndGetEveryEvent() {
        val started = Analytics.getAnalyticsEnvironment().mTrackers
        // Under the app's configured setting, these two keys hold the real Firebase and Tealium
        // trackers.
        assertTrue(started["firebase_1"] is AnalyticsFirebase)
        assertTrue(started["mdlbeast_tealium"] is TealiumAnalytics)
        val sent = listOf("firebase_1", "mdlbeast_tealium", "cmcdp_1").map { record(started[it]!!) }
        Analytics.getAnalytics().trackArtistFavouriteAdd("Nova", "a1")
        // CM CDP's logger sees the event only once sendEvents flushes its pending events, so the
        // flush comes before the checks.
        cdp(Analytics.getAnalyticsEnvironment()).sendEvents()
        sent.forEach { events ->
            val event = events.single { it.first == "artist_favourite_add" }.second
            assertEquals("a1", event["artist_id"])
            assertEquals(app.generatedUUID, event["app_user_id"])
        }

        // The setting " cmcdp_1 ," has spaces and an empty entry, yet cmcdp_1 must still be
        // recognised. Unlisted trackers stay under their keys as DummyTracker, and briterio_1 is
        // present as a DataConnectorManager though not listed.
        val trackers = environment(withServices(" cmcdp_1 ,")).mTrackers
        assertEquals(listOf("firebase_1", "mdlbeast_tealium", "cmcdp_1", "briterio_1"), trackers.keys.toList())
        assertTrue(trackers["firebase_1"] is DummyTracker)
        assertTrue(trackers["mdlbeast_tealium"] is DummyTracker)
        assertTrue(trackers["cmcdp_1"] is CmCdpAnalytics)
        assertTrue(trackers["briterio_1"] is DataConnectorManager)
    }

    @Test
    fun connectionStatusFollowsTheActiveNetwork() {
        val env = Analytics.getAnalyticsEnvironment()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun status(type: Int, subtype: Int = 0, connected: Boolean = true): ConnectionStatus {
            // Installs an active NetworkInfo of the given type and subtype, connected or not, then
            // asks the environment for its status.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, type, subtype,
                true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
            return env.getConnectionStatus()
        }
        val mobile = ConnectivityManager.TYPE_MOBILE
        // Mobile networks are classed by subtype: EDGE and GPRS share EDGE, while an unknown
        // subtype or a disconnected network gives NONE.
        assertEquals(ConnectionStatus.WIFI, status(ConnectivityManager.TYPE_WIFI))
        assertEquals(ConnectionStatus._3G, status(mobile, TelephonyManager.NETWORK_TYPE_HSPA))
        assertEquals(ConnectionStatus._4G, status(mobile, TelephonyManager.NETWORK_TYPE_LTE))
        assertEquals(ConnectionStatus._5G, status(mobile, TelephonyManager.NETWORK_TYPE_NR))
        assertEquals(ConnectionStatus.EDGE, status(mobile, TelephonyManager.NETWORK_TYPE_EDGE))
        assertEquals(ConnectionStatus.EDGE, status(mobile, TelephonyManager.NETWORK_TYPE_GPRS))
        assertEquals(ConnectionStatus.NONE, status(mobile, TelephonyManager.NETWORK_TYPE_UNKNOWN))
        assertEquals(ConnectionStatus.NONE, status(ConnectivityManager.TYPE_WIFI, connected = false))
        // "2G" and "OTHER" are left to the base mapping
        assertEquals(ConnectionStatus._2G, status(mobile, TelephonyManager.NETWORK_TYPE_CDMA))
        assertEquals(ConnectionStatus.OTHER, status(ConnectivityManager.TYPE_ETHERNET))
    }

    @Test
    fun profileIsSentOnLeavingTheForegroundWhenChanged() {
        serve("/api/festival/festival2023/artists", """[{"id": "a1", "name": "Nova"}]""")
        // The artist is synced first, because the profile lists each favourite with the name
        // served here.
        assertTrue(DataProviders.from(app).get(ArtistDataProvider::class.java).sync())
        DataProviders.from(app).get(FavoritesDataProvider::class.java).setFavoritedArtist("a1", true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val env = Analytics.getAnalyticsEnvironment()
        // Flushes what is already pending, so only the events below are recorded.
        cdp(env).sendEvents()
        val sent = record(cdp(env))
        Analytics.getAnalytics().trackAppBackground(BuildConfig.VERSION_NAME, 50)
        env.onAppLeaveForeground()

        assertEquals(listOf("app_background", "profile_update"), sent.map { it.first })
        val profile = sent[1].second
        // The user id and locale are lower-cased, and the permission is the string "true", not a
        // boolean.
        assertEquals(app.generatedUUID.lowercase(), profile["app_user_id"])
        assertEquals(app.currentLocale.lowercase(), profile["locale"])
        assertEquals(BuildConfig.VERSION_NAME, profile["app_version"])
        assertEquals("true", profile["has_location_permission"])
        assertEquals(listOf(mapOf("artist_id" to "a1", "artist_name" to "Nova")), profile["favorite_artists"])
        assertEquals(emptyList<Any>(), profile["favorite_locations"])
        assertEquals(emptyList<Any>(), profile["performance_reminders"])
        // account_user_id must be absent, not merely null.
        assertFalse(profile.containsKey("account_user_id"))

        // Nothing changed since the last profile, so a second leave must send app_background
        // alone.
        sent.clear()
        Analytics.getAnalytics().trackAppBackground(BuildConfig.VERSION_NAME, 50)
        env.onAppLeaveForeground()
        assertEquals(listOf("app_background"), sent.map { it.first })
    }

    @Test
    fun cdpSendsOnlyTheEventsTheFilterAllows() {
        serve("/functions/cdp/events", """{"events": ["app_background", "profile_update"]}""")
        val env = environment()
        // The filter is fetched with the query festival=festival.
        assertEquals("festival=festival", requests.last { it.path!!.startsWith("/functions/cdp/events") }.requestUrl!!.query)
        assertEquals(setOf("app_background", "profile_update"), cdp(env).allowedEvents)
        val sent = record(cdp(env))
        Analytics.getAnalytics().trackAppLaunch(BuildConfig.VERSION_NAME, 50)
        Analytics.getAnalytics().trackAppBackground(BuildConfig.VERSION_NAME, 50)
        env.onAppLeaveForeground()
        // app_launch is outside the allowed set and must not be sent; this fresh environment sends
        // a profile_update on its first leave though no favourite changed.
        assertEquals(listOf("app_background", "profile_update"), sent.map { it.first })

        // a failing fetch leaves CM CDP unfiltered
        serve("/functions/cdp/events", "oops", 500)
        assertNull(cdp(environment()).allowedEvents)
    }

    /** A new environment over [context], set as the app's; returns once its filter fetch is done. */
    private fun environment(context: Context = app) = BriterioAnalyticsEnvironment(context, false).apply {
        Analytics.setAnalyticsEnvironment(this)
        val dispatcher = Api.getOkHttpClient(app).dispatcher
        // Waits until the shared OkHttp client has no running or queued calls, which covers the
        // filter fetch but also any other call in flight.
        waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 }
    }

    /**
     * The cast fails if cmcdp_1 is absent or is a DummyTracker.
     */
    private fun cdp(env: AnalyticsEnvironment) = env.mTrackers["cmcdp_1"] as CmCdpAnalytics

    /** What [tracker] sends from now on, as (name, attributes). */
    private fun record(tracker: AnalyticsTracker) = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>().also { sent ->
        tracker.setLogger(object : AnalyticsLogger {
            override fun log(tracker: String, name: String, attributes: Map<String, Any?>) {
                // setLogger replaces the tracker's logger, so only events sent after this call are
                // captured.
                sent += name to attributes
            }
        })
    }

    /** [app] with the analyticsServices setting replaced by [services]. */
    private fun withServices(services: String) = object : ContextWrapper(app) {
        @Suppress("DEPRECATION")
        private val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String = if (id == R.string.analyticsServices) services else app.getString(id)
        }

        // Code that reads resources through this context sees the replaced setting; ContextWrapper
        // hands everything else to app.
        override fun getResources(): Resources = res
    }
}
