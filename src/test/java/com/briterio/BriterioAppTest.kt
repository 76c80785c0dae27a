/*
 * Checks what an app start sets up: the analytics environment gets the selected edition's route
 * identifier and the generated user id, the crash logger gets its build and route keys, and
 * logging goes to a list-backed service. It then stores another edition and runs onCreate again,
 * expecting the environment to take the stored edition's route identifier.
 */
package com.briterio

import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.novemberfive.android.serviceprovider.core.logging.ListLoggingService
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import co.novemberfive.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService
import com.briterio.base.analytics.Analytics
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.provider.EditionStore
import com.briterio.test.AppTestCase
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BriterioAppTest : AppTestCase() {

    @Test
    fun launchSetsUpEnvironmentCrashKeysAndLogging() {
        val environment = Analytics.getAnalyticsEnvironment()
        assertEquals("festival2023", environment.selectedEditionRouteIdentifier)
        val id = app.generatedUUID
        // Reading generatedUUID twice must give the same id, and the analytics environment must
        // carry that same id.
        assertEquals(id, app.generatedUUID)
        assertEquals(id, environment.appUserId)

        val keys = (ServiceProvider.get(CrashLoggingService::class.java) as FirebaseCrashlyticsService).keys
        assertEquals("2023.0.0", keys["app_version"])
        assertEquals("prodRelease", keys["build_configuration"])
        assertEquals("festival", keys["event_route_identifier"])
        assertEquals("festival2023", keys["edition_route_identifier"])
        assertEquals("9ff0ae3", keys["git_sha1"])
        assertTrue(ServiceProvider.get(LoggingService::class.java) is ListLoggingService)

        // a later start with an edition selected carries that edition's route identifier
        EditionStore(app).editionData = Edition(route_identifier = "festival2024")
        // Clears Picasso's private static singleton field by reflection, so the repeated onCreate
        // below meets no instance left by the first start.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        app.onCreate()
        assertEquals("festival2024", Analytics.getAnalyticsEnvironment().selectedEditionRouteIdentifier)
    }
}
